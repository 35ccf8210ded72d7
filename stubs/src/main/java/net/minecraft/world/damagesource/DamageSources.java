// Stand-in for Minecraft's DamageSources: the sources the mod and the stand-in world cause.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Each type carries at most one tag, fewer than Minecraft's.
 */
public final class DamageSources {
    private static final DamageType GENERIC = new DamageType("generic", Set.of());
    private static final DamageType GENERIC_KILL = new DamageType("genericKill", Set.of(DamageTypeTags.BYPASSES_INVULNERABILITY));
    private static final DamageType FALL = new DamageType("fall", Set.of(DamageTypeTags.IS_FALL));
    private static final DamageType MOB = new DamageType("mob", Set.of());
    private static final DamageType PLAYER = new DamageType("player", Set.of());
    private static final DamageType EXPLOSION = new DamageType("explosion", Set.of(DamageTypeTags.IS_EXPLOSION));
    private static final DamageType THROWN = new DamageType("thrown", Set.of(DamageTypeTags.IS_PROJECTILE));

    public DamageSource generic() { return new DamageSource(GENERIC, null, null); }
    public DamageSource genericKill() { return new DamageSource(GENERIC_KILL, null, null); }
    public DamageSource fall() { return new DamageSource(FALL, null, null); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(MOB, mob, mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource(PLAYER, player, player); }
    /**
     * Always plain explosion, while Minecraft uses its player-explosion type when both entities
     * are given.
     */
    public DamageSource explosion(Entity source, Entity causing) { return new DamageSource(EXPLOSION, source, causing); }
    public DamageSource thrown(Entity projectile, Entity owner) { return new DamageSource(THROWN, projectile, owner); }
}
