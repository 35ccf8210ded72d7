/*
 * Restricts faction actions by class and skill rank. command intercepts any command text beginning
 * with "faction " and cancels it when the sender's class or rank does not qualify. placeFlag
 * applies the flag rule to placing faction_control:flag_block directly. Subcommands not listed
 * pass untouched, and each denial shows its reason to the player.
 */
package br.com.solviren.classes;

import com.mojang.brigadier.ParseResults;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class FactionRestrictions {
    @SubscribeEvent public void command(CommandEvent event){
        ParseResults<CommandSourceStack> parsed=event.getParseResults();
        // Matching uses the trimmed, lowercased text, so "Faction Create X" is checked too; a bare
        // "faction" lacks the trailing space and is ignored.
        String raw=parsed.getReader().getString().trim().toLowerCase();
        if(!raw.startsWith("faction ")) return;
        // Sources that are not a player throw here and are let through unchecked.
        ServerPlayer player; try { player=parsed.getContext().getSource().m_81375_(); } catch(Exception ignored){ return; }
        String cls=ClassData.getClassId(player);
        boolean captain=cls.equals("capitao"), lone=cls.equals("lobo_solitario");
        boolean deny=false; String reason="Esta acao pertence ao Capitao.";
        // Each branch sets both deny and the message. Create needs a capitao with fundacao ≥ 1 or
        // a lobo_solitario with registro ≥ 1; invite needs a capitao with fundacao ≥ 1; accept is
        // denied only to a lobo_solitario.
        if(raw.startsWith("faction create ")) { deny=!((captain&&ClassData.rank(player,"fundacao")>=1)||(lone&&ClassData.rank(player,"registro")>=1)); reason="Criar faccao exige Fundacao do Capitao ou Registro do Lobo Solitario."; }
        else if(raw.startsWith("faction invite ")) { deny=!captain||ClassData.rank(player,"fundacao")<1; reason=lone?"Faccoes do Lobo Solitario nao podem convidar jogadores.":"Somente o Capitao pode convidar jogadores."; }
        else if(raw.equals("faction accept")||raw.startsWith("faction accept ")) { deny=lone; reason="O Lobo Solitario nao pode entrar em outra faccao."; }
        else if(raw.equals("faction set flag")||raw.startsWith("faction set flag ")) { deny=!captain||ClassData.rank(player,"fundacao")<2; reason="Posicionar a bandeira exige Capitao com Fundacao 2."; }
        if(deny){event.setCanceled(true);player.m_5661_(Component.m_237113_(reason),true);}
    }
    @SubscribeEvent public void placeFlag(BlockEvent.EntityPlaceEvent event){
        if(!(event.getEntity() instanceof ServerPlayer player)) return;
        ResourceLocation id=BuiltInRegistries.f_256975_.m_7981_(event.getPlacedBlock().m_60734_());
        if(id==null||!id.toString().equals("faction_control:flag_block")) return;
        // Same requirement as "faction set flag", so placing the block directly follows the
        // command's rule.
        if(!ClassData.getClassId(player).equals("capitao")||ClassData.rank(player,"fundacao")<2){
            event.setCanceled(true);
            player.m_5661_(Component.m_237113_("Somente o Capitao com Fundacao 2 pode colocar a bandeira."),true);
        }
    }
}
