// Stand-in for Minecraft's widget Tooltip: a text shown while the widget is hovered, wrapped at 170 GUI pixels.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class Tooltip {
    private static final int MAX_WIDTH = 170;
    private final Component message;

    private Tooltip(Component message) { this.message = message; }

    public static Tooltip create(Component message) { return new Tooltip(message); }

    /** Host side: the tooltip's text, and its wrapped lines. */
    public Component getMessage() { return message; }
    public List<Component> lines(Font font) { return font.split(message.getString(), MAX_WIDTH).stream().map(l -> (Component) Component.literal(l)).toList(); }
}
