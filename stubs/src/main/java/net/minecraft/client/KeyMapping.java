// Stand-in for Minecraft's KeyMapping: a named key whose presses are counted until consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private int clickCount;

    /**
     * Unlike Minecraft, construction does not register this mapping.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) { this.name = name; this.type = type; this.key = keyCode; }

    public String getName() { return name; }
    public boolean consumeClick() { if (clickCount == 0) return false; clickCount--; return true; }

    /** Host side: a press of this key code clicks the registered mappings bound to it. */
    public static void click(int keyCode) {
        for (KeyMapping m : Minecraft.getInstance().options.keyMappings) if (m.type == InputConstants.Type.KEYSYM && m.key == keyCode) m.clickCount++;
    }
}
