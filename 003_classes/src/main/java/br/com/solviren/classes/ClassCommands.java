/*
 * Registers the nerddeadclass command tree. Players can view their class data, choose a class once
 * and unlock skills. Admin subcommands at permission level 2 set, reset or add XP to another
 * player's class. Handlers that change the class write ClassData first, then call
 * ClassEvents.refresh and NetworkHandler.sync for that player.
 */
package br.com.solviren.classes;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.bus.api.SubscribeEvent;

public final class ClassCommands {
    @SubscribeEvent public void register(RegisterCommandsEvent e) {
        var root = Commands.literal("nerddeadclass");
        root.then(Commands.literal("info").executes(c -> { ServerPlayer p = c.getSource().getPlayerOrException(); c.getSource().sendSuccess(() -> Component.literal("Classe: "+ClassData.getClassId(p)+" | Nivel: "+ClassData.getLevel(p)+" | XP: "+ClassData.getXp(p)+" | Pontos: "+ClassData.getPoints(p)), false); return 1; }));
        // Returns 0 with no message when the id is unknown or mecanico, or when the player already
        // has a class, so choosing works only once until an admin reset.
        root.then(Commands.literal("choose").then(Commands.argument("class", StringArgumentType.word()).executes(c -> { ServerPlayer p = c.getSource().getPlayerOrException(); String id = StringArgumentType.getString(c, "class"); if (!ClassType.selectable(id) || !ClassData.getClassId(p).isBlank()) return 0; ClassData.setClass(p, id); ClassEvents.refresh(p); NetworkHandler.sync(p); return 1; })));
        // Spends a flat 1 point through ClassData.unlock, without calling refresh or sync
        // afterwards.
        root.then(Commands.literal("unlock").then(Commands.argument("skill", StringArgumentType.word()).executes(c -> ClassData.unlock(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "skill"), 1) ? 1 : 0)));
        // set drops the player's project unlocks before setClass restarts them at level 1 with 0
        // XP and 1 point; reset clears both and leaves no class.
        root.then(Commands.literal("admin").requires(s -> s.hasPermission(2))
            .then(Commands.literal("set").then(Commands.argument("player", EntityArgument.player()).then(Commands.argument("class", StringArgumentType.word()).executes(c -> { ServerPlayer p = EntityArgument.getPlayer(c, "player"); String id = StringArgumentType.getString(c, "class"); if (!ClassType.selectable(id)) return 0; ProjectUnlocks.removeAll(p); ClassData.setClass(p, id); ClassEvents.refresh(p); NetworkHandler.sync(p); return 1; }))))
            .then(Commands.literal("reset").then(Commands.argument("player", EntityArgument.player()).executes(c -> { ServerPlayer p = EntityArgument.getPlayer(c, "player"); ProjectUnlocks.removeAll(p); ClassData.reset(p); ClassEvents.refresh(p); NetworkHandler.sync(p); c.getSource().sendSuccess(() -> Component.literal("Classe e habilidades de "+p.getGameProfile().getName()+" resetadas."), true); return 1; })))
            .then(Commands.literal("addxp").then(Commands.argument("player", EntityArgument.player()).then(Commands.argument("amount", IntegerArgumentType.integer(1)).executes(c -> { ServerPlayer p = EntityArgument.getPlayer(c, "player"); int amount = IntegerArgumentType.getInteger(c, "amount"); if (!ClassData.addXp(p, amount)) { c.getSource().sendFailure(Component.literal("O jogador precisa possuir uma classe.")); return 0; } NetworkHandler.sync(p); c.getSource().sendSuccess(() -> Component.literal("Adicionados "+amount+" XP a "+p.getGameProfile().getName()+". Nivel: "+ClassData.getLevel(p)+" | XP: "+ClassData.getXp(p)+" | Pontos: "+ClassData.getPoints(p)), true); return 1; })))));
        e.getDispatcher().register(root);
    }
}
