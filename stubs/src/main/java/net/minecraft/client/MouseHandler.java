// Stand-in for Minecraft's MouseHandler: the cursor position in window pixels.
package net.minecraft.client;

public class MouseHandler {
    private double xpos, ypos;

    public double xpos() { return xpos; }
    public double ypos() { return ypos; }

    /** Host side: the cursor moves to these window pixels. */
    public void setPosition(double x, double y) { xpos = x; ypos = y; }
}
