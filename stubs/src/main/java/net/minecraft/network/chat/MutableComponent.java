// Stand-in for Minecraft's MutableComponent.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private final String text;
    private final boolean translated;
    private Style style = Style.EMPTY;

    MutableComponent(String text, boolean translated) {
        this.text = text;
        this.translated = translated;
    }

    /**
     * Replaces the whole style with this colour alone, where Minecraft merges the format in.
     */
    public MutableComponent withStyle(ChatFormatting format) { style = new Style(TextColor.fromLegacyFormat(format)); return this; }
    @Override public Style getStyle() { return style; }
    @Override public String getString() { return translated ? Language.getInstance().getOrDefault(text) : text; }
    @Override public String toString() { return getString(); }
}
