/*
 * Tracks a per-player bleeding level from 0 to 3 and an infection guard in each player's
 * persistent data, and reacts to server events around them. Bleeding effects from other mods are
 * intercepted and turned into this level, while infection effects are denied to medics and to
 * players holding a guard. A once-per-second player tick keeps the mod's BLEEDING effect in step
 * with the stored level and deals 1 damage at an interval that shortens as the level rises. Melee
 * and gun hits roll a chance, softened by armor, to raise the level, and TreatmentManager lowers
 * it through reduceBleeding, setBleeding and cureInfectionChain.
 */
package br.com.solviren.medico;

import br.com.solviren.classes.ModEffects;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;

import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;

import team.creative.playerrevive.server.PlayerReviveServer;

public final class MedicalEvents {
    /**
     * Steps the level down by one; setBleeding clamps, so a level of 0 stays at 0.
     */
    public static void reduceBleeding(ServerPlayer player) {
        int level = player.getPersistentData().m_128451_(BLEED_LEVEL);
        setBleeding(player, level - 1);
    }

    /**
     * Guard 1 later blocks only the bite/scratch chain, guard 2 blocks every id in INFECTIONS; the
     * guard stays until onLivingAttack removes the key. An advanced cure also strips every current
     * infection, not just the chain.
     */
    public static void cureInfectionChain(ServerPlayer player, boolean advanced) {
        player.getPersistentData().m_128405_("solviren.medico.infection_guard", advanced ? 2 : 1);
        removeEffects(player, "apocalypsenow:bite", "apocalypsenow:scratch", "apocalypsenow:posscratch");
        if (advanced) {
            removeInfections(player);
        }
    }

    /**
     * Single entry point for changing the level: it clamps to 0..3, so 5 becomes 3 and -1 becomes
     * 0. The damage clock restarts and the action-bar message is sent only when the stored level
     * actually changes, so re-applying the same level neither delays the next damage nor repeats
     * the message.
     */
    public static void setBleeding(ServerPlayer player, int level) {
        int old = player.getPersistentData().m_128451_(BLEED_LEVEL);
        int normalized = Math.max(0, Math.min(3, level));
        player.getPersistentData().m_128405_(BLEED_LEVEL, normalized);
        if (old != normalized) player.getPersistentData().m_128405_(BLEED_CLOCK, 0);
        // Synced even when the level is unchanged, so a lapsing effect is renewed.
        syncBleedingEffect(player, normalized);
        if (old != normalized) {
            String text = normalized == 0 ? "Sangramento estancado." : "Sangramento " + (normalized == 1 ? "baixo" : normalized == 2 ? "médio" : "alto") + ".";
            player.m_5661_(Component.m_237113_(text).m_130940_(normalized == 0 ? ChatFormatting.GREEN : ChatFormatting.RED), true);
        }
    }

