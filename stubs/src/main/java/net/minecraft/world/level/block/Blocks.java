// Stand-in for Minecraft's vanilla blocks: the crops, ores and few others the stand-in world uses.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Items;

public final class Blocks {
    public static final Block AIR = register("air", new Block(null));
    /**
     * Drops itself here; Minecraft's stone drops cobblestone unless mined with Silk Touch.
     */
    public static final Block STONE = register("stone", new Block(Items.register("stone")));
    public static final Block DIRT = register("dirt", new Block(Items.register("dirt")));
    public static final Block WHEAT = register("wheat", new CropBlock(Items.WHEAT, Items.WHEAT_SEEDS));
    public static final Block CARROTS = register("carrots", new CropBlock(Items.CARROT, Items.CARROT));
    public static final Block POTATOES = register("potatoes", new CropBlock(Items.POTATO, Items.POTATO));

    static {
        ore("coal_ore", "coal", BlockTags.COAL_ORES);
        ore("iron_ore", "raw_iron", BlockTags.IRON_ORES);
        ore("deepslate_iron_ore", null, BlockTags.IRON_ORES);
        ore("copper_ore", "raw_copper", BlockTags.COPPER_ORES);
        ore("gold_ore", "raw_gold", BlockTags.GOLD_ORES);
        ore("redstone_ore", "redstone", BlockTags.REDSTONE_ORES);
        ore("lapis_ore", "lapis_lazuli", BlockTags.LAPIS_ORES);
        ore("diamond_ore", "diamond", BlockTags.DIAMOND_ORES);
        ore("emerald_ore", "emerald", BlockTags.EMERALD_ORES);
        register("ancient_debris", new Block(Items.register("ancient_debris")));
    }

    private Blocks() {}

    public static Block register(String id, Block block) { return BuiltInRegistries.BLOCK.register(ResourceLocation.parse(id), block); }

    /**
     * Each ore drops exactly one item; in Minecraft copper, redstone and lapis ores drop several.
     */
    private static void ore(String id, String drop, net.minecraft.tags.TagKey<Block> tag) {
        register(id, new Block(drop == null ? BuiltInRegistries.ITEM.get(ResourceLocation.parse("raw_iron")) : Items.register(drop)).tagged(tag));
    }
}
