// Stand-in for Minecraft's EntityType: its tags and whether its mobs are hostile; other mods' types are registered by id.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Entity> PLAYER = register("player", false, false);
    public static final EntityType<Entity> ZOMBIE = register("zombie", true, true);
    public static final EntityType<Entity> HUSK = register("husk", true, true);
    public static final EntityType<Entity> SKELETON = register("skeleton", true, true);
    public static final EntityType<Entity> ZOMBIFIED_PIGLIN = register("zombified_piglin", true, true);
    public static final EntityType<Entity> CREEPER = register("creeper", true, false);
    public static final EntityType<Entity> SPIDER = register("spider", true, false);
    public static final EntityType<Entity> COW = register("cow", false, false);
    public static final EntityType<Entity> PIG = register("pig", false, false);
    public static final EntityType<Entity> ARROW = register("arrow", false, false);
    private final boolean hostile;
    private final Set<TagKey<EntityType<?>>> tags = new HashSet<>();

    private EntityType(boolean hostile, List<TagKey<EntityType<?>>> tags) { this.hostile = hostile; this.tags.addAll(tags); }

    public static EntityType<Entity> register(String id, boolean hostile, boolean undead) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.parse(id), new EntityType<>(hostile, undead ? List.of(EntityTypeTags.UNDEAD) : List.of()));
    }

    /**
     * Tags are only ever UNDEAD, fixed at registration, not loaded from data as in Minecraft.
     */
    public boolean is(TagKey<EntityType<?>> tag) { return tags.contains(tag); }
    /**
     * Any type, player and arrow included, gives a Mob or Monster, not its own class as in
     * Minecraft.
     */
    public Mob create(Level level) { return hostile ? new Monster(this, level) : new Mob(this, level); }
    @Override public String toString() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this)); }
}
