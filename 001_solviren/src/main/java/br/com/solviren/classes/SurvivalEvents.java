/*
 * Two Forge event handlers adjust survival mechanics by the player's class, registered as an
 * instance since the methods are not static. On each server player tick, any rise in the value
 * read through m_36324_().m_150380_() is scaled by a class multiplier. The scaled value is saved
 * in the player's persistent data, so the next tick measures only new growth. When a fazendeiro
 * breaks a crop block that passes m_52307_, a rank-based roll may drop one extra item.
 */
package br.com.solviren.classes;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class SurvivalEvents {
    /**
     * Key in player persistent data, shared between ticks. It holds the value left after the
     * previous tick's scaling.
     */
    private static final String LAST_EXHAUSTION = "solviren.classes.last_exhaustion";

    @SubscribeEvent
    public void playerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the END phase only, and only for ServerPlayer instances.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()
                || !(event.player instanceof ServerPlayer player)) return;
        float current = player.m_36324_().m_150380_();
        CompoundTag data = player.getPersistentData();
        // On the first tick, or after the key is lost, previous equals current, so nothing is
        // scaled and only the baseline is stored.
        float previous = data.m_128441_(LAST_EXHAUSTION)
                ? data.m_128457_(LAST_EXHAUSTION) : current;
        // Scale only the exhaustion gained since the last tick by the class multiplier.
        if (current > previous) {
            float multiplier = exhaustionMultiplier(player);
            // Worked example: previous 2.0, current 2.5, soldado multiplier 1.3, giving 2.0 + 0.5
            // × 1.3 = 2.65. A falling value is never scaled, only stored.
            current = previous + (current - previous) * multiplier;
            player.m_36324_().m_150378_(current);
        }
        // Storing the scaled result, not the raw one, keeps the scaled part from being counted
        // again next tick.
        data.m_128350_(LAST_EXHAUSTION, current);
    }

    private static float exhaustionMultiplier(ServerPlayer player) {
        String cls = ClassData.getClassId(player);
        if (cls.equals("soldado")) return 1.3F;
        if (cls.equals("engenheiro")) return 1.2F;
        if (cls.equals("fazendeiro")) {
            // Worked example: sustento 2, autossuficiencia 1 and vida_sustentavel above 0 give 20
            // + 10 + 10 = 40, so the multiplier is 0.6. The cap keeps it at 0.6 or higher.
            int reduction = Math.min(40, ClassData.rank(player, "sustento") * 10
                    + ClassData.rank(player, "autossuficiencia") * 10
                    + (ClassData.rank(player, "vida_sustentavel") > 0 ? 10 : 0));
            return 1F - reduction / 100F;
        }
        if (cls.equals("lobo_solitario")) return 0.8F;
        return 1F;
    }

    @SubscribeEvent
    public void cropBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)
                || !ClassData.getClassId(player).equals("fazendeiro")) return;
        if (!(event.getState().m_60734_() instanceof CropBlock crop) || !crop.m_52307_(event.getState())) return;
        // Worked example: cultivo 3 and colheita_cuidadosa 2 give 50, so the roll from
        // m_188503_(100) must fall below 50. The cap keeps at least a 10-point gap.
        int chance = Math.min(90, 10
                * (ClassData.rank(player, "cultivo") + ClassData.rank(player, "colheita_cuidadosa")));
        if (chance <= 0 || player.m_217043_().m_188503_(100) >= chance) return;
        // Bonus harvest: pop one extra item of the first non-empty drop.
        List<ItemStack> drops = Block.m_49874_(event.getState(), player.m_284548_(),
                event.getPos(), null, player, player.m_21205_());
        drops.stream().filter(drop -> !drop.m_41619_()).findFirst().ifPresent(stack ->
                Block.m_49840_(player.m_284548_(), event.getPos(), stack.m_255036_(1)));
    }
}
