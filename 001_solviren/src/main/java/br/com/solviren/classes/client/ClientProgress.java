/*
 * Holds the client's copy of the chosen class, level, xp, points and per-node ranks in static
 * fields read by ClassScreen and ClientEvents. accept replaces all of it at once, then refreshes
 * an open ClassScreen.
 */
package br.com.solviren.classes.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

public final class ClientProgress {
    public static String cls = "";
    public static int level = 1, xp = 0, points = 0;
    public static final Map<String, Integer> ranks = new HashMap<>();

    private ClientProgress() {
    }

    /**
     * raw holds "id=rank" pairs joined by commas; ranks is cleared first so nodes missing from raw
     * read as 0, entries without exactly one '=' are skipped, and a non-numeric rank throws.
     */
    public static void accept(String newCls, int newLevel, int newXp, int newPoints, String raw) {
        cls = newCls;
        level = newLevel;
        xp = newXp;
        points = newPoints;
        ranks.clear();
        if (!raw.isBlank()) {
            for (String entry : raw.split(",")) {
                String[] parts = entry.split("=");
                if (parts.length == 2) ranks.put(parts[0], Integer.parseInt(parts[1]));
            }
        }
        Minecraft mc = Minecraft.m_91087_();
        // Only the screen currently shown is refreshed.
        if (mc.f_91080_ instanceof ClassScreen screen) screen.synced();
    }
}
