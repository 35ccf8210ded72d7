package br.com.solviren.classes;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ClassCommands {
    @SubscribeEvent public void register(RegisterCommandsEvent e) {
        var root = Commands.m_82127_("nerddeadclass");
        root.then(Commands.m_82127_("info").executes(c -> { ServerPlayer p = c.getSource().m_81375_(); c.getSource().m_288197_(() -> Component.m_237113_("Classe: "+ClassData.getClassId(p)+" | Nivel: "+ClassData.getLevel(p)+" | XP: "+ClassData.getXp(p)+" | Pontos: "+ClassData.getPoints(p)), false); return 1; }));
        root.then(Commands.m_82127_("choose").then(Commands.m_82129_("class", StringArgumentType.word()).executes(c -> { ServerPlayer p = c.getSource().m_81375_(); String id = StringArgumentType.getString(c, "class"); if (!ClassType.selectable(id) || !ClassData.getClassId(p).isBlank()) return 0; ClassData.setClass(p, id); ClassEvents.refresh(p); NetworkHandler.sync(p); return 1; })));
        root.then(Commands.m_82127_("unlock").then(Commands.m_82129_("skill", StringArgumentType.word()).executes(c -> ClassData.unlock(c.getSource().m_81375_(), StringArgumentType.getString(c, "skill"), 1) ? 1 : 0)));
        root.then(Commands.m_82127_("admin").requires(s -> s.m_6761_(2))
            .then(Commands.m_82127_("set").then(Commands.m_82129_("player", EntityArgument.m_91466_()).then(Commands.m_82129_("class", StringArgumentType.word()).executes(c -> { ServerPlayer p = EntityArgument.m_91474_(c, "player"); String id = StringArgumentType.getString(c, "class"); if (!ClassType.selectable(id)) return 0; ProjectUnlocks.removeAll(p); ClassData.setClass(p, id); ClassEvents.refresh(p); NetworkHandler.sync(p); return 1; }))))
            .then(Commands.m_82127_("reset").then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(c -> { ServerPlayer p = EntityArgument.m_91474_(c, "player"); ProjectUnlocks.removeAll(p); ClassData.reset(p); ClassEvents.refresh(p); NetworkHandler.sync(p); c.getSource().m_288197_(() -> Component.m_237113_("Classe e habilidades de "+p.m_36316_().getName()+" resetadas."), true); return 1; })))
            .then(Commands.m_82127_("addxp").then(Commands.m_82129_("player", EntityArgument.m_91466_()).then(Commands.m_82129_("amount", IntegerArgumentType.integer(1)).executes(c -> { ServerPlayer p = EntityArgument.m_91474_(c, "player"); int amount = IntegerArgumentType.getInteger(c, "amount"); if (!ClassData.addXp(p, amount)) { c.getSource().m_81352_(Component.m_237113_("O jogador precisa possuir uma classe.")); return 0; } NetworkHandler.sync(p); c.getSource().m_288197_(() -> Component.m_237113_("Adicionados "+amount+" XP a "+p.m_36316_().getName()+". Nivel: "+ClassData.getLevel(p)+" | XP: "+ClassData.getXp(p)+" | Pontos: "+ClassData.getPoints(p)), true); return 1; })))));
        e.getDispatcher().register(root);
    }
}
