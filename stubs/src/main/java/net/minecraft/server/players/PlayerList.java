// Stand-in for Minecraft's PlayerList: who is online, and respawning a dead player as a new one.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }
    public ServerPlayer getPlayer(UUID id) { return players.stream().filter(p -> p.getUUID().equals(id)).findFirst().orElse(null); }
    public ServerPlayer getPlayerByName(String name) { return players.stream().filter(p -> p.getGameProfile().getName().equalsIgnoreCase(name)).findFirst().orElse(null); }
    public void add(ServerPlayer player) { players.add(player); player.serverLevel().entities().add(player); }
    public void remove(ServerPlayer player) { players.remove(player); player.serverLevel().entities().remove(player); }

    public ServerPlayer respawn(ServerPlayer old) {
        // Always respawns in the overworld at the death spot, not the respawn point, and posts no
        // NeoForge clone or respawn event.
        ServerPlayer fresh = new ServerPlayer(server, server.overworld(), old.getGameProfile());
        fresh.restoreFrom(old, false);
        players.set(players.indexOf(old), fresh);
        old.serverLevel().entities().remove(old);
        fresh.serverLevel().entities().add(fresh);
        return fresh;
    }
}
