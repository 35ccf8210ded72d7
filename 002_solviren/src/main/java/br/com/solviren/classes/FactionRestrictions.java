/*
 * Limits Faction Control's faction commands and flag block by the player's class and its unlocked
 * ranks. On login the create permission is pushed to Faction Control through reflection, and
 * commands starting with "faction " are checked before they run and cancelled with an action-bar
 * message when denied. Flag placement goes through the same check. A persistent boolean on each
 * player marks that they have a flag down, and an in-memory position-to-owner map lets breaking a
 * flag clear that mark on its placer, which canPlaceFlag then reads.
 */
package br.com.solviren.classes;

import com.mojang.brigadier.ParseResults;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class FactionRestrictions {
    /**
     * Key in the player's persistent data; placeFlag sets it true and breakFlag sets it false, so
     * a Fundacao-only player holds one flag at a time.
     */
    private static final String FLAG_PLACED = "solviren.classes.faction_flag_placed";
    // Who placed each flag, so that breaking it frees its owner's flag.
    private static final Map<BlockPos, UUID> flagOwners = new ConcurrentHashMap<>();

    @SubscribeEvent
    public void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) syncCanCreate(player);
    }

    /**
     * Creation is allowed for a capitao with lider_de_faccao rank 1 or more, or a lobo_solitario
     * with fundacao rank 1 or more; for example, a soldado always gets false.
     */
    public static void syncCanCreate(ServerPlayer player) {
        String cls = ClassData.getClassId(player);
        boolean allowed = (cls.equals("capitao") && ClassData.rank(player, "lider_de_faccao") >= 1)
                || (cls.equals("lobo_solitario") && ClassData.rank(player, "fundacao") >= 1);
        // Faction Control is optional, so its API is reached through reflection
        try {
            Class<?> data = Class.forName("com.factioncontrol.util.FactionPlayerData");
            // Passing null as the target calls the static method; if the class or method is
            // absent, only a debug line is logged and nothing is changed.
            data.getMethod("setCanCreateFaction", ServerPlayer.class, boolean.class).invoke(null, player, allowed);
        } catch (ReflectiveOperationException ignored) {
            SolviRenClasses.LOGGER.debug("Faction Control nao oferece sincronizacao de permissao de criacao.");
        }
    }

	@SubscribeEvent
	public void command(CommandEvent event) {
		ParseResults<CommandSourceStack> parsed = event.getParseResults();
		// Trimming and lowercasing make "  Faction Create X" match the prefixes below.
		String raw = parsed.getReader().getString().trim().toLowerCase();
		// The trailing space means a bare "faction" is never checked.
		if (!raw.startsWith("faction ")) return;
		ServerPlayer player;
		// Sources without a player, such as the console, throw here, and their commands pass
		// through unchecked.
		try { player = parsed.getContext().getSource().getPlayerOrException(); }
		catch (Exception ignored) { return; }
        String cls = ClassData.getClassId(player);
        boolean captain = cls.equals("capitao");
        boolean lone = cls.equals("lobo_solitario");
        boolean deny = false;
        String reason = "Esta acao pertence ao Capitao.";
        // This needs an argument after "create"; the accept and set flag branches also match the
        // bare form.
        if (raw.startsWith("faction create ")) {
            boolean captainUnlocked = captain && ClassData.rank(player, "lider_de_faccao") >= 1;
            boolean loneUnlocked = lone && ClassData.rank(player, "fundacao") >= 1;
            deny = !captainUnlocked && !loneUnlocked;
            reason = "Criar faccao exige Lider de Faccao do Capitao ou Fundacao Solo do Lobo Solitario.";
        } else if (raw.startsWith("faction invite ")) {
            boolean captainUnlocked = captain && ClassData.rank(player, "lider_de_faccao") >= 1;
            deny = !captainUnlocked;
            reason = "Somente o Capitao pode convidar jogadores.";
        } else if (raw.equals("faction accept") || raw.startsWith("faction accept ")) {
            deny = lone || captain;
            reason = "Capitao e Lobo Solitario nao podem aceitar convites de outras faccoes.";
        } else if (raw.equals("faction set flag") || raw.startsWith("faction set flag ")) {
            deny = !canPlaceFlag(player);
            reason = "Posicionar a bandeira exige Fundacao, Base Fortificada ou Fundacao Solo.";
        }
        if (deny) {
            // Cancelling stops the command; passing true shows the reason above the hotbar instead
            // of in chat.
            event.setCanceled(true);
            player.displayClientMessage(Component.literal(reason), true);
        }
    }

	@SubscribeEvent
	public void placeFlag(BlockEvent.EntityPlaceEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		ResourceLocation id = BuiltInRegistries.BLOCK.getKey(event.getPlacedBlock().getBlock());
        // Only the flag block is handled; every other block placement is left alone.
        if (id == null || !id.toString().equals("faction_control:flag_block")) return;
		if (!canPlaceFlag(player)) {
			event.setCanceled(true);
			player.displayClientMessage(Component.literal("A bandeira exige Fundacao, Base Fortificada ou Fundacao Solo."), true);
		} else {
			player.getPersistentData().putBoolean(FLAG_PLACED, true);
			// The position is recorded so breakFlag can find who to release even when someone else
			// breaks it.
			flagOwners.put(event.getPos(), player.getUUID());
		}
	}

	@SubscribeEvent
	public void breakFlag(BlockEvent.BreakEvent event) {
		if (!(event.getPlayer() instanceof ServerPlayer player)) return;
		ResourceLocation id = BuiltInRegistries.BLOCK.getKey(event.getState().getBlock());
		if (id != null && id.toString().equals("faction_control:flag_block")) {
			// Removing the entry keeps the map from growing; a position with no recorded owner
			// falls back to the breaker's own mark.
			UUID owner = flagOwners.remove(event.getPos());
			// getPlayer returns null for an offline owner, so their mark stays set.
			ServerPlayer placer = owner == null ? player : player.getServer().getPlayerList().getPlayer(owner);
			if (placer != null) placer.getPersistentData().putBoolean(FLAG_PLACED, false);
		}
	}

    /**
     * A lone wolf with fundacao is limited to one flag; a capitao with base_fortificada is never
     * limited, because && binds tighter than ||, while one with only fundacao is limited to one
     * flag.
     */
    private static boolean canPlaceFlag(ServerPlayer player) {
        String cls = ClassData.getClassId(player);
        if (cls.equals("lobo_solitario") && ClassData.rank(player, "fundacao") >= 1) {
            return !player.getPersistentData().getBoolean(FLAG_PLACED);
        }
        return cls.equals("capitao")
                && (ClassData.rank(player, "base_fortificada") >= 1
                || ClassData.rank(player, "fundacao") >= 1 && !player.getPersistentData().getBoolean(FLAG_PLACED));
    }
}
