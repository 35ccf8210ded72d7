/*
 * Runs timed medical actions: using a medical item on oneself, or a medic treating, reviving or
 * drawing blood from another player, registers an Action keyed by the healer's UUID. Each server
 * tick checks every action and cancels it on death, a distance over 2.5 blocks, fresh damage or a
 * changed held item, otherwise shows progress. On completion the effect is applied, the item
 * consumed, treatment points awarded and a cooldown set. Points stored on the healer shorten
 * revive time and unlock blood collection, ClassData ranks shorten item treatments, one action per
 * healer runs at a time, and each player can be revived three times per life.
 */
package br.com.solviren.medico;

import br.com.solviren.classes.ClassData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import team.creative.playerrevive.server.PlayerReviveServer;

public final class TreatmentManager {
    /**
     * Active actions by healer UUID; entries keep live player references until completed or
     * cancelled in onServerTick.
     */
    private static final Map<UUID, Action> ACTIONS = new HashMap<>();
    /**
     * Cooldown in ticks per action kind after completion; kinds not listed have none, e.g.
     * morphine waits 4800 ticks.
     */
    private static final Map<String, Integer> COOLDOWNS = Map.of(
        "apocalypsenow:pain_killers", 1500, "apocalypsenow:morphine", 4800, "apocalypsenow:bloodbag", 4800,
        "apocalypsenow:medicalkit", 12000, "apocalypsenow:adrenaline_syringe", 6000, "blood_collection", 4800);
    private static final int INTERMEDIATE_POINTS = 15;
    private static final int ADVANCED_POINTS = 40;
    private static final int SPECIALIST_POINTS = 80;

    @SubscribeEvent
    public void onUseItem(PlayerInteractEvent.RightClickItem event) {
        // Ignores the client side and the off hand, so a click starts at most one self-treatment.
        if (event.getLevel().m_5776_() || event.getHand() != InteractionHand.MAIN_HAND || !(event.getEntity() instanceof ServerPlayer healer)) return;
        ItemStack held = event.getItemStack();
        String id = BuiltInRegistries.f_257033_.m_7981_(held.m_41720_()).toString();
        if (!isMedical(id)) return;
        // The item's normal use is cancelled; the effect is applied by complete once the timer
        // ends.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.CONSUME);
        // A copy of the held stack is stored so the server tick can detect a switched item.
        start(healer, healer, id, treatmentTicks(healer, id), held.m_41777_());
    }

