// Stand-in for Minecraft's Block: tags, the item it drops, and dropping items into the world.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final Set<TagKey<Block>> tags = new HashSet<>();
    private final Item drop;

    public Block(Item drop) { this.drop = drop; }

    @SafeVarargs
    public final Block tagged(TagKey<Block>... keys) { tags.addAll(List.of(keys)); return this; }
    public boolean isIn(TagKey<Block> tag) { return tags.contains(tag); }
    public BlockState defaultBlockState() { return new BlockState(this, 0); }

    protected List<ItemStack> drops(BlockState state) { return drop == null ? List.of() : List.of(new ItemStack(drop)); }

    /**
     * Ignores the tool, entity and position; Minecraft rolls the block's loot table with them, so
     * Fortune or Silk Touch change drops.
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) { return state.getBlock().drops(state); }
    public static void popResource(Level level, BlockPos pos, ItemStack stack) { if (!stack.isEmpty() && level instanceof ServerLevel server) server.dropItem(pos, stack); }
}
