// Stand-in for Minecraft's ServerPlayer: messages printed with the player's name, stats, permission level, and what a respawn keeps.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) { super(level, profile); this.server = server; }

    @Override public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public ServerStatsCounter getStats() { return stats; }
    public void setPermissionLevel(int level) { permissionLevel = level; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(server, this, getGameProfile().getName(), permissionLevel); }

    @Override public void displayClientMessage(Component message, boolean actionBar) { server.tell(getGameProfile().getName(), message.getString()); }

    @Override public void tick() {
        super.tick();
        foodData.tick();
        // Only Post is posted; NeoForge also posts PlayerTickEvent.Pre.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    // Death removes this player; the player list respawns a new one for the same profile.
    @Override protected void onDeath(DamageSource source) {
        removed = true;
        server.announce(getGameProfile().getName() + " died (" + source.getMsgId() + ")");
        server.getPlayerList().respawn(this);
    }

    // After a death NeoForge copies the "PlayerPersisted" part of the persistent data, after a relog all of it;
    // tags, modifiers, inventory and stats come along.
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        if (keepEverything) persistentData = old.persistentData.copy();
        else if (old.persistentData.contains("PlayerPersisted")) persistentData.put("PlayerPersisted", old.persistentData.getCompound("PlayerPersisted"));
        old.getTags().forEach(this::addTag);
        for (var attribute : java.util.List.of(Attributes.MAX_HEALTH, Attributes.MOVEMENT_SPEED, Attributes.ATTACK_SPEED))
            old.getAttribute(attribute).getModifiers().forEach(getAttribute(attribute)::addPermanentModifier);
        // Inventory always carries over; after a death Minecraft keeps it only with keepInventory.
        for (int slot = 0; slot < getInventory().getContainerSize(); slot++) getInventory().setItem(slot, old.getInventory().getItem(slot));
        getInventory().selected = old.getInventory().selected;
        stats.copyFrom(old.stats);
        permissionLevel = old.permissionLevel;
        setPos(old.getX(), old.getY(), old.getZ());
        setHealth(getMaxHealth());
    }
}
