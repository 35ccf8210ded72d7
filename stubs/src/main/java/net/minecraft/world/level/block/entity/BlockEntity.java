// Stand-in for Minecraft's BlockEntity (none exist in the stand-in world).
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
