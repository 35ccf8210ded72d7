// Stand-in for Minecraft's vanilla items: the few the stand-in world uses.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item WHEAT = register("wheat");
    public static final Item WHEAT_SEEDS = register("wheat_seeds");
    public static final Item CARROT = register("carrot");
    public static final Item POTATO = register("potato");

    private Items() {}

    public static Item register(String id) { return BuiltInRegistries.ITEM.register(ResourceLocation.parse(id), new Item(new Item.Properties())); }
}
