// Stand-in for Minecraft's ServerLevel: block states by position, entities that join through EntityJoinLevelEvent, popped items.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level {
    private static final int WORLD_BORDER = 30_000_000;
    private final MinecraftServer server;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final List<ItemStack> dropped = new ArrayList<>();

    // The stand-in world has been played for a day when the server starts.
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) { super(false, dimension); this.server = server; gameTime = 24000; }

    public MinecraftServer getServer() { return server; }
    @Override public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos.asLong(), Blocks.AIR.defaultBlockState()); }
    /**
     * Ignores the flags and always returns true, while Minecraft returns false when the state is
     * unchanged or out of bounds.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) blocks.remove(pos.asLong()); else blocks.put(pos.asLong(), state);
        return true;
    }
    /**
     * Treats every position within the border as loaded, unlike Minecraft's loaded-chunk check.
     */
    public boolean hasChunkAt(BlockPos pos) { return Math.abs(pos.x()) < WORLD_BORDER && Math.abs(pos.z()) < WORLD_BORDER; }

    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.add(entity);
        return true;
    }

    public void dropItem(BlockPos pos, ItemStack stack) { dropped.add(stack.copy()); server.announce("drop " + stack + " at " + pos.x() + " " + pos.y() + " " + pos.z()); }
    public List<ItemStack> droppedItems() { return dropped; }

    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities)) entity.tick();
        entities.removeIf(e -> !e.isAlive() && !(e instanceof ServerPlayer));
    }
}
