// Stand-in for Minecraft's Language: the en_us texts of the loaded mods' lang files.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> texts = new HashMap<>();

    public static Language getInstance() { return INSTANCE; }

    /**
     * Each call merges into one shared map, later keys overwriting earlier ones; nothing ever
     * clears it.
     */
    public void load(InputStream in) {
        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        json.entrySet().forEach(e -> texts.put(e.getKey(), e.getValue().getAsString()));
    }

    public boolean has(String key) { return texts.containsKey(key); }
    public String getOrDefault(String key) { return texts.getOrDefault(key, key); }
}
