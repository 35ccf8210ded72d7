// Stand-in for Minecraft's Font metrics: every character 6 GUI pixels wide, lines 9 high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class Font {
    private static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    /**
     * Every character counts 6 here; Minecraft's font gives characters their own widths.
     */
    public int width(String text) { return text == null ? 0 : CHAR_WIDTH * text.codePointCount(0, text.length()); }

    /** The longest start of the text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        return text.codePointCount(0, text.length()) <= chars ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** The text wrapped at spaces into lines of at most maxWidth (a word too long is cut); a newline always breaks. */
    public List<String> split(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (width(joined) <= maxWidth || line.isEmpty()) { line = joined; continue; }
                line = cut(line, maxWidth, lines);
                lines.add(line);
                line = word;
            }
            lines.add(cut(line, maxWidth, lines));
        }
        return lines;
    }

    private String cut(String line, int maxWidth, List<String> lines) {
        while (width(line) > maxWidth && maxWidth >= CHAR_WIDTH) {
            String head = plainSubstrByWidth(line, maxWidth);
            lines.add(head);
            line = line.substring(head.length());
        }
        return line;
    }
}
