/*
 * Registers one custom mob effect, sangramento, as a harmful effect with colour 0xA31212 through a
 * DeferredRegister in the solviren_classes namespace.
 */
package br.com.solviren.classes;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEffects {
    private static final DeferredRegister<MobEffect> EFFECTS =
        DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "solviren_classes");

    public static final RegistryObject<MobEffect> BLEEDING = EFFECTS.register("sangramento",
        () -> new MobEffect(MobEffectCategory.HARMFUL, 0xA31212) {});

    private ModEffects() {}

    /**
     * Attaches EFFECTS to the given bus; BLEEDING can be resolved only after the registry event on
     * that bus has fired.
     */
    public static void register(IEventBus bus) { EFFECTS.register(bus); }
}