    @SubscribeEvent
    public void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().m_5776_() || event.getHand() != InteractionHand.MAIN_HAND || !(event.getEntity() instanceof ServerPlayer healer) || !(event.getTarget() instanceof ServerPlayer target)) return;
        ItemStack held = healer.m_21205_();
        String id = BuiltInRegistries.f_257033_.m_7981_(held.m_41720_()).toString();
        // Downed targets only accept revives; any other treatment on them is ignored.
        boolean targetDowned = PlayerReviveServer.isBleeding(target);
        boolean medic = ClassResolver.isMedic(healer);
        if (targetDowned) {
            // Three completed revives on a target block further ones until onClone resets the
            // count after death.
            if (target.getPersistentData().m_128451_("solviren.medico.revives") >= 3) {
                healer.m_5661_(Component.m_237113_("Este jogador atingiu o limite de revives.").m_130940_(ChatFormatting.RED), true);
                event.setCanceled(true);
                return;
            }
            if (medic || id.equals("apocalypsenow:adrenaline_syringe")) {
                // Non-medics can revive with an adrenaline syringe in 120 ticks; medics need no
                // specific item and use medicReviveTicks.
                int ticks = medic ? medicReviveTicks(healer) : 120;
                start(healer, target, medic ? "revive_medic" : id, ticks, held.m_41777_());
                event.setCanceled(true);
            }
            return;
        }
        if (medic && id.equals("apocalypsenow:syringe")) {
            // Blood collection needs ADVANCED_POINTS (40) and refuses self or targets at 5 health
            // or less, since completion deals 4 damage.
            if (treatmentPoints(healer) < ADVANCED_POINTS) {
                healer.m_5661_(Component.m_237113_("Coleta de sangue exige especialização avançada.").m_130940_(ChatFormatting.RED), true);
                event.setCanceled(true);
                return;
            }
            if (healer == target || target.m_21223_() <= 5.0F) { healer.m_5661_(Component.m_237113_("Não é possível coletar sangue deste jogador agora.").m_130940_(ChatFormatting.RED), true); event.setCanceled(true); return; }
            start(healer, target, "blood_collection", 60, held.m_41777_()); event.setCanceled(true); return;
        }
        // Other medical items can be used on another player only by a medic; for anyone else the
        // event is left untouched.
        if (medic && isMedical(id)) { int ticks = treatmentTicks(healer, id); start(healer, target, id, ticks, held.m_41777_()); event.setCanceled(true); }
    }

    private static void start(ServerPlayer healer, ServerPlayer target, String kind, int ticks, ItemStack held) {
        // The busy and cooldown checks run before registering, so a refused start leaves no entry.
        if (ACTIONS.containsKey(healer.m_20148_())) { healer.m_5661_(Component.m_237113_("Você já está realizando um tratamento.").m_130940_(ChatFormatting.RED), true); return; }
        if (isOnCooldown(healer, kind)) { healer.m_5661_(Component.m_237113_("Tratamento em recarga.").m_130940_(ChatFormatting.RED), true); return; }
        // The stamp copies last_damage now; any later damage changes that value and cancels the
        // action.
        ACTIONS.put(healer.m_20148_(), new Action(healer, target, kind, held, ticks, healer.m_9236_().m_46467_(), healer.getPersistentData().m_128454_("solviren.medico.last_damage")));
        healer.m_6672_(InteractionHand.MAIN_HAND);
        healer.m_5661_(Component.m_237113_("Tratamento iniciado: mantenha o item na mão.").m_130940_(ChatFormatting.AQUA), true);
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIONS.isEmpty()) return;
        var iterator = ACTIONS.values().iterator();
        while (iterator.hasNext()) {
            Action action = iterator.next();
            ServerPlayer healer = action.healer;
            ServerPlayer target = action.target;
            long now = healer.m_9236_().m_46467_();
            // taking damage, moving away or switching the held item interrupts the treatment
            boolean valid = healer.m_6084_() && target.m_6084_() && healer.m_20280_(target) <= 6.25D
                && healer.getPersistentData().m_128454_("solviren.medico.last_damage") == action.damageStamp
                && (action.kind.equals("revive_medic") || ItemStack.m_150942_(healer.m_21205_(), action.held));
            // Entries are dropped through the iterator, the only way to remove them during this
            // loop.
            if (!valid) { healer.m_5661_(Component.m_237113_("Tratamento cancelado.").m_130940_(ChatFormatting.RED), true); iterator.remove(); continue; }
            long elapsed = now - action.startedAt;
            // Progress is shown every 10 ticks and capped at 99%, e.g. 30 of 60 ticks shows 50%.
            if (elapsed < action.duration && elapsed % 10L == 0L) {
                int percent = Math.min(99, Math.round(elapsed * 100.0F / action.duration));
                healer.m_5661_(Component.m_237113_("Tratando... " + percent + "%").m_130940_(ChatFormatting.AQUA), true);
            }
            // Completes once elapsed time reaches the duration, then ends the healer's item use
            // and drops the action.
            if (now - action.startedAt >= action.duration) { complete(action); healer.m_5810_(); iterator.remove(); }
        }
    }

    /**
     * Three outcomes by kind: blood collection hurts the target by 4 and gives the healer a blood
     * syringe, dropped if the inventory has no room, for 2 points; revives restore the target to a
     * quarter of max health, at least 1, and count one revive; any other kind applies the medicine
     * for 1 point. The cooldown is set after every outcome.
     */
    private static void complete(Action action) {
        ServerPlayer healer = action.healer;
        ServerPlayer target = action.target;
        if (action.kind.equals("blood_collection")) {
            target.m_6469_(target.m_269291_().m_269264_(), 4.0F);
            consumeOne(healer);
            ItemStack blood = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("apocalypsenow:bloodsyringe")));
            if (!healer.m_150109_().m_36054_(blood)) healer.m_36176_(blood, false);
            addTreatmentPoint(healer, 2);
        } else if (action.kind.startsWith("revive_") || action.kind.equals("apocalypsenow:adrenaline_syringe")) {
            PlayerReviveServer.revive(target); target.m_21153_(Math.max(1.0F, target.m_21233_() * 0.25F));
            target.getPersistentData().m_128405_("solviren.medico.revives", target.getPersistentData().m_128451_("solviren.medico.revives") + 1);
            // Medic revives cost no item and give 3 points; syringe revives consume the held
            // syringe and give none.
            if (!action.kind.equals("revive_medic")) consumeOne(healer); else addTreatmentPoint(healer, 3);
        } else { applyMedicine(target, action.kind); consumeOne(healer); addTreatmentPoint(healer, 1); }
        setCooldown(healer, action.kind);
        healer.m_5661_(Component.m_237113_("Tratamento concluído.").m_130940_(ChatFormatting.GREEN), true);
    }

    /**
     * Both antibiotic kinds call the advanced cure, so each sets guard 2 and strips every
     * infection; the bloodbag heals 40% of max health, and the medical kit stops bleeding, removes
     * the listed effects and heals 50%.
     */
    private static void applyMedicine(ServerPlayer target, String id) {
        switch (id) {
            case "apocalypsenow:bandage" -> MedicalEvents.reduceBleeding(target);
            case "apocalypsenow:homemadeantibiotics" -> MedicalEvents.cureInfectionChain(target, true);
            case "apocalypsenow:antibiotics" -> MedicalEvents.cureInfectionChain(target, true);
            case "apocalypsenow:pain_killers", "apocalypsenow:morphine" -> remove(target, "apocalypsenow:pain", "apocalypsenow:pospain");
            case "apocalypsenow:bloodbag" -> target.m_5634_(target.m_21233_() * 0.40F);
            case "apocalypsenow:splint" -> remove(target, "apocalypsenow:brokenleg", "apocalypsenow:posbrokenleg");
            case "apocalypsenow:medicalkit" -> { MedicalEvents.setBleeding(target, 0); remove(target, "apocalypsenow:infection", "apocalypsenow:posinfectioneffect", "apocalypsenow:bite", "apocalypsenow:scratch", "apocalypsenow:pain", "apocalypsenow:pospain", "apocalypsenow:brokenleg", "apocalypsenow:posbrokenleg"); target.m_5634_(target.m_21233_() * 0.50F); }
            default -> {}
        }
    }

    private static void remove(ServerPlayer player, String... ids) { for (String id : ids) player.m_21195_(BuiltInRegistries.f_256974_.m_7745_(new ResourceLocation(id))); }
    private static boolean isMedical(String id) { return id.equals("apocalypsenow:bandage") || id.equals("apocalypsenow:homemadeantibiotics") || id.equals("apocalypsenow:antibiotics") || id.equals("apocalypsenow:pain_killers") || id.equals("apocalypsenow:morphine") || id.equals("apocalypsenow:bloodbag") || id.equals("apocalypsenow:medicalkit") || id.equals("apocalypsenow:splint"); }
    /**
     * Revive time by points: 100 ticks below 15, 80 from 15, 70 from 40, 60 from 80.
     */
    private static int medicReviveTicks(ServerPlayer player) { int points = treatmentPoints(player); return points >= SPECIALIST_POINTS ? 60 : points >= ADVANCED_POINTS ? 70 : points >= INTERMEDIATE_POINTS ? 80 : 100; }
    /**
     * Bandages use the bandagem_militar rank and other items socorrista, each rank 10% faster,
     * plus 15% at farmacologia rank 3 or more, capped at 45% and floored at 20 or 40 ticks; e.g.
     * socorrista 2 with farmacologia 3 on antibiotics cuts 60 by 35% to 39, raised to the floor of
     * 40.
     */
    private static int treatmentTicks(ServerPlayer player, String id) { int base = id.equals("apocalypsenow:bandage") ? 40 : 60; int ranks = id.equals("apocalypsenow:bandage") ? ClassData.rank(player, "bandagem_militar") * 10 : ClassData.rank(player, "socorrista") * 10; if (ClassData.rank(player, "farmacologia") >= 3) ranks += 15; return Math.max(id.equals("apocalypsenow:bandage") ? 20 : 40, Math.round(base * (1.0F - Math.min(45, ranks) / 100.0F))); }
    private static int treatmentPoints(ServerPlayer player) { return player.getPersistentData().m_128451_("solviren.medico.treatments"); }
    private static void addTreatmentPoint(ServerPlayer player, int amount) { player.getPersistentData().m_128405_("solviren.medico.treatments", player.getPersistentData().m_128451_("solviren.medico.treatments") + amount); }
    /**
     * Takes one from the main-hand stack unless the ability flag checked here is set.
     */
    private static void consumeOne(ServerPlayer player) { if (!player.m_150110_().f_35937_) player.m_21205_().m_41774_(1); }
    /**
     * Only kinds in COOLDOWNS can be on cooldown; the stored value is the game time when the
     * cooldown ends.
     */
    private static boolean isOnCooldown(ServerPlayer player, String kind) { int cooldown = COOLDOWNS.getOrDefault(kind, 0); return cooldown > 0 && player.m_9236_().m_46467_() < player.getPersistentData().m_128454_("solviren.medico.cooldown." + kind); }
    private static void setCooldown(ServerPlayer player, String kind) { int cooldown = COOLDOWNS.getOrDefault(kind, 0); if (cooldown > 0) player.getPersistentData().m_128356_("solviren.medico.cooldown." + kind, player.m_9236_().m_46467_() + cooldown); }
    /**
     * Only a clone caused by death resets the revive count; other clones keep it.
     */
    @SubscribeEvent public void onClone(PlayerEvent.Clone event) { if (event.isWasDeath()) event.getEntity().getPersistentData().m_128405_("solviren.medico.revives", 0); }
    /**
     * Snapshot of one treatment; the held copy, duration, start time and damage stamp are all
     * compared in onServerTick.
     */
    private record Action(ServerPlayer healer, ServerPlayer target, String kind, ItemStack held, int duration, long startedAt, long damageStamp) {}
}
