/*
 * Adjusts server-side survival by player class: after each player tick, exhaustion gained since
 * the previous tick is rescaled by a class multiplier. Breaking a fully grown crop may also pop
 * one extra drop for the "fazendeiro" class. The last exhaustion value is kept in the player's
 * persistent data, so each tick scales only new gain. Class ids and skill ranks come from
 * ClassData.
 */
package br.com.solviren.classes;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class SurvivalEvents {
    /**
     * Persistent-data key holding exhaustion as it stood after the last tick's scaling.
     */
    private static final String LAST_EXHAUSTION = "solviren.classes.last_exhaustion";

    @SubscribeEvent
    public void playerTick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide() || !(event.getEntity() instanceof ServerPlayer player)) return;
        float current = player.getFoodData().getExhaustionLevel();
        CompoundTag data = player.getPersistentData();
        // With no stored value, previous equals current, so the first tick scales nothing.
        float previous = data.contains(LAST_EXHAUSTION) ? data.getFloat(LAST_EXHAUSTION) : current;
        // Scale only the exhaustion gained since the last tick by the class multiplier.
        if (current > previous) {
            float multiplier = exhaustionMultiplier(player);
            // Example: previous 1.0, current 1.5, multiplier 0.8 gives 1.0 + 0.5 * 0.8 = 1.4.
            current = previous + (current - previous) * multiplier;
            player.getFoodData().setExhaustion(current);
        }
        // Stored even when exhaustion fell, so the baseline follows drops and later gain is
        // measured from there.
        data.putFloat(LAST_EXHAUSTION, current);
    }

    private static float exhaustionMultiplier(ServerPlayer player) {
        String cls = ClassData.getClassId(player);
        if (cls.equals("capitao")) {
            // Any rank in lider_satisfeito overrides the saciado sum; otherwise a total saciado
            // rank of 4 gives 1.0 - 0.1 = 0.9.
            if (ClassData.rank(player, "lider_satisfeito") > 0) return 0.8F;
            int rank = ClassData.rank(player, "saciado_1") + ClassData.rank(player, "saciado_2")
                    + ClassData.rank(player, "saciado_3") + ClassData.rank(player, "saciado_4");
            return 1.0F - rank * 0.025F;
        }
        if (cls.equals("soldado")) return 1.3F;
        if (cls.equals("engenheiro")) return 1.2F;
        if (cls.equals("fazendeiro")) {
            // The reduction caps at 40, so the multiplier never goes below 0.6; sustento 2 plus
            // autossuficiencia 1 plus vida_sustentavel already reaches it.
            int reduction = Math.min(40, ClassData.rank(player, "sustento") * 10
                    + ClassData.rank(player, "autossuficiencia") * 10
                    + (ClassData.rank(player, "vida_sustentavel") > 0 ? 10 : 0));
            return 1.0F - reduction / 100.0F;
        }
        if (cls.equals("lobo_solitario")) return 0.8F;
        return 1.0F;
    }

    @SubscribeEvent
    public void cropBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (!ClassData.getClassId(player).equals("fazendeiro")) return;
        if (!(event.getState().getBlock() instanceof CropBlock crop) || !crop.isMaxAge(event.getState())) return;
        // Percent chance capped at 90; combined rank 3 gives 30, so nextInt(100) values 0 to 29
        // grant the bonus.
        int chance = Math.min(90, 10 * (ClassData.rank(player, "cultivo") + ClassData.rank(player, "colheita_cuidadosa")));
        if (chance <= 0 || player.getRandom().nextInt(100) >= chance) return;
        // Bonus drop: one extra item of the first non-empty drop.
        List<ItemStack> drops = Block.getDrops(event.getState(), player.serverLevel(), event.getPos(), null, player, player.getMainHandItem());
        drops.stream().filter(s -> !s.isEmpty()).findFirst().ifPresent(stack ->
                Block.popResource(player.serverLevel(), event.getPos(), stack.copyWithCount(1)));
    }
}