    @SubscribeEvent
    public void onEffectAdded(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ResourceLocation rl = BuiltInRegistries.f_256974_.m_7981_(event.getEffectInstance().m_19544_());
        // Effects without a registry id are left alone.
        if (rl == null) return;
        String id = rl.toString();
        // guard 2 blocks every infection; guard 1 only blocks the bite/scratch chain
        boolean noInfection = ClassResolver.isMedic(player)
            || player.getPersistentData().m_128451_("solviren.medico.infection_guard") >= 2
            || (player.getPersistentData().m_128451_("solviren.medico.infection_guard") == 1
            && (id.equals("apocalypsenow:bite") || id.equals("apocalypsenow:scratch") || id.equals("apocalypsenow:posscratch")));
        // Only ids in INFECTIONS are denied here; a guarded player or medic still receives any
        // other effect.
        if (noInfection && INFECTIONS.contains(id)) {
            event.setResult(Event.Result.DENY);
            return;
        }
        Integer bleed = BLEEDS.get(id);
        if (bleed != null) {
            // Takes the larger of the table level and the incoming amplifier + 1, capped at 3;
            // e.g. survivorsarsenal:bleeding (2) with amplifier 2 gives min(3, max(2, 3)) = 3.
            int maxLevel = Math.min(3, Math.max(bleed, event.getEffectInstance().m_19564_() + 1));
            setBleeding(player, maxLevel);
            // The foreign effect is denied, so only the mod's own BLEEDING effect shows the
            // result.
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Medics keep their guard, which onPlayerTick sets back to 2 every second anyway.
        if (ClassResolver.isMedic(player)) return;
        if (event.getSource().m_7639_() instanceof LivingEntity living
            && living.m_6336_() == MobType.f_21641_) {
            // Removing the key ends the protection granted by cureInfectionChain.
            player.getPersistentData().m_128473_("solviren.medico.infection_guard");
        }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only at the end of the tick and only off the client side.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Work happens once every 20 ticks, so the clock below advances in steps of 20.
        if (player.f_19797_ % 20 != 0) return;
        if (ClassResolver.isMedic(player)) {
            player.getPersistentData().m_128405_("solviren.medico.infection_guard", 2);
            // Medics get guard 2 and lose any infection that got through, once per second.
            removeInfections(player);
        }
        int level = player.getPersistentData().m_128451_(BLEED_LEVEL);
        syncBleedingEffect(player, level);
        // While the player is downed by PlayerRevive, no damage is dealt and the clock does not
        // advance.
        if (level < 1 || level > 3 || isPlayerReviveDowned(player)) return;
        int clock = player.getPersistentData().m_128451_(BLEED_CLOCK) + 20;
        // Interval per level is 200 ticks at 1, 140 at 2 and 60 at 3; with steps of 20, level 2
        // deals damage every 7 checks and level 3 every 3 checks.
        int interval = level == 1 ? 200 : level == 2 ? 140 : 60;
        if (clock >= interval) {
            clock = 0;
            player.m_6469_(player.m_269291_().m_269264_(), 1.0F);
        }
        player.getPersistentData().m_128405_(BLEED_CLOCK, clock);
    }

    @SubscribeEvent
    public void onLivingDamage(LivingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer victim) {
            // Records the game time of every damage taken; TreatmentManager compares it with the
            // value saved at the start of a treatment to cancel treatments interrupted by damage.
            victim.getPersistentData().m_128356_("solviren.medico.last_damage", victim.m_9236_().m_46467_());
            DamageSource source = event.getSource();
            // Melee bleeding is rolled only when both entity references of the source are the same
            // living attacker.
            if (source.m_7639_() instanceof LivingEntity attacker
                && source.m_7640_() == attacker) {
                tryApplyMeleeBleeding(victim, event.getAmount());
            }
        }
        DamageSource source = event.getSource();
        // Independently of the victim branch, a medic's own direct hits are reduced to 80%, e.g.
        // 10 becomes 8, against any victim, not only players.
        if (source.m_7639_() instanceof ServerPlayer attacker && ClassResolver.isMedic(attacker)
            && source.m_7640_() instanceof LivingEntity
            && source.m_7640_() == attacker) {
            event.setAmount(event.getAmount() * 0.80F);
        }
    }

    @SubscribeEvent
    public void onTaczDamage(EntityHurtByGunEvent.Post event) {
        if (event.getLogicalSide() != LogicalSide.SERVER) return;
        if (!(event.getHurtEntity() instanceof ServerPlayer victim)) return;
        // Headshots scale the amount before the level is chosen; e.g. 10 damage with a multiplier
        // of 2.0 becomes 20, which is level 3 with a base chance of 45%.
        float amount = event.getAmount() * (event.isHeadShot() ? event.getHeadshotMultiplier() : 1.0F);
        int level = amount >= 18.0F ? 3 : amount >= 9.0F ? 2 : 1;
        float chance = level == 3 ? 0.45F : level == 2 ? 0.30F : 0.18F;
        ArmorProtection protection = armorProtection(victim);
        chance *= protection.chanceMultiplier();
        // From 15 armor up the level is also reduced, but it never drops below 1.
        level = Math.max(1, level - protection.levelReduction());
        // A failed roll leaves bleeding unchanged; a success only raises it, through
        // raiseBleeding.
        if (victim.m_217043_().m_188501_() < chance) {
            raiseBleeding(victim, level);
        }
    }

    /**
     * Melee version with lower thresholds (6 and 12) and lower chances than gunfire; e.g. 7 damage
     * is level 2 at 20%, and against 16 armor with 0 toughness it becomes 20% × 0.55 = 11% at
     * level 1.
     */
    private static void tryApplyMeleeBleeding(ServerPlayer victim, float amount) {
        int level = amount >= 12.0F ? 3 : amount >= 6.0F ? 2 : 1;
        float chance = level == 3 ? 0.30F : level == 2 ? 0.20F : 0.12F;
        ArmorProtection protection = armorProtection(victim);
        chance *= protection.chanceMultiplier();
        level = Math.max(1, level - protection.levelReduction());
        if (victim.m_217043_().m_188501_() < chance) {
            raiseBleeding(victim, level);
        }
    }

