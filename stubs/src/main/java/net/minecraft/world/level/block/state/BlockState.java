// Stand-in for Minecraft's BlockState: a block and its age (the one property the stand-in world has).
package net.minecraft.world.level.block.state;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public record BlockState(Block block, int age) {
    public Block getBlock() { return block; }
    public boolean is(TagKey<Block> tag) { return block.isIn(tag); }
    public boolean isAir() { return BuiltInRegistries.BLOCK.getKey(block).getPath().equals("air"); }
    @Override public String toString() { return BuiltInRegistries.BLOCK.getKey(block) + (age > 0 ? "[age=" + age + "]" : ""); }
}
