// Stand-in for Minecraft's vanilla effects the mod names, registered under their ids.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed");
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength");
    public static final Holder<MobEffect> WEAKNESS = register("weakness");
    public static final Holder<MobEffect> POISON = register("poison");
    public static final Holder<MobEffect> WITHER = register("wither");
    public static final Holder<MobEffect> HUNGER = register("hunger");

    private MobEffects() {}

    /**
     * Wraps the effect in a direct holder, where Minecraft returns a registry reference holder.
     */
    public static Holder<MobEffect> register(String id) { return Holder.direct(BuiltInRegistries.MOB_EFFECT.register(ResourceLocation.parse(id), new MobEffect())); }
}
