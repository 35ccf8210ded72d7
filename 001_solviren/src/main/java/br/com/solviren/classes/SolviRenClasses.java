/*
 * Entry point of the mod. Its constructor registers items and effects on the mod event bus,
 * registers the network messages, and subscribes each game-event handler instance to the Forge
 * event bus.
 */
package br.com.solviren.classes;

import br.com.solviren.medico.MedicalEvents;
import br.com.solviren.medico.TreatmentManager;

import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(SolviRenClasses.MOD_ID)
public final class SolviRenClasses {

  /**
   * The namespace shared by the item register, the network channel name and ProjectUnlocks' item
   * lookups; changing it renames every registered id.
   */
  public static final String MOD_ID = "solviren_classes";
  public static final Logger LOGGER = LogUtils.getLogger();

  public SolviRenClasses() {
    // Items and effects must be attached to the mod bus here, during construction, before the
    // registry events fire.
    ModItems.register(FMLJavaModLoadingContext.get().getModEventBus());
    ModEffects.register(FMLJavaModLoadingContext.get().getModEventBus());
    NetworkHandler.register();
    MinecraftForge.EVENT_BUS.register(new PlayerPersist());
    MinecraftForge.EVENT_BUS.register(new ClassEvents());
    MinecraftForge.EVENT_BUS.register(new ClassCommands());
    MinecraftForge.EVENT_BUS.register(new FactionRestrictions());
    MinecraftForge.EVENT_BUS.register(new SurvivalEvents());
    MinecraftForge.EVENT_BUS.register(new MedicalEvents());
    MinecraftForge.EVENT_BUS.register(new TreatmentManager());
    MinecraftForge.EVENT_BUS.register(new HostileMobControl());
    LOGGER.info("RedeNerds Core 1.0.0-final initialized");
  }
}
