/*
 * Loads the medical tuning values from four JSON files in a subfolder of the loader's config
 * directory into the shared static VALUES object. load creates the folder and passes each file
 * through read. read parses the file with Gson and copies the fields into the matching group. If
 * the file is missing, empty or unparsable, read moves it aside as a .bak and writes the current
 * group values back out. After all four reads, normalize forces every value into a usable range;
 * other code reads VALUES directly, so until load runs it holds the field initializer values.
 */
package br.com.solviren.classes;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

public final class MedicalConfig {
    /**
     * Writes regenerated files as indented, multi-line JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Single mutable instance shared by every reader; its four group fields are final, so load
     * fills those objects in place rather than replacing them, and a reference taken earlier to
     * one group sees the loaded values.
     */
    public static final Settings VALUES = new Settings();

    private MedicalConfig() {
    }

    public static void load() {
        Path dir = FMLPaths.CONFIGDIR.get().resolve("redenerds_core");
        try {
            Files.createDirectories(dir);
        } catch (Exception error) {
            SolviRenClasses.LOGGER.error("Falha ao criar config médica", error);
            // If the folder cannot be created, nothing is read or written and normalize is
            // skipped, so VALUES keeps the initializer values, which already satisfy the normalize
            // bounds.
            return;
        }

        // Each group is handled on its own: a broken file resets only its own group, and the other
        // files still load from disk.
        read(dir.resolve("tempo_sintomas.json"), VALUES.times, Times.class, "tempo_sintomas");
        read(dir.resolve("chances_efeitos.json"), VALUES.chances, Chances.class, "chances_efeitos");
        read(dir.resolve("tratamentos.json"), VALUES.treatments, Treatments.class, "tratamentos");
        read(dir.resolve("zumbis_infectantes.json"), VALUES.zombies, Zombies.class, "zumbis_infectantes");
        // Runs after all four reads so loaded and regenerated groups are both clamped; the files
        // on disk keep the unclamped values.
        VALUES.normalize();
    }

