// Stand-in for Blaze3D's Window: a fixed 854x480 pixel window at GUI scale 2 (a 427x240 GUI).
package com.mojang.blaze3d.platform;

public final class Window {
    private static final int WIDTH = 854, HEIGHT = 480;
    private static final double GUI_SCALE = 2;

    public int getScreenWidth() { return WIDTH; }
    public int getScreenHeight() { return HEIGHT; }
    public double getGuiScale() { return GUI_SCALE; }
    public int getGuiScaledWidth() { return (int) Math.ceil(WIDTH / GUI_SCALE); }
    public int getGuiScaledHeight() { return (int) Math.ceil(HEIGHT / GUI_SCALE); }
}
