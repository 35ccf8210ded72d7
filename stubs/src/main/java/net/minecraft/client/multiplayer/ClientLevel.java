// Stand-in for Minecraft's ClientLevel: the client's copy of the overworld (no blocks are synced to it).
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    public ClientLevel() { super(true, Level.OVERWORLD); }

    /**
     * Always air, unlike Minecraft's ClientLevel.
     */
    @Override public BlockState getBlockState(BlockPos pos) { return Blocks.AIR.defaultBlockState(); }
}