    /**
     * defaults is both the target that receives a successful parse and the object serialized when
     * the file must be regenerated, so on the first load the written file holds the initializer
     * values.
     */
    private static <T> void read(Path file, T defaults, Class<T> type, String name) {
        try {
            T loaded = null;
            // A missing file leaves loaded null and falls into the regeneration path below, which
            // is how each file is created on first start.
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    // Gson builds the object through the class's no-argument constructor, so a key
                    // absent from the JSON keeps its initializer value, while an explicit null on
                    // a list or array field sets it to null for normalize to repair.
                    loaded = GSON.fromJson(reader, type);
                }
            }
            // Gson returns null for an empty file, which is treated the same as a missing one.
            if (loaded == null) {
                throw new IllegalStateException("estrutura vazia");
            }
            // Copying happens only after a complete parse, so a syntax error leaves every field of
            // the target untouched.
            copyInto(loaded, defaults);
        } catch (Exception error) {
            // The move keeps the rejected file as name.json.bak, replacing an earlier backup; if
            // the move fails the exception is swallowed and the write below overwrites the
            // original.
            try {
                if (Files.exists(file)) {
                    Files.move(file, file.resolveSibling(file.getFileName() + ".bak"),
                            StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (Exception ignored) {
            }
            // newBufferedWriter creates or truncates the file, and the values written are the
            // target's values before normalize runs.
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(defaults, writer);
            } catch (Exception writeError) {
                SolviRenClasses.LOGGER.error("Falha ao recriar config médica {}", file, writeError);
            }
            // Logged whenever the catch block runs, even when writing the new file failed.
            SolviRenClasses.LOGGER.warn("Config médica {} ausente ou inválida; valores padrão recriados.", name);
        }
    }

    /**
     * Dispatches on the runtime types of both arguments; the group types are distinct final
     * classes, so at most one branch matches and a mismatched pair copies nothing. A field added
     * to a group class must also be copied here, or its loaded value is dropped.
     */
    private static void copyInto(Object source, Object target) {
        if (source instanceof Times from && target instanceof Times to) {
            to.bleedingDurationSeconds = from.bleedingDurationSeconds;
            to.bleedingLightIntervalSeconds = from.bleedingLightIntervalSeconds;
            to.bleedingMediumIntervalSeconds = from.bleedingMediumIntervalSeconds;
            to.bleedingHeavyIntervalSeconds = from.bleedingHeavyIntervalSeconds;
            to.fractureDurationSeconds = from.fractureDurationSeconds;
            to.infectedDurationSeconds = from.infectedDurationSeconds;
            to.adrenalineReliefSeconds = from.adrenalineReliefSeconds;
            to.infectedWarningSeconds = from.infectedWarningSeconds;
        }
        if (source instanceof Chances from && target instanceof Chances to) {
            to.bleedingInitialChance = from.bleedingInitialChance;
            to.bleedingIncreaseChance = from.bleedingIncreaseChance;
            to.bleedingUpgradeChance = from.bleedingUpgradeChance;
            to.bleedingInfectionChance = from.bleedingInfectionChance;
            to.heavyBleedingInfectionChance = from.heavyBleedingInfectionChance;
            to.zombieInfectionChance = from.zombieInfectionChance;
            to.fractureMinChance = from.fractureMinChance;
            to.fractureMaxChance = from.fractureMaxChance;
        }
        if (source instanceof Treatments from && target instanceof Treatments to) {
            to.pieceSeconds = from.pieceSeconds;
            to.bandageSeconds = from.bandageSeconds;
            to.antibioticSeconds = from.antibioticSeconds;
            to.tourniquetSeconds = from.tourniquetSeconds;
            to.medkitSeconds = from.medkitSeconds;
            to.adrenalineSeconds = from.adrenalineSeconds;
            to.allyMaxDistance = from.allyMaxDistance;
        }
        if (source instanceof Zombies from && target instanceof Zombies to) {
            // Lists are copied by reference, so a list in the JSON replaces the whole default list
            // instead of merging with it; a file listing only minecraft:husk leaves
            // allowedEntities holding just that id.
            to.allowedEntities = from.allowedEntities;
            to.allowedPrefixes = from.allowedPrefixes;
            to.blockedEntities = from.blockedEntities;
            to.requireUndeadMobType = from.requireUndeadMobType;
        }
    }

    /**
     * One field per JSON file; read fills each of them in place.
     */
    public static final class Settings {
        public final Times times = new Times();
        public final Chances chances = new Chances();
        public final Treatments treatments = new Treatments();
        public final Zombies zombies = new Zombies();

        /**
         * Repairs values in place: durations, intervals and treatment times become at least 1, so
         * 0 or -5 in a file becomes 1.
         */
        private void normalize() {
            times.bleedingDurationSeconds = Math.max(1, times.bleedingDurationSeconds);
            times.bleedingLightIntervalSeconds = Math.max(1, times.bleedingLightIntervalSeconds);
            times.bleedingMediumIntervalSeconds = Math.max(1, times.bleedingMediumIntervalSeconds);
            times.bleedingHeavyIntervalSeconds = Math.max(1, times.bleedingHeavyIntervalSeconds);
            times.fractureDurationSeconds = Math.max(1, times.fractureDurationSeconds);
            times.infectedDurationSeconds = Math.max(1, times.infectedDurationSeconds);
            times.adrenalineReliefSeconds = Math.max(1, times.adrenalineReliefSeconds);
            // Restores the default array only when it is null; an empty array is kept as is.
            if (times.infectedWarningSeconds == null) {
                times.infectedWarningSeconds = new int[] { 300, 60 };
            }

            chances.bleedingInitialChance = clampChance(chances.bleedingInitialChance);
            chances.bleedingIncreaseChance = clampChance(chances.bleedingIncreaseChance);
            chances.bleedingUpgradeChance = clampChance(chances.bleedingUpgradeChance);
            chances.bleedingInfectionChance = clampChance(chances.bleedingInfectionChance);
            chances.heavyBleedingInfectionChance = clampChance(chances.heavyBleedingInfectionChance);
            chances.zombieInfectionChance = clampChance(chances.zombieInfectionChance);
            chances.fractureMinChance = clampChance(chances.fractureMinChance);
            chances.fractureMaxChance = clampChance(chances.fractureMaxChance);
            // Keeps the pair ordered after clamping: min 0.6 with max 0.4 ends with both at 0.6.
            if (chances.fractureMaxChance < chances.fractureMinChance) {
                chances.fractureMaxChance = chances.fractureMinChance;
            }

            treatments.pieceSeconds = Math.max(1, treatments.pieceSeconds);
            treatments.bandageSeconds = Math.max(1, treatments.bandageSeconds);
            treatments.antibioticSeconds = Math.max(1, treatments.antibioticSeconds);
            treatments.tourniquetSeconds = Math.max(1, treatments.tourniquetSeconds);
            treatments.medkitSeconds = Math.max(1, treatments.medkitSeconds);
            treatments.adrenalineSeconds = Math.max(1, treatments.adrenalineSeconds);
            // The floor here is 0.1 rather than 1, so 0.0 becomes 0.1 while 0.5 is kept.
            treatments.allyMaxDistance = Math.max(0.1D, treatments.allyMaxDistance);

            // A null list from the JSON becomes an empty list, so readers never receive null.
            if (zombies.allowedEntities == null) {
                zombies.allowedEntities = new ArrayList<>();
            }
            if (zombies.allowedPrefixes == null) {
                zombies.allowedPrefixes = new ArrayList<>();
            }
            if (zombies.blockedEntities == null) {
                zombies.blockedEntities = new ArrayList<>();
            }
        }

        /**
         * Limits to 0..1: 1.5 becomes 1.0 and -0.2 becomes 0.0.
         */
        private static float clampChance(float value) {
            return Math.max(0.0F, Math.min(1.0F, value));
        }
    }

    /**
     * Field names are the JSON keys of the matching file, so renaming a field makes existing
     * files' entry for it be ignored and the initializer value used.
     */
    public static final class Times {
        public int bleedingDurationSeconds = 90;
        public int bleedingLightIntervalSeconds = 7;
        public int bleedingMediumIntervalSeconds = 5;
        public int bleedingHeavyIntervalSeconds = 3;
        public int fractureDurationSeconds = 180;
        public int infectedDurationSeconds = 600;
        public int adrenalineReliefSeconds = 60;
        public int[] infectedWarningSeconds = { 300, 60 };
    }

    /**
     * Every field here is clamped to 0..1 by normalize.
     */
    public static final class Chances {
        public float bleedingInitialChance = 0.05F;
        public float bleedingIncreaseChance = 0.05F;
        public float bleedingUpgradeChance = 0.25F;
        public float bleedingInfectionChance = 0.10F;
        public float heavyBleedingInfectionChance = 0.30F;
        public float zombieInfectionChance = 0.02F;
        public float fractureMinChance = 0.05F;
        public float fractureMaxChance = 0.50F;
    }

    public static final class Treatments {
        public int pieceSeconds = 2;
        public int bandageSeconds = 5;
        public int antibioticSeconds = 5;
        public int tourniquetSeconds = 3;
        public int medkitSeconds = 7;
        public int adrenalineSeconds = 5;
        public double allyMaxDistance = 2.0D;
    }

    /**
     * Each default list is wrapped in an ArrayList, so unlike the bare List.of result it can be
     * modified.
     */
    public static final class Zombies {
        public List<String> allowedEntities = new ArrayList<>(List.of(
                "minecraft:zombie",
                "minecraft:husk",
                "minecraft:drowned",
                "hordes:zombie_player"));

        public List<String> allowedPrefixes = new ArrayList<>(List.of(
                "apocalypsenow:walker_",
                "apocalypsenow:runner_",
                "apocalypsenow:crawler_",
                "apocalypsenow:horde_"));

        public List<String> blockedEntities = new ArrayList<>(List.of("minecraft:zombified_piglin"));
        public boolean requireUndeadMobType = true;
    }
}
