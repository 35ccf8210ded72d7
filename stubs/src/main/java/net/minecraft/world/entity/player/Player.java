// Stand-in for Minecraft's Player: profile, inventory, abilities and food.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        this.uuid = profile.getId();
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.1);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1);
        defineAttribute(Attributes.ATTACK_SPEED, 4);
    }

    public GameProfile getGameProfile() { return profile; }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }
    public void causeFoodExhaustion(float amount) { foodData.addExhaustion(amount); }
    @Override public ItemStack getMainHandItem() { return inventory.getSelected(); }
    public void displayClientMessage(Component message, boolean actionBar) {}

    /**
     * Hands the stack to the level at the player's block position and returns nothing; Minecraft
     * throws an item entity from eye height and returns it.
     */
    public void drop(ItemStack stack, boolean includeThrower) {
        if (level() instanceof ServerLevel server) server.dropItem(new BlockPos((int) Math.floor(getX()), (int) Math.floor(getY()), (int) Math.floor(getZ())), stack);
    }
}
