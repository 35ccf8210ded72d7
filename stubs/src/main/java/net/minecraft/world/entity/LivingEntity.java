// Stand-in for Minecraft's LivingEntity: attributes, health, effects, and damage through NeoForge's damage and death events.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private RandomSource random = RandomSource.create();
    private float health;
    protected boolean dead;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        defineAttribute(Attributes.MAX_HEALTH, Attributes.MAX_HEALTH.value().defaultValue());
        defineAttribute(Attributes.MOVEMENT_SPEED, Attributes.MOVEMENT_SPEED.value().defaultValue());
        defineAttribute(Attributes.ARMOR, 0);
        defineAttribute(Attributes.ATTACK_DAMAGE, Attributes.ATTACK_DAMAGE.value().defaultValue());
        health = getMaxHealth();
    }

    protected void defineAttribute(Holder<Attribute> attribute, double base) { attributes.put(attribute.value(), new AttributeInstance(attribute, base)); }
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute.value()); }
    public double getAttributeValue(Holder<Attribute> attribute) { AttributeInstance i = getAttribute(attribute); return i == null ? 0 : i.getValue(); }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(getMaxHealth(), health)); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) { if (health > 0) setHealth(health + amount); }
    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }
    public RandomSource getRandom() { return random; }
    public void setRandom(RandomSource random) { this.random = random; }
    /**
     * Always empty here; Minecraft returns whatever is in the main hand.
     */
    public ItemStack getMainHandItem() { return ItemStack.EMPTY; }
    public DamageSources damageSources() { return level().damageSources(); }
    @Override public boolean isAlive() { return !removed && health > 0; }

    /**
     * Replaces any effect of the same kind and always returns true; Minecraft merges with the
     * existing instance.
     */
    public boolean addEffect(MobEffectInstance effect) { effects.put(effect.getEffect().value(), effect); return true; }
    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect.value()); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect.value()); }
    public boolean removeEffect(Holder<MobEffect> effect) { return effects.remove(effect.value()) != null; }
    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    @Override public boolean hurt(DamageSource source, float amount) {
        if (!isAlive() || dead) return false;
        // Damage goes straight to health after the Pre event, with none of Minecraft's armor,
        // absorption, resistance or invulnerability frames.
        float damage = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount)).getNewDamage();
        if (damage <= 0) return false;
        setHealth(health - damage);
        if (health <= 0) die(source);
        return true;
    }

    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        onDeath(source);
    }

    /**
     * Removes the entity at once; Minecraft keeps a dead mob through its death animation first.
     */
    protected void onDeath(DamageSource source) { removed = true; }

    @Override public void tick() {
        super.tick();
        effects.values().removeIf(e -> !e.tick());
    }
}
