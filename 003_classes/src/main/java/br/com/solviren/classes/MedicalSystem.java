/*
 * Tracks per-player medical conditions: a bleeding level, fracture, infection and an adrenaline
 * timer, each kept as a tick counter in one compound under the player's persistent data. It also
 * runs timed treatments started by using medical items. Damage and fall events roll chances to add
 * conditions, and the player tick counts the timers down once a second. The server tick advances
 * or cancels treatments held in the actions map, which is keyed by healer. When a treatment's
 * duration passes, complete applies the item's effect and consumes one item. Clients are resynced
 * through NetworkHandler when a four-number state string changes, and static entry points reach
 * the instance through INSTANCE, set by the constructor.
 */
package br.com.solviren.classes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class MedicalSystem {
    /**
     * Set by the most recently constructed instance; static methods skip any instance-map work
     * while it is still null.
     */
    private static MedicalSystem INSTANCE;
    /**
     * Key of the compound holding all counters; removing it resets every condition at once, since
     * a missing compound reads as empty and each missing int reads as 0.
     */
    private static final String DATA = "SolviRenMedical";
    /**
     * At most one in-progress treatment per healer UUID; start refuses a second one while an entry
     * exists.
     */
    private final Map<UUID, Action> actions = new HashMap<>();
    private final Set<UUID> connectedPlayers = new HashSet<>();
    /**
     * False means the healer released the channel; serverTick treats a missing entry as held.
     */
    private final Map<UUID, Boolean> channelHeld = new HashMap<>();
    /**
     * Last state string compared by syncMedicalIfChanged, so a sync is only sent when the string
     * differs.
     */
    private final Map<UUID, String> lastMedicalState = new HashMap<>();
    /**
     * Number of running treatments on each target by healers with an alivio_sintomas rank; a
     * positive count suppresses bleeding damage, and counting lets overlapping treatments from
     * several healers coexist.
     */
    private final Map<UUID, Integer> protectedTargets = new HashMap<>();
    /**
     * Baseline of the item-used statistic and the last consumable id seen in the main hand, used
     * together to detect a consumable use.
     */
    private final Map<UUID, Integer> lastLesRaisinsUses = new HashMap<>();
    private final Map<UUID, String> lastLesRaisinsId = new HashMap<>();

    public MedicalSystem() {
        INSTANCE = this;
    }

    /**
     * On release this removes the healer's action, drops its protection count, and tells the
     * client the channel closed; held=true only records the flag.
     */
    public static void setChannelHolding(ServerPlayer player, boolean held) {
        if (INSTANCE == null) {
            return;
        }
        INSTANCE.channelHeld.put(player.getUUID(), held);
        if (!held) {
            Action action = INSTANCE.actions.remove(player.getUUID());
            if (action != null) {
                INSTANCE.unregisterProtection(action);
                player.displayClientMessage(Component.literal("Tratamento cancelado."), true);
                NetworkHandler.syncChannel(player, false, action.duration, 0);
            }
        }
    }

    @SubscribeEvent
    public void login(PlayerEvent.PlayerLoggedInEvent event) {
        // Seeding the state string matches it to the full sync just sent, and seeding the use
        // count keeps uses made before login from being treated as new ones.
        if (event.getEntity() instanceof ServerPlayer player) {
            connectedPlayers.add(player.getUUID());
            NetworkHandler.syncMedical(player);
            lastMedicalState.put(player.getUUID(), medicalState(player));
            lastLesRaisinsUses.put(player.getUUID(), lesRaisinsUseCount(player));
        }
    }

    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            UUID id = player.getUUID();
            connectedPlayers.remove(id);
            channelHeld.remove(id);
            lastMedicalState.remove(id);
            lastLesRaisinsUses.remove(id);
            lastLesRaisinsId.remove(id);
            // Every action where the leaving player is healer or target is cancelled; only a
            // healer who stays online gets the message and channel sync.
            Iterator<Action> it = actions.values().iterator();
            while (it.hasNext()) {
                Action action = it.next();
                if (action.healer.getUUID().equals(id) || action.target.getUUID().equals(id)) {
                    if (!action.healer.getUUID().equals(id)) {
                        action.healer.displayClientMessage(
                                Component.literal("Tratamento cancelado."), true
                        );
                        NetworkHandler.syncChannel(action.healer, false, action.duration, 0);
                    }
                    unregisterProtection(action);
                    it.remove();
                }
            }
            // Clears any protection count left for the leaving player as a target.
            protectedTargets.remove(id);
        }
    }

    @SubscribeEvent
    public void damage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }
        DamageSource source = event.getSource();
        // Infection needs a zombified source, a roll under the configured chance, no current
        // infection, and not a medico with nao_infectavel rank; infect repeats the immunity check
        // itself.
        if (isZombified(source)
                && Math.random() < MedicalConfig.VALUES.chances.zombieInfectionChance
                && !infected(victim)
                && (!ClassData.getClassId(victim).equals("medico")
                || ClassData.rank(victim, "nao_infectavel") <= 0)) {
            infect(victim);
        }
        // The roll uses the increase chance when already bleeding and the initial chance
        // otherwise; reset=true restarts the timer whenever the level actually rises.
        if (isBleedingSource(source) && Math.random() < (bleeding(victim) > 0
                ? MedicalConfig.VALUES.chances.bleedingIncreaseChance
                : MedicalConfig.VALUES.chances.bleedingInitialChance)) {
            addBleeding(victim, 1, true);
        }
        if (source.is(DamageTypeTags.IS_EXPLOSION)) {
            // Explosion fracture rolls use the damage as modified so far, before the medico
            // reduction below.
            applyFractureChance(victim, event.getNewDamage());
        }
        // Only hits whose direct entity is the medico player itself are reduced; a projectile,
        // whose direct entity differs, keeps full damage. Example: 10 becomes 8.
        if (source.getEntity() instanceof ServerPlayer attacker
                && ClassData.getClassId(attacker).equals("medico")
                && source.getDirectEntity() == attacker) {
            event.setNewDamage(event.getNewDamage() * 0.8F);
        }
    }

    @SubscribeEvent
    public void fall(LivingFallEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && event.getDamageMultiplier() > 0.0F) {
            // Estimated fall damage is the distance past 3 blocks times the multiplier: falling 9
            // blocks at multiplier 1 gives 6, which clears the 4.0 floor in applyFractureChance,
            // while 6 blocks gives 3 and no roll.
            applyFractureChance(
                    player,
                    Math.max(0.0F, event.getDistance() - 3.0F) * event.getDamageMultiplier()
            );
        }
    }

    @SubscribeEvent
    public void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Death wipes every condition; the sync then pushes the empty state if it differs from
            // the last one sent.
            player.getPersistentData().remove(DATA);
            syncMedicalIfChanged(player);
        }
    }

    @SubscribeEvent
    public void tick(PlayerTickEvent.Post event) {
        // Runs once every 20 ticks, only for players seen at login with some nonzero counter;
        // tickState subtracts 20 per call to match this cadence.
        if (event.getEntity().level().isClientSide()
                || !(event.getEntity() instanceof ServerPlayer player)
                || !connectedPlayers.contains(player.getUUID())
                || player.tickCount % 20 != 0
                || !hasActiveMedicalState(player)) {
            return;
        }
        tickState(player);
        tickAutoSkills(player);
        // A fracture without active relief stops sprinting each second.
        if (fractured(player) && data(player).getInt("fracture_relief_remaining_ticks") <= 0) {
            player.setSprinting(false);
        }
        syncMedicalIfChanged(player);
    }

    @SubscribeEvent
    public void rightClick(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().isClientSide()
                || event.getHand() != InteractionHand.MAIN_HAND
                || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Any item in the solviren_classes namespace counts as medical, and the event is cancelled
        // so the item's normal use does not run alongside the treatment.
        if (medicalId(event.getItemStack()) != null) {
            event.setCanceled(true);
            start(player, player, event.getItemStack());
        }
    }

    @SubscribeEvent
    public void ally(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()
                || event.getHand() != InteractionHand.MAIN_HAND
                || !(event.getEntity() instanceof ServerPlayer healer)
                || !(event.getTarget() instanceof ServerPlayer target)
                || medicalId(healer.getMainHandItem()) == null) {
            return;
        }
        // Cancelled even when the healer may not treat others, so the entity interaction never
        // goes through while a medical item is held.
        event.setCanceled(true);
        // Treating another player requires both the medico class and a socorrista rank above zero.
        if (ClassData.rank(healer, "socorrista") > 0
                && ClassData.getClassId(healer).equals("medico")) {
            start(healer, target, healer.getMainHandItem());
        } else {
            healer.displayClientMessage(
                    Component.literal("Você ainda não sabe tratar aliados."), true
            );
        }
    }

    @SubscribeEvent
    public void lesRaisinsConsumableTick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()
                || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        String heldId = lesRaisinsConsumableId(player.getMainHandItem());
        if (heldId != null) {
            lastLesRaisinsId.put(player.getUUID(), heldId);
        }
        int uses = lesRaisinsUseCount(player);
        // With no baseline yet, the current count serves as the previous one, so a first reading
        // never triggers a treatment.
        int previous = lastLesRaisinsUses.getOrDefault(player.getUUID(), uses);
        lastLesRaisinsUses.put(player.getUUID(), uses);
        // Only a rise triggers treatment, and one rise applies a single treatment even if the
        // count jumped by more than one.
        if (uses <= previous) {
            return;
        }
        String id = lastLesRaisinsId.get(player.getUUID());
        if (id != null) {
            applyLesRaisinsTreatment(player, id);
        }
    }

    private void applyLesRaisinsTreatment(ServerPlayer player, String id) {
        // Each branch clears its conditions unconditionally, but yields true only if one was
        // present, so the message appears only when something was actually treated.
        boolean result = switch (id) {
            case "ai2", "carfak" -> {
                boolean active = bleeding(player) > 0;
                setBleeding(player, 0);
                yield active;
            }
            case "amoxycillin" -> {
                boolean active = infected(player);
                clearInfected(player);
                yield active;
            }
            case "cms", "surv12" -> {
                boolean active = bleeding(player) > 0 || fractured(player);
                setBleeding(player, 0);
                clearFracture(player);
                yield active;
            }
            case "ibuprofen", "goldenstar" -> {
                boolean active = fractured(player);
                // Relief only pauses the fracture countdown; the fracture itself stays.
                if (active) {
                    relieveFracture(player);
                }
                yield active;
            }
            default -> false;
        };
        if (result) {
            syncMedicalIfChanged(player);
            player.displayClientMessage(
                    Component.literal("O consumível tratou suas condições médicas."), true
            );
        }
    }

    @SubscribeEvent
    public void serverTick(ServerTickEvent.Post event) {
        Iterator<Action> it = actions.values().iterator();
        while (it.hasNext()) {
            Action action = it.next();
            // Cancels when the channel was released, either player died, they drifted out of
            // range, or the healer's main hand no longer holds the same item type; stack size is
            // ignored.
            if (!channelHeld.getOrDefault(action.healer.getUUID(), true)
                    || !action.healer.isAlive()
                    || !action.target.isAlive()
                    || !withinTreatmentDistance(action.healer, action.target)
                    || !sameItem(action.healer.getMainHandItem(), action.item)) {
                unregisterProtection(action);
                it.remove();
                action.healer.displayClientMessage(Component.literal("Tratamento cancelado."), true);
                NetworkHandler.syncChannel(action.healer, false, action.duration, 0);
                continue;
            }
            // While the healer has alivio_sintomas, the target loses these four effects on every
            // server tick of the treatment.
            if (ClassData.rank(action.healer, "alivio_sintomas") > 0) {
                action.target.removeEffect(MobEffects.POISON);
                action.target.removeEffect(MobEffects.WITHER);
                action.target.removeEffect(MobEffects.WEAKNESS);
                action.target.removeEffect(MobEffects.HUNGER);
            }
            // Completes once elapsed game time reaches the duration: a 5-second treatment has
            // duration 100 and finishes on the first tick where now minus started is at least 100.
            if (action.healer.level().getGameTime() - action.started >= action.duration) {
                complete(action);
                unregisterProtection(action);
                it.remove();
                NetworkHandler.syncChannel(action.healer, false, action.duration, 0);
            }
        }
    }

    private void start(ServerPlayer healer, ServerPlayer target, ItemStack stack) {
        String id = medicalId(stack);
        // Refuses a non-medical stack, a healer already channeling, an out-of-range target, or
        // adrenaline on a target whose adrenaline timer is still running.
        if (id == null
                || actions.containsKey(healer.getUUID())
                || !(target.equals(healer) || withinTreatmentDistance(healer, target))
                || (id.equals("adrenalina") && adrenalineActive(target))) {
            return;
        }
        // Ids without their own case use the adrenaline duration.
        int seconds = switch (id) {
            case "pedaco_de_pano" -> MedicalConfig.VALUES.treatments.pieceSeconds;
            case "bandagem" -> MedicalConfig.VALUES.treatments.bandageSeconds;
            case "antibiotico" -> MedicalConfig.VALUES.treatments.antibioticSeconds;
            case "torniquete" -> MedicalConfig.VALUES.treatments.tourniquetSeconds;
            case "kit_medico" -> MedicalConfig.VALUES.treatments.medkitSeconds;
            case "adrenalina" -> MedicalConfig.VALUES.treatments.adrenalineSeconds;
            default -> MedicalConfig.VALUES.treatments.adrenalineSeconds;
        };
        // With socorrista rank 3 or more, treating someone else is one second shorter, never below
        // 1: 4 becomes 3, 1 stays 1.
        if (!target.equals(healer) && healer.level().getGameTime() > 0) {
            int rank = ClassData.rank(healer, "socorrista");
            seconds = Math.max(1, seconds - (rank >= 3 ? 1 : 0));
        }
        // Marks the channel held so a stale false from an earlier release does not cancel the new
        // action on the next server tick.
        channelHeld.put(healer.getUUID(), true);
        // A copy of the stack is stored, so later changes to the hand stack do not alter the
        // recorded item; serverTick compares item types against it.
        Action action = new Action(
                healer,
                target,
                stack.copy(),
                seconds * 20,
                healer.level().getGameTime()
        );
        actions.put(healer.getUUID(), action);
        registerProtection(action);
        // Opens the client channel with the total and remaining time both at the full duration in
        // ticks.
        NetworkHandler.syncChannel(healer, true, seconds * 20, seconds * 20);
        healer.displayClientMessage(
                Component.literal(target.equals(healer)
                        ? "Você iniciou seu próprio tratamento. Segure o botão direito até concluir."
                        : "Tratamento em " + target.getGameProfile().getName()
                        + " iniciado. Segure o botão direito até concluir."
                ),
                true
        );
    }

    private void complete(Action action) {
        String id = medicalId(action.item);
        if (id == null) {
            return;
        }
        switch (id) {
            // Lowers bleeding by one level and leaves its timer unchanged; level 1 drops to 0 and
            // addBleeding zeroes nothing else.
            case "pedaco_de_pano" -> addBleeding(action.target, -1, false);
            case "bandagem" -> setBleeding(action.target, 0);
            case "antibiotico" -> clearInfected(action.target);
            case "torniquete" -> clearFracture(action.target);
            case "kit_medico" -> {
                setBleeding(action.target, 0);
                clearFracture(action.target);
                // The medkit also restores health up to the target's maximum.
                action.target.heal(action.target.getMaxHealth());
            }
            case "adrenalina" -> {
                if (fractured(action.target)) {
                    relieveFracture(action.target);
                }
                // The adrenaline timer and speed effect run for the same number of ticks; while
                // the timer is positive, start refuses another adrenaline on this target.
                CompoundTag d = data(action.target);
                d.putInt(
                        "adrenaline_speed_remaining_ticks",
                        MedicalConfig.VALUES.times.adrenalineReliefSeconds * 20
                );
                action.target.getPersistentData().put(DATA, d);
                action.target.addEffect(new MobEffectInstance(
                        MobEffects.MOVEMENT_SPEED,
                        MedicalConfig.VALUES.times.adrenalineReliefSeconds * 20,
                        0
                ));
            }
        }
        syncMedicalIfChanged(action.target);
        // The item is taken from the healer's current main hand, not from the copy, and
        // creative-mode healers keep it.
        if (!action.healer.getAbilities().instabuild) {
            action.healer.getMainHandItem().shrink(1);
        }
        action.healer.displayClientMessage(Component.literal("Tratamento concluído."), true);
    }

    private void tickState(ServerPlayer player) {
        CompoundTag data = data(player);
        int bleedingLevel = data.getInt("bleeding_level");
        if (bleedingLevel > 0) {
            // Subtracting 20 matches the once-per-second call from tick.
            int rem = data.getInt("bleeding_remaining_ticks") - 20;
            if (rem <= 0) {
                // At expiry, bleeding below level 3 may escalate with a fresh timer; otherwise it
                // ends with an infection roll that uses the heavy chance at level 3.
                if (bleedingLevel < 3
                        && Math.random() < MedicalConfig.VALUES.chances.bleedingUpgradeChance) {
                    data.putInt("bleeding_level", bleedingLevel + 1);
                    data.putInt(
                            "bleeding_remaining_ticks",
                            MedicalConfig.VALUES.times.bleedingDurationSeconds * 20
                    );
                } else {
                    double chance = bleedingLevel == 3
                            ? MedicalConfig.VALUES.chances.heavyBleedingInfectionChance
                            : MedicalConfig.VALUES.chances.bleedingInfectionChance;
                    if (Math.random() < chance && !infected(player)) {
                        infect(player);
                    }
                    data.putInt("bleeding_level", 0);
                    data.putInt("bleeding_remaining_ticks", 0);
                }
            } else {
                data.putInt("bleeding_remaining_ticks", rem);
                int interval = bleedingLevel == 1
                        ? MedicalConfig.VALUES.times.bleedingLightIntervalSeconds
                        : bleedingLevel == 2
                        ? MedicalConfig.VALUES.times.bleedingMediumIntervalSeconds
                        : MedicalConfig.VALUES.times.bleedingHeavyIntervalSeconds;
                // Damage lands when the remaining ticks are a multiple of the interval: with a
                // 5-second interval (100 ticks) and 600 remaining, hits fall at 500, 400 and so
                // on, unless a protecting treatment is active.
                if (rem % (interval * 20) == 0 && !protectedByTreatment(player)) {
                    player.hurt(player.damageSources().generic(), 1.0F);
                }
            }
        }
        int fracture = data.getInt("fracture_remaining_ticks");
        // While relief runs the fracture counter is frozen; when relief ends the fracture resumes
        // at no less than the full configured duration, so relief delays healing rather than
        // shortening it.
        if (data.getInt("fracture_relief_remaining_ticks") > 0) {
            int relief = data.getInt("fracture_relief_remaining_ticks") - 20;
            if (relief <= 0) {
                data.putInt("fracture_relief_remaining_ticks", 0);
                data.putInt(
                        "fracture_remaining_ticks",
                        Math.max(fracture, MedicalConfig.VALUES.times.fractureDurationSeconds * 20)
                );
            } else {
                data.putInt("fracture_relief_remaining_ticks", relief);
            }
        } else if (fracture > 0) {
            data.putInt("fracture_remaining_ticks", Math.max(0, fracture - 20));
        }
        // Reaching zero kills the player outright; until then warnings are checked and a 40-tick
        // weakness is reapplied, outlasting the 20-tick gap so the effect stays continuous.
        int inf = data.getInt("infected_remaining_ticks");
        if (inf > 0) {
            int next = Math.max(0, inf - 20);
            data.putInt("infected_remaining_ticks", next);
            if (next == 0) {
                player.hurt(player.damageSources().genericKill(), Float.MAX_VALUE);
            } else {
                // The break limits this to one warning message per second even if several
                // thresholds are crossed together.
                for (int warning : MedicalConfig.VALUES.times.infectedWarningSeconds) {
                    if (warningCrossed(inf, next, warning)) {
                        player.displayClientMessage(
                                Component.literal(warningMessage(warning)), true
                        );
                        break;
                    }
                }
                player.addEffect(
                        new MobEffectInstance(MobEffects.WEAKNESS, 40, 0, false, false, true)
                );
            }
        }
        int adrenaline = data.getInt("adrenaline_speed_remaining_ticks");
        if (adrenaline > 0) {
            data.putInt("adrenaline_speed_remaining_ticks", Math.max(0, adrenaline - 20));
        }
        // Writes the compound back so every counter change above is stored in persistent data.
        player.getPersistentData().put(DATA, data);
    }

    /**
     * Each second a medico gets a 15% chance per rank to drop one bleeding level and, separately,
     * the same chance per rank to clear a fracture: rank 2 gives 30%, and rank 7 or higher always
     * succeeds.
     */
    private void tickAutoSkills(ServerPlayer player) {
        if (ClassData.getClassId(player).equals("medico")
                && bleeding(player) > 0
                && Math.random() < 0.15 * ClassData.rank(player, "primeiros_socorros")) {
            setBleeding(player, Math.max(0, bleeding(player) - 1));
        }
        if (ClassData.getClassId(player).equals("medico")
                && fractured(player)
                && Math.random() < 0.15 * ClassData.rank(player, "especialista_campo")) {
            clearFracture(player);
        }
    }

    private boolean protectedByTreatment(ServerPlayer player) {
        return protectedTargets.getOrDefault(player.getUUID(), 0) > 0;
    }

    /**
     * Compares squared distances against the squared limit; a player is always in range of
     * themself.
     */
    private static boolean withinTreatmentDistance(ServerPlayer healer, ServerPlayer target) {
        double distance = MedicalConfig.VALUES.treatments.allyMaxDistance;
        return healer.equals(target) || healer.distanceToSqr(target) <= distance * distance;
    }

    private void registerProtection(Action action) {
        if (ClassData.rank(action.healer, "alivio_sintomas") > 0) {
            // Paired with unregisterProtection, which checks the same rank before decrementing.
            protectedTargets.merge(action.target.getUUID(), 1, Integer::sum);
        }
    }

    private void unregisterProtection(Action action) {
        if (ClassData.rank(action.healer, "alivio_sintomas") > 0) {
            // Returning null removes the key, so a count of 1 disappears instead of staying at 0.
            protectedTargets.computeIfPresent(
                    action.target.getUUID(), (id, count) -> count > 1 ? count - 1 : null
            );
        }
    }

    /**
     * Covers the relief and adrenaline timers too, which medicalState leaves out, so those still
     * get ticked down.
     */
    private boolean hasActiveMedicalState(ServerPlayer player) {
        CompoundTag data = data(player);
        return data.getInt("bleeding_level") > 0
                || data.getInt("bleeding_remaining_ticks") > 0
                || data.getInt("fracture_remaining_ticks") > 0
                || data.getInt("fracture_relief_remaining_ticks") > 0
                || data.getInt("infected_remaining_ticks") > 0
                || data.getInt("adrenaline_speed_remaining_ticks") > 0;
    }

    /**
     * Map.put returns the previous string, which is null on the first call and therefore always
     * syncs; changes only to relief or adrenaline timers never trigger a sync.
     */
    private void syncMedicalIfChanged(ServerPlayer player) {
        String state = medicalState(player);
        if (!state.equals(lastMedicalState.put(player.getUUID(), state))) {
            NetworkHandler.syncMedical(player);
        }
    }

    /**
     * Example: level 2, 340 bleeding ticks, no fracture, no infection gives "2:340:0:0".
     */
    private static String medicalState(ServerPlayer player) {
        CompoundTag data = data(player);
        return data.getInt("bleeding_level") + ":"
                + data.getInt("bleeding_remaining_ticks") + ":"
                + data.getInt("fracture_remaining_ticks") + ":"
                + data.getInt("infected_remaining_ticks");
    }

    /**
     * True only on the call that crosses the threshold: for 60 seconds (1200 ticks), going from
     * 1220 to 1200 fires, and the next step from 1200 to 1180 does not; seconds below 1 count as
     * 1.
     */
    private static boolean warningCrossed(int oldTicks, int newTicks, int seconds) {
        int threshold = Math.max(1, seconds) * 20;
        return oldTicks > threshold && newTicks <= threshold;
    }

    /**
     * Rounds down with a floor of 1: 90 seconds reads as 1 minute, 150 seconds as 2.
     */
    private static String warningMessage(int seconds) {
        int minutes = Math.max(1, seconds / 60);
        return minutes == 1 ? "Infecção: falta 1 minuto." : "Infecção: faltam " + minutes + " minutos.";
    }

    /**
     * When the key is missing this returns a new empty compound that is not attached, which is why
     * every writer puts the compound back under DATA.
     */
    private static CompoundTag data(ServerPlayer player) {
        return player.getPersistentData().getCompound(DATA);
    }

    private static int bleeding(ServerPlayer player) {
        return data(player).getInt("bleeding_level");
    }

    private static boolean fractured(ServerPlayer player) {
        return data(player).getInt("fracture_remaining_ticks") > 0;
    }

    private static boolean infected(ServerPlayer player) {
        return data(player).getInt("infected_remaining_ticks") > 0;
    }

    private static boolean adrenalineActive(ServerPlayer player) {
        return data(player).getInt("adrenaline_speed_remaining_ticks") > 0;
    }

    /**
     * Clamps to 0..3; zero also clears the timer, while a nonzero level keeps whatever time
     * remains.
     */
    private static void setBleeding(ServerPlayer player, int level) {
        CompoundTag data = data(player);
        int value = Math.max(0, Math.min(3, level));
        data.putInt("bleeding_level", value);
        if (value == 0) {
            data.putInt("bleeding_remaining_ticks", 0);
        }
        player.getPersistentData().put(DATA, data);
    }

    /**
     * Example: level 1 plus 1 with reset becomes 2 and restarts the timer; level 3 plus 1 stays 3
     * and keeps its timer. The second check gives a positive level a fresh timer when none
     * remains.
     */
    private static void addBleeding(ServerPlayer player, int amount, boolean reset) {
        CompoundTag data = data(player);
        int old = data.getInt("bleeding_level");
        int n = Math.max(0, Math.min(3, old + amount));
        data.putInt("bleeding_level", n);
        if (reset && n > old) {
            data.putInt(
                    "bleeding_remaining_ticks",
                    MedicalConfig.VALUES.times.bleedingDurationSeconds * 20
            );
        }
        if (n > 0 && data.getInt("bleeding_remaining_ticks") <= 0) {
            data.putInt(
                    "bleeding_remaining_ticks",
                    MedicalConfig.VALUES.times.bleedingDurationSeconds * 20
            );
        }
        player.getPersistentData().put(DATA, data);
    }

    /**
     * An existing infection keeps its current countdown instead of restarting it.
     */
    private static void infect(ServerPlayer player) {
        if (ClassData.getClassId(player).equals("medico")
                && ClassData.rank(player, "nao_infectavel") > 0) {
            return;
        }
        CompoundTag data = data(player);
        if (data.getInt("infected_remaining_ticks") > 0) {
            return;
        }
        data.putInt(
                "infected_remaining_ticks",
                MedicalConfig.VALUES.times.infectedDurationSeconds * 20
        );
        player.getPersistentData().put(DATA, data);
    }

    private static void clearInfected(ServerPlayer player) {
        CompoundTag data = data(player);
        data.putInt("infected_remaining_ticks", 0);
        player.getPersistentData().put(DATA, data);
    }

    private static void clearFracture(ServerPlayer player) {
        CompoundTag data = data(player);
        data.putInt("fracture_remaining_ticks", 0);
        data.putInt("fracture_relief_remaining_ticks", 0);
        player.getPersistentData().put(DATA, data);
    }

    /**
     * Relief lasts the configured adrenaline relief time and leaves the fracture counter
     * untouched.
     */
    private static void relieveFracture(ServerPlayer player) {
        CompoundTag data = data(player);
        data.putInt(
                "fracture_relief_remaining_ticks",
                MedicalConfig.VALUES.times.adrenalineReliefSeconds * 20
        );
        player.getPersistentData().put(DATA, data);
    }

    /**
     * Chance rises linearly from min at damage 4 to max at damage 10: with min 0.1 and max 0.5,
     * damage 7 gives 0.3. Armor then scales it by 1 minus armor/40, floored at 0.25, so armor 20
     * turns 0.3 into 0.15.
     */
    private static void applyFractureChance(ServerPlayer player, float damage) {
        if (fractured(player) || damage < 4.0F) {
            return;
        }
        float min = MedicalConfig.VALUES.chances.fractureMinChance;
        float max = MedicalConfig.VALUES.chances.fractureMaxChance;
        float chance = Math.min(max, min + ((Math.max(4.0F, damage) - 4.0F) / 6.0F) * (max - min));
        chance *= Math.max(0.25F, 1.0F - player.getArmorValue() / 40.0F);
        if (Math.random() < chance) {
            CompoundTag data = data(player);
            data.putInt(
                    "fracture_remaining_ticks",
                    MedicalConfig.VALUES.times.fractureDurationSeconds * 20
            );
            player.getPersistentData().put(DATA, data);
        }
    }

    /**
     * Bleeding can follow explosions, any hit credited to a living entity, or any damage with a
     * direct entity except falls.
     */
    private static boolean isBleedingSource(DamageSource source) {
        return source.is(DamageTypeTags.IS_EXPLOSION)
                || source.getEntity() instanceof LivingEntity
                || (source.getDirectEntity() != null && !source.is(DamageTypeTags.IS_FALL));
    }

    /**
     * Checks run in order: the optional undead requirement, the block list, exact allowed ids,
     * allowed prefixes, then name keywords; a blocked id loses even if it is also allowed.
     */
    private static boolean isZombified(DamageSource source) {
        if (!(source.getEntity() instanceof LivingEntity living)) {
            return false;
        }
        if (MedicalConfig.VALUES.zombies.requireUndeadMobType
                && !living.getType().is(EntityTypeTags.UNDEAD)) {
            return false;
        }
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(living.getType()).toString();
        for (String blocked : MedicalConfig.VALUES.zombies.blockedEntities) {
            if (id.equals(blocked)) {
                return false;
            }
        }
        for (String allowed : MedicalConfig.VALUES.zombies.allowedEntities) {
            if (id.equals(allowed)) {
                return true;
            }
        }
        for (String prefix : MedicalConfig.VALUES.zombies.allowedPrefixes) {
            if (id.startsWith(prefix)) {
                return true;
            }
        }
        // With no colon, indexOf gives -1 and the whole id becomes the path.
        String path = id.substring(id.indexOf(':') + 1);
        return path.contains("zombie") || path.contains("husk") || path.contains("drowned")
                || path.contains("walker") || path.contains("runner") || path.contains("crawler");
    }

    /**
     * Returns the registry path, for example "bandagem" for "solviren_classes:bandagem", or null
     * for other namespaces and empty stacks.
     */
    private static String medicalId(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        return id.startsWith("solviren_classes:")
                ? id.substring("solviren_classes:".length())
                : null;
    }

    /**
     * Reads the ConsumableId string from the stack's custom data and returns its path only when it
     * parses and its namespace is lrtactical.
     */
    public static String lesRaisinsConsumableId(ItemStack stack) {
        if (stack.isEmpty()
                || !BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()
                .equals("lrtactical:consumable")) {
            return null;
        }
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom == null) {
            return null;
        }
        String raw = custom.copyTag().getString("ConsumableId");
        ResourceLocation id = ResourceLocation.tryParse(raw);
        return id != null && id.getNamespace().equals("lrtactical")
                ? id.getPath() : null;
    }

    /**
     * Returns 0 when the consumable item is not registered, so the count never rises and no
     * treatment is ever detected.
     */
    private static int lesRaisinsUseCount(ServerPlayer player) {
        Item item = BuiltInRegistries.ITEM
                .getOptional(ResourceLocation.fromNamespaceAndPath("lrtactical", "consumable"))
                .orElse(null);
        return item == null ? 0 : player.getStats().getValue(Stats.ITEM_USED.get(item));
    }

    /**
     * An empty hand never matches; only the item type is compared.
     */
    private static boolean sameItem(ItemStack a, ItemStack b) {
        return !a.isEmpty() && a.getItem() == b.getItem();
    }

    /**
     * duration is in ticks and started is the game time when start created it.
     */
    private record Action(
            ServerPlayer healer,
            ServerPlayer target,
            ItemStack item,
            int duration,
            long started
    ) {
    }

    /**
     * Bleeding adds at least one level with a timer reset, fracture sets a full timer without the
     * damage or armor roll, and infected still respects immunity; unknown names change nothing.
     */
    public static void apply(ServerPlayer player, String effect, int level) {
        if (effect.equals("bleeding")) {
            addBleeding(player, Math.max(1, level), true);
        } else if (effect.equals("fracture")) {
            CompoundTag data = data(player);
            data.putInt(
                    "fracture_remaining_ticks",
                    MedicalConfig.VALUES.times.fractureDurationSeconds * 20
            );
            player.getPersistentData().put(DATA, data);
        } else if (effect.equals("infected")) {
            infect(player);
        }
        if (INSTANCE != null) {
            INSTANCE.syncMedicalIfChanged(player);
        }
    }

    /**
     * Names are matched case-insensitively, with English and Portuguese aliases. Without an
     * instance a full sync is sent on every valid call, and the return tells the caller whether
     * the name was recognized.
     */
    public static boolean remove(ServerPlayer player, String effect) {
        boolean valid = true;
        switch (effect.toLowerCase(Locale.ROOT)) {
            case "bleeding", "sangramento" -> setBleeding(player, 0);
            case "fracture", "fratura" -> clearFracture(player);
            case "infected", "infection", "infeccao", "infecção" -> clearInfected(player);
            default -> valid = false;
        }
        if (valid) {
            if (INSTANCE != null) {
                INSTANCE.syncMedicalIfChanged(player);
            } else {
                NetworkHandler.syncMedical(player);
            }
        }
        return valid;
    }

    /**
     * Removing the whole compound resets all counters, including relief and adrenaline.
     */
    public static void clear(ServerPlayer player) {
        player.getPersistentData().remove(DATA);
        if (INSTANCE != null) {
            INSTANCE.syncMedicalIfChanged(player);
        }
    }

    /**
     * Bleeding is reported as its level, while fracture and infection are reported as raw
     * remaining ticks.
     */
    public static String info(ServerPlayer player) {
        CompoundTag data = data(player);
        return "Sangramento=" + data.getInt("bleeding_level")
                + " Fratura=" + data.getInt("fracture_remaining_ticks")
                + " Infectado=" + data.getInt("infected_remaining_ticks");
    }
}