    /**
     * Armor tiers set the base multiplier and the level reduction, then toughness trims the
     * multiplier by 2.5% per point down to a floor of 0.75, reached at 10 toughness; e.g. armor 20
     * with toughness 4 gives 0.35 × 0.90 = 0.315 and a reduction of 2.
     */
    private static ArmorProtection armorProtection(ServerPlayer player) {
        int armor = player.m_21230_();
        double toughness = player.m_21133_(Attributes.f_22285_);
        float chanceMultiplier;
        int levelReduction;
        if (armor >= 20) {
            chanceMultiplier = 0.35F;
            levelReduction = 2;
        } else if (armor >= 15) {
            chanceMultiplier = 0.55F;
            levelReduction = 1;
        } else if (armor >= 6) {
            chanceMultiplier = 0.78F;
            levelReduction = 0;
        } else {
            chanceMultiplier = 1.0F;
            levelReduction = 0;
        }
        chanceMultiplier *= (float) Math.max(0.75D, 1.0D - toughness * 0.025D);
        return new ArmorProtection(chanceMultiplier, levelReduction);
    }

    /**
     * Keeps the higher of the current and the new level, so a weak hit cannot lower a strong
     * bleed.
     */
    private static void raiseBleeding(ServerPlayer player, int level) {
        setBleeding(player, Math.max(player.getPersistentData().m_128451_(BLEED_LEVEL), level));
    }

    private record ArmorProtection(float chanceMultiplier, int levelReduction) {}

    private static void removeEffects(ServerPlayer player, String... ids) {
        for (String id : ids) {
            player.m_21195_(BuiltInRegistries.f_256974_.m_7745_(new ResourceLocation(id)));
        }
    }

    /**
     * Keeps a 50-tick BLEEDING effect with amplifier level − 1, renewing it when the amplifier
     * differs or fewer than 30 ticks remain; with the 20-tick calls from onPlayerTick it stays
     * continuous while the level holds.
     */
    private static void syncBleedingEffect(ServerPlayer player, int level) {
        MobEffect effect = ModEffects.BLEEDING.get();
        if (level <= 0) {
            player.m_21195_(effect);
            return;
        }
        MobEffectInstance current = player.m_21124_(effect);
        if (current == null || current.m_19564_() != level - 1 || current.m_19557_() < 30) {
            player.m_7292_(new MobEffectInstance(effect, 50, level - 1, false, true, true));
        }
    }

    /**
     * Strips every id in INFECTIONS; used for medics and for advanced cures.
     */
    private static void removeInfections(ServerPlayer player) {
        for (String id : INFECTIONS) {
            MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(new ResourceLocation(id));
            player.m_21195_(effect);
        }
    }

    /**
     * Persistent-data keys shared by setBleeding and the event handlers; the clock counts ticks
     * since the last bleed damage or level change.
     */
    private static final String BLEED_LEVEL = "solviren.medico.bleed_level";
    private static final String BLEED_CLOCK = "solviren.medico.bleed_clock";

    private static boolean isPlayerReviveDowned(Player player) {
        return PlayerReviveServer.isBleeding(player);
    }

    /**
     * Effect ids treated as infections, used both by the deny check and by removeInfections.
     */
    private static final Set<String> INFECTIONS = Set.of(
        "apocalypsenow:infection", "apocalypsenow:posinfectioneffect", "apocalypsenow:bite", "apocalypsenow:scratch", "apocalypsenow:posscratch",
        "apocalypsenow:zombification", "hordes:infection", "zombie_extreme:infection", "undead_revamp2:rabies", "undead_revamp2:trypanosomiasis");
    /**
     * Foreign bleeding effects mapped to their minimum level on the 0..3 scale.
     */
    private static final Map<String, Integer> BLEEDS = Map.of(
        "apocalypsenow:bleeding", 1, "apocalypsenow:posbleeding", 1, "apocalypsenow:severebleeding", 3, "apocalypsenow:posseverebleeding", 3,
        "survivorsarsenal:bleeding", 2, "zombie_extreme:bleeding_effect", 2);
}
