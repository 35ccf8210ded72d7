// Stand-in for Minecraft's built-in registries (items and blocks default to air).
package net.minecraft.core.registries;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private static final ResourceLocation AIR = ResourceLocation.withDefaultNamespace("air");
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, AIR);
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK, AIR);
    /**
     * Minecraft defaults this registry to the pig entity; here it has no default, so an unknown id
     * gives null.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE, null);
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>(Registries.MOB_EFFECT, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(Registries.CREATIVE_MODE_TAB, null);
    private static final Map<ResourceLocation, Registry<?>> BY_KEY = Map.of(
            Registries.ITEM.location(), ITEM, Registries.BLOCK.location(), BLOCK, Registries.ENTITY_TYPE.location(), ENTITY_TYPE,
            Registries.MOB_EFFECT.location(), MOB_EFFECT, Registries.CREATIVE_MODE_TAB.location(), CREATIVE_MODE_TAB);

    private BuiltInRegistries() {}

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        Registry<T> registry = (Registry<T>) BY_KEY.get(key.location());
        if (registry == null) throw new IllegalArgumentException("Unknown registry " + key.location());
        return registry;
    }
}
