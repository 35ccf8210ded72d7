// Stand-in for Blaze3D's InputConstants: key and mouse button codes and actions as GLFW numbers them.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_K = 75;
    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final int MOUSE_BUTTON_RIGHT = 1;
    public static final int RELEASE = 0;
    public static final int PRESS = 1;

    private InputConstants() {}

    public enum Type { KEYSYM }
}
