// Stand-in for Minecraft's chat colours.
package net.minecraft;

public enum ChatFormatting {
    BLACK(0x000000), DARK_GRAY(0x555555), GRAY(0xAAAAAA), WHITE(0xFFFFFF), GREEN(0x55FF55), RED(0xFF5555), YELLOW(0xFFFF55), GOLD(0xFFAA00);

    private final int color;

    ChatFormatting(int color) { this.color = color; }

    public Integer getColor() { return color; }
}
