/*
 * Copies the PERSISTED compound from a player's old entity to the new one when the player is
 * cloned, which keeps ProjectUnlocks' markers across respawns.
 */
package br.com.solviren.classes;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class PlayerPersist {

  public static final String PERSISTED = "PlayerPersisted";

  @SubscribeEvent
  public void clone(PlayerEvent.Clone event) {
    CompoundTag old = event.getOriginal().getPersistentData().m_128469_(PERSISTED);
    event.getEntity().getPersistentData().m_128365_(PERSISTED, old.m_6426_());
  }
}
