/*
 * Mod entry point: the constructor binds the item, tab and network registrations to the mod event
 * bus, loads the medical and class XP configs, then registers seven handler objects on the game
 * event bus.
 */
package br.com.solviren.classes;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(SolviRenClasses.MOD_ID)
public final class SolviRenClasses {
    public static final String MOD_ID = "solviren_classes";
    public static final Logger LOGGER = LogUtils.getLogger();

    public SolviRenClasses(IEventBus modBus) {
        ModItems.register(modBus);
        ModCreativeTabs.register(modBus);
        NetworkHandler.register(modBus);
        // The configs load before the handlers below are registered, so MedicalConfig.VALUES
        // already holds the file values when game events reach those handlers.
        MedicalConfig.load();
        ClassXpConfig.load();

        NeoForge.EVENT_BUS.register(new ClassEvents());
        NeoForge.EVENT_BUS.register(new ClassXpEvents());
        NeoForge.EVENT_BUS.register(new ClassCommands());
        NeoForge.EVENT_BUS.register(new FactionRestrictions());
        NeoForge.EVENT_BUS.register(new SurvivalEvents());
        NeoForge.EVENT_BUS.register(new HostileMobControl());
        NeoForge.EVENT_BUS.register(new MedicalSystem());

        LOGGER.info("RedeNerds Core 1.0.5 initialized");
    }
}
