// Stand-in for Minecraft's BlockPos, packed into a long as Minecraft does (26/12/26 bits).
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    public long asLong() { return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL); }
    public static BlockPos of(long packed) { return new BlockPos((int) (packed << 0 >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38)); }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
}
