/*
 * Loads XP rewards and anti-farm limits from a small integer-only TOML file in the config folder
 * and serves them through static getters. The getters return the Values field defaults until load
 * runs, and also when the file is missing or unreadable. A file that fails to read or parse is
 * moved aside as .bak and replaced by freshly written defaults. Ore XP comes from a fixed table
 * matched on block path text, not from the file.
 */
package br.com.solviren.classes;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

public final class ClassXpConfig {
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("solviren_classes-server.toml");
    /**
     * Holds the field defaults until load assigns a parsed and normalized set.
     */
    private static Values values = new Values();

    private ClassXpConfig() {
    }

    public static void load() {
        try {
            Files.createDirectories(FILE.getParent());
            // A missing file is not treated as an error: the defaults are used and written out so
            // there is a file to edit.
            if (!Files.exists(FILE)) {
                values = new Values();
                writeDefaults();
                return;
            }
            values = readToml().normalized();
        } catch (IOException | RuntimeException exception) {
            Path backup = FILE.resolveSibling(FILE.getFileName() + ".bak");
            try {
                // REPLACE_EXISTING overwrites any earlier .bak, so only the latest broken file is
                // kept; if the move fails, writeDefaults below overwrites the broken file anyway.
                Files.move(FILE, backup, StandardCopyOption.REPLACE_EXISTING);
                SolviRenClasses.LOGGER.error("Configuracao invalida. O arquivo foi salvo como {}.", backup, exception);
            } catch (IOException backupException) {
                SolviRenClasses.LOGGER.error("Configuracao invalida e nao foi possivel criar o backup de {}.", FILE, backupException);
            }

            values = new Values();
            try {
                writeDefaults();
            } catch (IOException writeException) {
                SolviRenClasses.LOGGER.error("Nao foi possivel recriar a configuracao {}.", FILE, writeException);
            }
        }
    }

