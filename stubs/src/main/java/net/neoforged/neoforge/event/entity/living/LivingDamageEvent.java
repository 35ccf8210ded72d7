// Stand-in for NeoForge's LivingDamageEvent: Pre lets handlers change the damage about to be taken.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingDamageEvent extends LivingEvent {
    private final DamageSource source;

    protected LivingDamageEvent(LivingEntity entity, DamageSource source) { super(entity); this.source = source; }

    public DamageSource getSource() { return source; }

    public static class Pre extends LivingDamageEvent {
        private float newDamage;

        /**
         * The starting damage is not kept, unlike NeoForge's getOriginalDamage.
         */
        public Pre(LivingEntity entity, DamageSource source, float damage) { super(entity, source); newDamage = damage; }

        public float getNewDamage() { return newDamage; }
        public void setNewDamage(float damage) { newDamage = damage; }
    }
}
