// Stand-in for Minecraft's Button: a box with a centred message that runs its action when clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Minecraft's Button can also be pressed with Enter or Space while focused, and it draws a
 * textured sprite; this one takes only mouse clicks and draws plain fills.
 */
public class Button extends AbstractWidget {
    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) { super(x, y, width, height, message); this.onPress = onPress; }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public void onPress() { onPress.onPress(this); }
    @Override protected void onClick(double mouseX, double mouseY) { onPress(); }

    @Override protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        g.fill(x, y, x + width, y + height, active && isHovered ? 0xFFFFFFFF : 0xFF000000);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, active ? 0xFF6F6F6F : 0xFF333333);
        Font font = Minecraft.getInstance().font;
        String text = getMessage().getString();
        int color = active ? 0xFFFFFF : 0xA0A0A0, textY = y + (height - 8) / 2;
        // Minecraft scrolls a too-long message from side to side instead of cutting it off.
        if (font.width(text) <= width - 4) { g.drawCenteredString(font, text, x + width / 2, textY, color); return; }
        g.enableScissor(x + 2, y, x + width - 2, y + height); // a message too long starts at the left, cut at the edge
        g.drawString(font, text, x + 2, textY, color);
        g.disableScissor();
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private Tooltip tooltip;
        private int x, y, width = 150, height = 20;

        public Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }

        public Builder bounds(int x, int y, int width, int height) { this.x = x; this.y = y; this.width = width; this.height = height; return this; }
        public Builder tooltip(Tooltip tooltip) { this.tooltip = tooltip; return this; }

        public Button build() {
            Button button = new Button(x, y, width, height, message, onPress);
            button.setTooltip(tooltip);
            return button;
        }
    }
}