    /**
     * Accepts only a subset of TOML: whole-line # comments, [xp] and [antifarm] headers, and key =
     * integer lines. Quotes, inline comments, decimals and other sections throw, which sends load
     * into its recovery path.
     */
    private static Values readToml() throws IOException {
        Values out = new Values();
        Map<String, String> entries = new HashMap<>();
        String section = "";
        for (String raw : Files.readAllLines(FILE, StandardCharsets.UTF_8)) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).trim();
                if (!section.equals("xp") && !section.equals("antifarm")) {
                    throw new IllegalArgumentException("Secao TOML desconhecida: " + section);
                }
                continue;
            }
            int equals = line.indexOf('=');
            if (equals <= 0) {
                throw new IllegalArgumentException("Linha TOML invalida: " + raw);
            }
            String key = line.substring(0, equals).trim();
            String value = line.substring(equals + 1).trim();
            if (!value.matches("-?\\d+")) {
                throw new IllegalArgumentException("Valor TOML invalido: " + raw);
            }
            // Keys that appear before any header get no prefix and are never looked up; unknown
            // keys inside a known section are stored and then ignored.
            String fullKey = section.isEmpty() ? key : section + "." + key;
            // Duplicates are compared after prefixing, so the same short key may appear once under
            // each section.
            if (entries.put(fullKey, value) != null) {
                throw new IllegalArgumentException("Chave duplicada: " + fullKey);
            }
        }

        // Any key absent from the file keeps the default from the fresh Values object.
        out.hostileMin = integer(entries, "xp.hostile_min", out.hostileMin);
        out.hostileMax = integer(entries, "xp.hostile_max", out.hostileMax);
        out.playerKillMin = integer(entries, "xp.player_kill_min", out.playerKillMin);
        out.playerKillMax = integer(entries, "xp.player_kill_max", out.playerKillMax);
        out.cropXp = integer(entries, "xp.crop_xp", out.cropXp);
        out.createCraftXp = integer(entries, "xp.create_craft_xp", out.createCraftXp);
        out.createCraftCooldownSeconds = integer(entries, "antifarm.create_craft_cooldown_seconds", out.createCraftCooldownSeconds);
        out.cropCooldownSeconds = integer(entries, "antifarm.crop_cooldown_seconds", out.cropCooldownSeconds);
        out.genericWindowLimit = integer(entries, "antifarm.generic_window_limit", out.genericWindowLimit);
        return out;
    }

    private static int integer(Map<String, String> entries, String key, int fallback) {
        // Values have already matched -?\d+, so parseInt fails here only on numbers outside the
        // int range.
        return entries.containsKey(key) ? Integer.parseInt(entries.get(key)) : fallback;
    }

    private static void writeDefaults() throws IOException {
        // The template is formatted from a fresh Values, so the written file always matches the
        // field defaults.
        Values v = new Values();
        String text = """
                # SolviRen Classes - configuracao de XP e anti-farm
                # Edite os valores inteiros e reinicie o servidor.

                [xp]
                hostile_min = %d
                hostile_max = %d
                player_kill_min = %d
                player_kill_max = %d
                crop_xp = %d
                create_craft_xp = %d

                [antifarm]
                create_craft_cooldown_seconds = %d
                crop_cooldown_seconds = %d
                generic_window_limit = %d
                """.formatted(v.hostileMin, v.hostileMax, v.playerKillMin, v.playerKillMax, v.cropXp, v.createCraftXp, v.createCraftCooldownSeconds, v.cropCooldownSeconds, v.genericWindowLimit);
        Files.writeString(FILE, text, StandardCharsets.UTF_8);
    }

    public static int hostileMin() {
        return values.hostileMin;
    }

    public static int hostileMax() {
        return values.hostileMax;
    }

    public static int playerKillMin() {
        return values.playerKillMin;
    }

    public static int playerKillMax() {
        return values.playerKillMax;
    }

    /**
     * Checks run from most to least valuable and the first substring match wins; for example,
     * nether_gold_ore gives 7, and a path matching none of them gives 0.
     */
    public static int oreXp(String path) {
        if (path.contains("ancient_debris")) return 40;
        if (path.contains("emerald")) return 25;
        if (path.contains("diamond")) return 20;
        if (path.contains("gold") || path.contains("redstone") || path.contains("lapis")) return 7;
        if (path.contains("iron") || path.contains("copper")) return 5;
        if (path.contains("coal")) return 3;
        return 0;
    }

    public static int cropXp() {
        return values.cropXp;
    }

    public static int createCraftXp() {
        return values.createCraftXp;
    }

    public static int createCraftCooldownSeconds() {
        return values.createCraftCooldownSeconds;
    }

    public static int cropCooldownSeconds() {
        return values.cropCooldownSeconds;
    }

    public static int genericWindowLimit() {
        return values.genericWindowLimit;
    }

    public static final class Values {
        public int hostileMin = 5;
        public int hostileMax = 10;
        public int playerKillMin = 50;
        public int playerKillMax = 70;
        public int cropXp = 3;
        public int createCraftXp = 5;
        public int createCraftCooldownSeconds = 5;
        public int cropCooldownSeconds = 45;
        public int genericWindowLimit = 300;

        /**
         * Clamps in place: rewards cannot go negative, each max is raised to at least its min
         * (hostile 12/8 becomes 12/12), and both cooldowns and the window limit are at least 1.
         */
        Values normalized() {
            hostileMin = Math.max(0, hostileMin);
            hostileMax = Math.max(hostileMin, hostileMax);
            playerKillMin = Math.max(0, playerKillMin);
            playerKillMax = Math.max(playerKillMin, playerKillMax);
            cropXp = Math.max(0, cropXp);
            createCraftXp = Math.max(0, createCraftXp);
            createCraftCooldownSeconds = Math.max(1, createCraftCooldownSeconds);
            cropCooldownSeconds = Math.max(1, cropCooldownSeconds);
            genericWindowLimit = Math.max(1, genericWindowLimit);
            return this;
        }
    }
}
