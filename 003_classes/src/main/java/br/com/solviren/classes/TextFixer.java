/*
 * Repairs text by replacing literal backslash-u escapes for a fixed set of accented letters, then
 * reversing UTF-8 mis-decoded as ISO-8859-1 while Ã or Â markers remain.
 */
package br.com.solviren.classes;

import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

public final class TextFixer {
    private TextFixer() {}
    public static String clean(String text) {
        text = text.replace("\\u00e3", "ã").replace("\\u00e7", "ç").replace("\\u00f5", "õ")
                .replace("\\u00e9", "é").replace("\\u00ea", "ê").replace("\\u00ed", "í")
                .replace("\\u00f3", "ó").replace("\\u00fa", "ú").replace("\\u00e1", "á")
                .replace("\\u00e2", "â");
        // Undo up to three rounds of UTF-8 text mis-decoded as ISO-8859-1.
        for (int i = 0; i < 3 && (text.contains("Ã") || text.contains("Â")); i++) {
            // A decoding failure ends the loop and keeps the last successful result.
            try { text = StandardCharsets.UTF_8.newDecoder().decode(StandardCharsets.ISO_8859_1.newEncoder().encode(CharBuffer.wrap(text))).toString(); }
            catch (CharacterCodingException ignored) { break; }
        }
        return text;
    }
}
