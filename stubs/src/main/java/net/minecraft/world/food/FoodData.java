// Stand-in for Minecraft's FoodData: exhaustion that, past 4, takes saturation and then food.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5;
    private float exhaustion;

    public float getExhaustionLevel() { return exhaustion; }
    public void setExhaustion(float exhaustion) { this.exhaustion = exhaustion; }
    public void addExhaustion(float amount) { exhaustion = Math.min(exhaustion + amount, 40); }
    public int getFoodLevel() { return foodLevel; }

    /**
     * Only spends exhaustion; Minecraft's tick also heals or starves the player.
     */
    public void tick() {
        if (exhaustion <= 4) return;
        exhaustion -= 4;
        if (saturation > 0) saturation = Math.max(saturation - 1, 0); else foodLevel = Math.max(foodLevel - 1, 0);
    }
}
