// Stand-in for Minecraft's integrated server: one overworld, the player list, the commands, ticks and printed output.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Commands commands = new Commands();
    private final ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD);
    private final PlayerList playerList = new PlayerList(this);
    private final List<String> output = new ArrayList<>();
    private final Consumer<String> printer;
    private int tickCount;

    public MinecraftServer(Consumer<String> printer) { this.printer = printer; }

    public Commands getCommands() { return commands; }
    public PlayerList getPlayerList() { return playerList; }
    public ServerLevel overworld() { return overworld; }
    /**
     * Only the overworld exists, so the nether, the end and any other dimension give null.
     */
    public ServerLevel getLevel(ResourceKey<Level> key) { return key.equals(Level.OVERWORLD) ? overworld : null; }
    public int getTickCount() { return tickCount; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, "Server", 4); }

    /** A line printed to the console: what a player is told, or what happened in the world. */
    public void announce(String line) { output.add(line); printer.accept(line); }
    public void tell(String name, String message) { announce("[" + name + "] " + message); }
    public List<String> output() { return output; }

    public void tickServer() {
        tickCount++;
        overworld.tick();
        // Posts only ServerTickEvent.Post, while NeoForge also posts a Pre event before the tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
