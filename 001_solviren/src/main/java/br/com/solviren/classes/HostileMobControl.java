/*
 * Stops hostile mobs from joining a level unless their registry id is on an allow-list of exact
 * ids and id prefixes. The list is read from zumbis_permitidos.json in the config directory when
 * the server is about to start. Before that, and whenever loading fails, the built-in defaults
 * apply. A missing file is created from the defaults, and the resulting Config is swapped in whole
 * through a volatile field that onEntityJoin reads for each joining entity.
 */
package br.com.solviren.classes;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLPaths;

public final class HostileMobControl {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FMLPaths.CONFIGDIR.get()
        .resolve("redenerds_core")
        .resolve("zumbis_permitidos.json");
    /**
     * volatile so a Config replaced in onServerAboutToStart is seen by any thread running
     * onEntityJoin; each Config is finished by normalized before being assigned.
     */
    private static volatile Config config = defaults();

    @SubscribeEvent public void onServerAboutToStart(ServerAboutToStartEvent event) {
        config = load();
        SolviRenClasses.LOGGER.info("Controle de hostis ativo: {} IDs e {} prefixos permitidos",
            config.allowedEntities.size(), config.allowedPrefixes.size());
    }

    @SubscribeEvent public void onEntityJoin(EntityJoinLevelEvent event) {
        // Skips levels for which m_5776_ returns true.
        if (event.getLevel().m_5776_()) return;
        Entity entity = event.getEntity();
        // Only entities implementing Enemy are filtered; others are never cancelled here.
        if (!(entity instanceof Enemy)) return;
        ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        // A type with no registry key is cancelled too. For example, minecraft:husk passes as an
        // exact id, apocalypsenow:walker_fast passes via the apocalypsenow:walker_ prefix, and
        // minecraft:skeleton is cancelled.
        if (key == null || !config.isAllowed(key.toString())) {
            event.setCanceled(true);
        }
    }

    private static Config load() {
        try {
            // Creates the redenerds_core folder first so both the write and the read below have a
            // parent directory.
            Files.createDirectories(FILE.getParent());
            if (!Files.exists(FILE)) {
                Config initial = defaults();
                try (Writer writer = Files.newBufferedWriter(FILE)) {
                    GSON.toJson(initial, writer);
                }
                return initial;
            }
            try (Reader reader = Files.newBufferedReader(FILE)) {
                Config loaded = GSON.fromJson(reader, Config.class);
                // An empty file parses to null and falls back to the defaults. A file lacking one
                // list gets an empty list from normalized, so only the other list admits mobs.
                return loaded == null ? defaults() : loaded.normalized();
            }
        } catch (IOException | RuntimeException exception) {
            SolviRenClasses.LOGGER.error("Não foi possível carregar {}. Usando lista padrão.", FILE, exception);
            return defaults();
        }
    }

    private static Config defaults() {
        // Prefixes end in ':' or '_': "zombie_extreme:" admits every id in that namespace, while
        // "apocalypsenow:walker_" admits only that id family.
        return new Config(new ArrayList<>(List.of(
            "minecraft:zombie",
            "minecraft:husk",
            "minecraft:drowned",
            "minecraft:zombie_villager",
            "minecraft:zombie_horse",
            "minecraft:zombified_piglin",
            "minecraft:giant",
            "hordes:zombie_player",
            "hordes:husk_player",
            "hordes:drowned_player"
        )), new ArrayList<>(List.of(
            "zombie_extreme:",
            "undead_revamp2:",
            "apocalypsenow:walker_",
            "apocalypsenow:runner_",
            "apocalypsenow:crawler_",
            "apocalypsenow:horde_"
        )));
    }

    private static final class Config {
        /**
         * These field names are the JSON keys Gson maps; they are left non-final so Gson can fill
         * them and normalized can replace nulls.
         */
        List<String> allowedEntities;
        List<String> allowedPrefixes;

        Config(List<String> allowedEntities, List<String> allowedPrefixes) {
            this.allowedEntities = allowedEntities;
            this.allowedPrefixes = allowedPrefixes;
        }

        Config normalized() {
            if (allowedEntities == null) allowedEntities = new ArrayList<>();
            if (allowedPrefixes == null) allowedPrefixes = new ArrayList<>();
            return this;
        }

        boolean isAllowed(String id) {
            // The exact match is checked first; prefixes are then tested with startsWith in list
            // order, stopping at the first hit.
            if (allowedEntities.contains(id)) return true;
            for (String prefix : allowedPrefixes) {
                if (id.startsWith(prefix)) return true;
            }
            return false;
        }
    }
}
