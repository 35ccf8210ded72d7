// Stand-in for Minecraft's GuiGraphics: draws into an image of the window; GUI coordinates are multiplied by the
// GUI scale and the pose's scale. Textures come from the classpath's assets/, else a blank placeholder is drawn.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private static final Map<ResourceLocation, Optional<BufferedImage>> TEXTURES = new HashMap<>();
    private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 1);
    private static final float GLYPH_SIZE = 9.6F; // a capital letter is 7 GUI pixels high, as in Minecraft's font
    private final Minecraft minecraft;
    private final Graphics2D g;
    private final double guiScale;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    /** Host side: drawing into an image the size of the window. */
    public GuiGraphics(Minecraft minecraft, BufferedImage image) {
        this.minecraft = minecraft;
        this.guiScale = minecraft.getWindow().getGuiScale();
        this.g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    public PoseStack pose() { return pose; }
    /** Host side: the frame is done. */
    public void dispose() { g.dispose(); }

    private int px(double x) { return (int) Math.floor(x * guiScale * pose.currentScale()[0]); }
    private int py(double y) { return (int) Math.floor(y * guiScale * pose.currentScale()[1]); }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int left = px(Math.min(x1, x2)), top = py(Math.min(y1, y2));
        g.setColor(new Color(color, true));
        g.fillRect(left, top, px(Math.max(x1, x2)) - left, py(Math.max(y1, y2)) - top);
    }

    // ---- text ----

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        if (dropShadow) glyphs(font, text, x + 1, y + 1, (argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2));
        glyphs(font, text, x, y, argb);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    /** The component's own colour, if it has one, replaces the given one. */
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text.getString(), x, y, colorOf(text, color)); }

    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }

    /**
     * Only the component's top-level style colour is read; Minecraft draws each styled part of a
     * component in its own colour and formatting.
     */
    private static int colorOf(Component text, int color) {
        TextColor own = text.getStyle().getColor();
        return own == null ? color : (color & 0xFF000000) | own.getValue();
    }

    private void glyphs(Font font, String text, int x, int y, int argb) {
        float[] s = pose.currentScale();
        g.setFont(GLYPHS.deriveFont(AffineTransform.getScaleInstance(GLYPH_SIZE * guiScale * s[0], GLYPH_SIZE * guiScale * s[1])));
        g.setColor(new Color(argb, true));
        int advance = 0;
        for (int i = 0; i < text.length(); ) {
            String ch = new String(Character.toChars(text.codePointAt(i)));
            g.drawString(ch, (float) ((x + advance) * guiScale * s[0]), (float) ((y + 7) * guiScale * s[1]));
            advance += font.width(ch);
            i += ch.length();
        }
    }

    // ---- textures ----

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        BufferedImage image = texture(texture);
        // A texture that is not found draws a grey box here; Minecraft draws its purple-and-black
        // missing texture instead.
        if (image == null) {
            fill(x, y, x + width, y + height, 0xFF555555);
            fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF9A9A9A);
            return;
        }
        double kx = image.getWidth() / (double) textureWidth, ky = image.getHeight() / (double) textureHeight;
        g.drawImage(image, px(x), py(y), px(x + width), py(y + height),
                (int) Math.round(u * kx), (int) Math.round(v * ky), (int) Math.round((u + uWidth) * kx), (int) Math.round((v + vHeight) * ky), null);
    }

    private static BufferedImage texture(ResourceLocation id) {
        return TEXTURES.computeIfAbsent(id, key -> {
            // Images are read straight from the classpath and cached, failed lookups included;
            // Minecraft loads textures through its resource manager, so resource packs can replace
            // them.
            try (InputStream in = GuiGraphics.class.getClassLoader().getResourceAsStream("assets/" + key.getNamespace() + "/" + key.getPath())) {
                return in == null ? Optional.empty() : Optional.ofNullable(ImageIO.read(in));
            } catch (IOException e) {
                return Optional.empty();
            }
        }).orElse(null);
    }

    // ---- tooltips ----

    /** The text's lines (split at newlines) in a tooltip box beside the mouse. */
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        int color = colorOf(text, 0xFFFFFFFF);
        List<String> lines = Arrays.asList(text.getString().split("\n", -1));
        tooltip(font, lines, lines.stream().map(l -> color).toList(), mouseX, mouseY);
    }

    public void renderComponentTooltip(Font font, List<? extends Component> lines, int mouseX, int mouseY) {
        tooltip(font, lines.stream().map(Component::getString).toList(), lines.stream().map(c -> colorOf(c, 0xFFFFFFFF)).toList(), mouseX, mouseY);
    }

    private void tooltip(Font font, List<String> lines, List<Integer> colors, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int width = lines.stream().mapToInt(font::width).max().orElse(0);
        int height = lines.size() == 1 ? 8 : 10 * lines.size();
        int x = mouseX + 12, y = mouseY - 12;
        if (x + width > guiWidth()) x = Math.max(mouseX - 24 - width, 4);
        if (y + height + 3 > guiHeight()) y = guiHeight() - height - 3;
        fill(x - 4, y - 4, x + width + 4, y + height + 4, 0xF0100010);
        fill(x - 3, y - 3, x + width + 3, y + height + 3, 0x805000FF);
        fill(x - 2, y - 2, x + width + 2, y + height + 2, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) drawString(font, lines.get(i), x, y + 10 * i + (i > 0 ? 2 : 0), colors.get(i));
    }

    // ---- scissor ----

    /** Clips the drawing to this rectangle (within the one already in force) until disableScissor. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle area = new Rectangle(px(x1), py(y1), Math.max(0, px(x2) - px(x1)), Math.max(0, py(y2) - py(y1)));
        if (!scissors.isEmpty()) area = area.intersection(scissors.peek());
        if (area.width < 0 || area.height < 0) area = new Rectangle(area.x, area.y, 0, 0);
        scissors.push(area);
        g.setClip(area);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
        g.setClip(scissors.peek());
    }

    /** Whether a GUI point is inside the clip in force (everywhere when there is none). */
    public boolean containsPointInScissor(int x, int y) {
        return scissors.isEmpty() || scissors.peek().contains((int) Math.floor(x * guiScale), (int) Math.floor(y * guiScale));
    }
}
