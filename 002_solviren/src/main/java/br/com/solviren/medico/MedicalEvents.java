/*
 * Tracks a three-level bleeding state and an infection guard for server players in each player's
 * persistent data, and sets both from combat events. Gun hits and same-entity melee hits roll a
 * chance to raise bleeding. The roll is weakened by the victim's armor and toughness. A
 * once-per-second player tick deals the bleeding damage and keeps the visible effect in step with
 * the stored level. The public methods let treatment code lower, clear or set bleeding and apply
 * infection cures. Every change goes through setBleeding, so clamping, clock reset, effect sync
 * and the status message stay together.
 */
package br.com.solviren.medico;

import br.com.solviren.classes.ModEffects;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;

/**
 * Stateless apart from the per-player NBT keys, so one instance can stay registered for every
 * player.
 */
public final class MedicalEvents {
    /**
     * Stored bleeding level: 0 means none and 1 to 3 are the active levels. setBleeding keeps the
     * value inside that range.
     */
    private static final String BLEED_LEVEL = "solviren.medico.bleed_level";
    /**
     * Ticks counted since the last bleed damage. It resets to 0 whenever the level changes, so a
     * new level waits its full interval.
     */
    private static final String BLEED_CLOCK = "solviren.medico.bleed_clock";

    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent event) {
        // Medics are skipped entirely, so an undead attack never clears a medic's guard.
        if (!(event.getEntity() instanceof ServerPlayer player) || ClassResolver.isMedic(player)) {
            return;
        }
        // An undead attacker breaks the protection left by a previous infection treatment
        if (event.getSource().m_7639_() instanceof LivingEntity attacker && attacker.m_6336_() == MobType.f_21641_) {
            player.getPersistentData().m_128473_("solviren.medico.infection_guard");
        }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only at the end phase, on the server side, and once every 20 ticks of the player's
        // tick count. That is why the clock below advances in steps of 20.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_() || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 20 != 0) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        int level = data.m_128451_(BLEED_LEVEL);
        // Synced before the range check so that level 0 still removes any leftover effect.
        syncBleedingEffect(player, level);
        if (level < 1 || level > 3) {
            return;
        }

        // Higher bleeding levels deal damage more often (interval in ticks)
        int elapsed = data.m_128451_(BLEED_CLOCK) + 20;
        // Example at level 2: the clock reads 120, becomes 140, meets the interval and deals 1
        // damage, so damage comes every 7 checks. Level 3 bleeds every 3 checks and level 1 every
        // 10.
        int interval = level == 1 ? 200 : level == 2 ? 140 : 60;
        if (elapsed >= interval) {
            elapsed = 0;
            player.m_6469_(player.m_269291_().m_269264_(), 1.0F);
        }
        data.m_128405_(BLEED_CLOCK, elapsed);
    }

    @SubscribeEvent
    public void onLivingDamage(LivingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer victim) {
            // Records the current game time of every damage taken by a player. It is stored even
            // when the damage causes no bleeding.
            victim.getPersistentData().m_128356_("solviren.medico.last_damage", victim.m_9236_().m_46467_());
            DamageSource source = event.getSource();
            // The bleed roll runs only when both entities reported by the source are the same
            // living entity, meaning a hit with no projectile in between.
            if (source.m_7639_() instanceof LivingEntity attacker && source.m_7640_() == attacker) {
                // The roll uses the amount as it stands before the medic reduction below. So a
                // medic's hit on a player can still roll bleeding from the full damage.
                tryApplyMeleeBleeding(victim, event.getAmount());
            }
        }

        // Medics deal less melee damage
        DamageSource source = event.getSource();
        // Applies to any victim, not only players, when a medic lands a same-entity hit. Example:
        // 10 damage becomes 8.
        if (source.m_7639_() instanceof ServerPlayer attacker && ClassResolver.isMedic(attacker)
                && source.m_7640_() instanceof LivingEntity && source.m_7640_() == attacker) {
            event.setAmount(event.getAmount() * 0.80F);
        }
    }

    @SubscribeEvent
    public void onTaczDamage(EntityHurtByGunEvent.Post event) {
        if (event.getLogicalSide() != LogicalSide.SERVER || !(event.getHurtEntity() instanceof ServerPlayer victim)) {
            return;
        }
        // Headshots are weighed with the gun's multiplier. Example: 10 damage with a 2.0
        // multiplier gives 20, which reaches level 3 with a 0.45 chance.
        float damage = event.getAmount() * (event.isHeadShot() ? event.getHeadshotMultiplier() : 1.0F);
        int level = damage >= 18.0F ? 3 : damage >= 9.0F ? 2 : 1;
        float chance = level == 3 ? 0.45F : level == 2 ? 0.30F : 0.18F;
        ArmorProtection armor = armorProtection(victim);
        chance *= armor.chanceMultiplier();
        // Armor can lower the level but never below 1. For the 20-damage example with 16 armor and
        // 8 toughness, the chance becomes 0.45 × 0.55 × 0.8 ≈ 0.198 and the level becomes 2.
        level = Math.max(1, level - armor.levelReduction());
        if (victim.m_217043_().m_188501_() < chance) {
            raiseBleeding(victim, level);
        }
    }

    /**
     * Uses the same scheme as gun hits but with lower thresholds (6 and 12) and lower chances.
     */
    private static void tryApplyMeleeBleeding(ServerPlayer victim, float damage) {
        int level = damage >= 12.0F ? 3 : damage >= 6.0F ? 2 : 1;
        float chance = level == 3 ? 0.30F : level == 2 ? 0.20F : 0.12F;
        ArmorProtection armor = armorProtection(victim);
        chance *= armor.chanceMultiplier();
        level = Math.max(1, level - armor.levelReduction());
        if (victim.m_217043_().m_188501_() < chance) {
            raiseBleeding(victim, level);
        }
    }

    /**
     * Returns a multiplier for the bleed chance and a number of levels to subtract, both chosen
     * from armor tiers.
     */
    private static ArmorProtection armorProtection(ServerPlayer player) {
        int armor = player.m_21230_();
        double toughness = player.m_21133_(Attributes.f_22285_);
        float multiplier;
        int reduction;
        if (armor >= 20) {
            multiplier = 0.35F;
            reduction = 2;
        } else if (armor >= 15) {
            multiplier = 0.55F;
            reduction = 1;
        } else if (armor >= 6) {
            multiplier = 0.78F;
            reduction = 0;
        } else {
            multiplier = 1.0F;
            reduction = 0;
        }
        // Each point of toughness takes 2.5% off the chance. The floor of 0.75 is reached at 10
        // toughness, so toughness alone can never cut the chance by more than a quarter.
        multiplier *= (float) Math.max(0.75D, 1.0D - toughness * 0.025D);
        return new ArmorProtection(multiplier, reduction);
    }

    private static void raiseBleeding(ServerPlayer player, int level) {
        // Takes the maximum, so a weak hit never lowers an existing, stronger bleed.
        setBleeding(player, Math.max(player.getPersistentData().m_128451_(BLEED_LEVEL), level));
    }

    public static void setBleeding(ServerPlayer player, int level) {
        int oldLevel = player.getPersistentData().m_128451_(BLEED_LEVEL);
        // Clamps to 0–3. A call from reduceBleeding at level 0 passes -1 and stays at 0 with no
        // message.
        int newLevel = Math.max(0, Math.min(3, level));
        player.getPersistentData().m_128405_(BLEED_LEVEL, newLevel);
        if (oldLevel != newLevel) player.getPersistentData().m_128405_(BLEED_CLOCK, 0);
        syncBleedingEffect(player, newLevel);
        // The message is sent only on an actual change, so repeated calls at the same level stay
        // silent.
        if (oldLevel != newLevel) {
            String message = newLevel == 0 ? "Sangramento estancado."
                    : "Sangramento " + (newLevel == 1 ? "baixo" : newLevel == 2 ? "médio" : "alto") + ".";
            player.m_5661_(Component.m_237113_(message)
                    .m_130940_(newLevel == 0 ? ChatFormatting.GREEN : ChatFormatting.RED), true);
        }
    }

    public static void reduceBleeding(ServerPlayer player) {
        setBleeding(player, player.getPersistentData().m_128451_(BLEED_LEVEL) - 1);
    }

    /**
     * The guard value is 2 for the advanced cure and 1 otherwise. onLivingAttack deletes it when
     * an undead entity hits the player.
     */
    public static void cureInfectionChain(ServerPlayer player, boolean advanced) {
        player.getPersistentData().m_128405_("solviren.medico.infection_guard", advanced ? 2 : 1);
        removeEffects(player, "apocalypsenow:bite", "apocalypsenow:scratch", "apocalypsenow:posscratch");
        if (advanced) {
            // The advanced cure also removes the full infection list from several content sources.
            removeInfections(player);
        }
    }

    private static void removeEffects(ServerPlayer player, String... ids) {
        for (String id : ids) {
            // Each id is looked up in the mob effect registry and removed from the player one by
            // one.
            player.m_21195_(BuiltInRegistries.f_256974_.m_7745_(new ResourceLocation(id)));
        }
    }

    private static void removeInfections(ServerPlayer player) {
        removeEffects(player,
                "apocalypsenow:infection", "apocalypsenow:posinfectioneffect",
                "apocalypsenow:bite", "apocalypsenow:scratch", "apocalypsenow:posscratch", "apocalypsenow:zombification",
                "hordes:infection",
                "zombie_extreme:infection", "undead_revamp2:rabies", "undead_revamp2:trypanosomiasis");
    }

    // Keeps the visible bleeding effect in line with the stored level, refreshing it before it runs out
    private static void syncBleedingEffect(ServerPlayer player, int level) {
        MobEffect effect = ModEffects.BLEEDING.get();
        if (level <= 0) {
            player.m_21195_(effect);
            return;
        }
        MobEffectInstance current = player.m_21124_(effect);
        // The amplifier is the level minus 1. The effect is reapplied for 220 ticks when it is
        // missing, has the wrong amplifier, or has under 100 ticks left. Since the tick check runs
        // every 20 ticks, it never lapses while bleeding lasts.
        if (current == null || current.m_19564_() != level - 1 || current.m_19557_() < 100) {
            player.m_7292_(new MobEffectInstance(effect, 220, level - 1, false, true, true));
        }
    }

    /**
     * Pairs the chance multiplier with the level reduction worked out by armorProtection.
     */
    private record ArmorProtection(float chanceMultiplier, int levelReduction) {
    }
}
