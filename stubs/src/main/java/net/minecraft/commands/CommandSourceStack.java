// Stand-in for Minecraft's CommandSourceStack: who runs a command, with which permission, and where its replies go.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final String name;
    private final int permission;

    public CommandSourceStack(MinecraftServer server, Entity entity, String name, int permission) { this.server = server; this.entity = entity; this.name = name; this.permission = permission; }

    public MinecraftServer getServer() { return server; }
    public Entity getEntity() { return entity; }
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }
    public boolean hasPermission(int level) { return permission >= level; }
    /**
     * Here allowLogging is ignored; in Minecraft, true also sends the message to other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) { server.tell(name, message.get().getString()); }
    /**
     * Minecraft sends the failure as red text rather than adding a text prefix.
     */
    public void sendFailure(Component message) { server.tell(name, "(erro) " + message.getString()); }
}
