/*
 * Grants class XP for killing players and hostile mobs, harvesting fully grown crops, mining ores
 * the player did not place, and crafting or smelting items from the "create" namespace. Each
 * handler picks a base amount and passes it through per-position cooldowns and a per-category
 * hourly cap, both stored in the player's persistent data. The reward step then adds an affinity
 * bonus when the player's class matches, adds the XP and syncs the player. Two static maps hold
 * player-placed blocks and position cooldowns, and the server tick handler prunes them in bounded
 * batches.
 */
package br.com.solviren.classes;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class ClassXpEvents {
    /**
     * Keys in the player's persistent data. limitedAmount appends "." and a category, so mining
     * uses "solviren.xp.window.start.mining" and "solviren.xp.window.total.mining".
     */
    private static final String WINDOW_START = "solviren.xp.window.start";
    private static final String WINDOW_TOTAL = "solviren.xp.window.total";
    /**
     * Game time, in ticks, of the last create craft or smelt that paid XP.
     */
    private static final String CREATE_LAST = "solviren.xp.create.last";
    // Blocks placed by players; breaking them again gives no mining XP.
    private static final Map<String, PlacedBlock> placedBlocks = new ConcurrentHashMap<>();
    /**
     * Last use, in epoch milliseconds, of each "crop:" or "ore:" position key. onCooldown reads
     * and writes these entries, and serverTick prunes the ones older than an hour.
     */
    private static final Map<String, Long> positionCooldowns = new ConcurrentHashMap<>();
    /**
     * Server tick of the last cleanup. Because it starts at 0, the first cleanup runs once the
     * tick count reaches 1200.
     */
    private static long lastCleanupTick;
    // Each cleanup goes on from where the last one stopped.
    private static Iterator<Map.Entry<String, Long>> cooldownScan = Collections.emptyIterator();
    private static Iterator<Map.Entry<String, PlacedBlock>> placedScan = Collections.emptyIterator();

    @SubscribeEvent
    public void mobDeath(LivingDeathEvent event) {
        // getEntity is the responsible entity, so a projectile's shooter gets the credit; only
        // server-side players are credited.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        // Killing another player pays a uniform amount from playerKillMin to playerKillMax
        // inclusive. For example, min 5 and max 8 gives nextInt(4)+5, so 5 to 8. Killing yourself
        // falls through and then fails the Enemy check.
        if (event.getEntity() instanceof ServerPlayer victim && !victim.getUUID().equals(player.getUUID())) {
            int amount = player.getRandom().nextInt(ClassXpConfig.playerKillMax() - ClassXpConfig.playerKillMin() + 1)
                    + ClassXpConfig.playerKillMin();
            reward(player, amount, "soldado");
            return;
        }
        // Non-hostile mobs give nothing. Hostile kills use the same inclusive range formula with
        // the hostile bounds.
        if (!(event.getEntity() instanceof Enemy)) return;
        int base = ClassXpConfig.hostileMin() + player.getRandom().nextInt(ClassXpConfig.hostileMax() - ClassXpConfig.hostileMin() + 1);
        reward(player, base, "soldado");
    }

    @SubscribeEvent
    public void blockPlace(BlockEvent.EntityPlaceEvent event) {
        // Every block a player places is remembered, not only ores, keyed by dimension and packed
        // position. A later placement at the same key overwrites the entry.
        if (!(event.getEntity() instanceof ServerPlayer) || !(event.getLevel() instanceof ServerLevel level)) return;
        Block block = event.getState().getBlock();
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);
        placedBlocks.put(blockKey(level.dimension().location().toString(), event.getPos()),
                new PlacedBlock(level.dimension().location().toString(), event.getPos().asLong(), blockId == null ? "" : blockId.toString()));
    }

    @SubscribeEvent
    public void serverTick(ServerTickEvent.Post event) {
        // Cleanup runs at most once every 1200 server ticks and checks at most 256 entries of each
        // map per run, so large maps are spread across several runs.
        if (event.getServer().getTickCount() - lastCleanupTick < 1200) return;
        lastCleanupTick = event.getServer().getTickCount();
        long now = System.currentTimeMillis();
        int checked = 0;
        // A new iterator is taken only after the previous scan reached its end. ConcurrentHashMap
        // iterators tolerate the removals made during the loop.
        if (!cooldownScan.hasNext()) cooldownScan = positionCooldowns.entrySet().iterator();
        while (cooldownScan.hasNext()) {
            var entry = cooldownScan.next();
            // Entries unused for over an hour are dropped. The two-argument remove leaves an entry
            // alone if onCooldown refreshed it after it was read.
            if (now - entry.getValue() > 3_600_000L) positionCooldowns.remove(entry.getKey(), entry.getValue());
            if (++checked >= 256) break;
        }
        checked = 0;
        if (!placedScan.hasNext()) placedScan = placedBlocks.entrySet().iterator();
        while (placedScan.hasNext()) {
            var entry = placedScan.next();
            PlacedBlock placed = entry.getValue();
            ResourceLocation dimensionId = ResourceLocation.tryParse(placed.dimension());
            ResourceLocation blockId = ResourceLocation.tryParse(placed.blockId());
            // Entries whose ids fail to parse are kept but still count against the 256-entry
            // budget.
            if (dimensionId == null || blockId == null) {
                if (++checked >= 256) break;
                continue;
            }
            // Positions in an unknown dimension or an unloaded chunk are skipped, so their entries
            // wait for a later pass.
            ServerLevel level = event.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, dimensionId));
            BlockPos pos = BlockPos.of(placed.position());
            // Forget the entry once the block at that position is no longer the one that was placed.
            if (level != null && level.hasChunkAt(pos)) {
                ResourceLocation current = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
                if (!blockId.equals(current)) {
                    // The two-argument remove keeps a newer placement stored under the same key in
                    // the meantime.
                    placedBlocks.remove(entry.getKey(), placed);
                }
            }
            if (++checked >= 256) break;
        }
    }

    @SubscribeEvent
    public void blockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) return;
        String dimension = level.dimension().location().toString();
        String key = blockKey(dimension, event.getPos());
        // Any break removes the placement record, whether or not XP follows.
        boolean playerPlaced = placedBlocks.remove(key) != null;
        BlockState state = event.getState();
        Block block = state.getBlock();
        // Fully grown crops pay farmer XP even when player-placed. The cooldown is per position,
        // so the same spot pays again only after cropCooldownSeconds.
        if (block instanceof CropBlock crop && crop.isMaxAge(state)) {
            if (onCooldown("crop:" + key, ClassXpConfig.cropCooldownSeconds())) return;
            int amount = limitedAmount(player, "crop", ClassXpConfig.cropXp(),
                    ClassXpConfig.genericWindowLimit(), 3600);
            if (amount > 0) reward(player, amount, "fazendeiro");
            return;
        }
        // Player-placed blocks and non-ores stop here, so placing an ore and mining it again pays
        // nothing.
        if (playerPlaced || !isOre(block)) return;
        int base = ClassXpConfig.oreXp(blockId(block));
        // A configured base of zero or less stops before any cooldown is recorded. Otherwise each
        // position pays at most once per 20 seconds.
        if (base <= 0 || onCooldown("ore:" + key, 20)) return;
        int amount = limitedAmount(player, "mining", base,
                ClassXpConfig.genericWindowLimit(), 3600);
        if (amount > 0) reward(player, amount, "engenheiro");
    }

    @SubscribeEvent
    public void crafted(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        rewardCreateResult(player, event.getCrafting());
    }

    @SubscribeEvent
    public void smelted(PlayerEvent.ItemSmeltedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        rewardCreateResult(player, event.getSmelting());
    }

    private static void rewardCreateResult(ServerPlayer player, ItemStack result) {
        // Only non-empty results whose item id is in the "create" namespace count.
        if (result.isEmpty() || !isCreateItem(result)) return;
        long now = player.level().getGameTime();
        long last = player.getPersistentData().getLong(CREATE_LAST);
        // Game time is in ticks, so the seconds setting is multiplied by 20. A player with no
        // stored value reads last as 0 and passes once game time exceeds the cooldown.
        if (now - last < ClassXpConfig.createCraftCooldownSeconds() * 20L) return;
        int amount = limitedAmount(player, "create", ClassXpConfig.createCraftXp(),
                ClassXpConfig.genericWindowLimit(), 3600);
        if (amount <= 0) return;
        // The timestamp is stored only when XP is actually paid, so a capped attempt does not
        // restart the cooldown.
        player.getPersistentData().putLong(CREATE_LAST, now);
        reward(player, amount, "engenheiro");
    }

    private static boolean isCreateItem(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id != null && id.getNamespace().equals("create");
    }

    private static boolean isOre(Block block) {
        // Vanilla ore tags cover most ores. Copper and ancient debris are matched by substring of
        // the id path, e.g. "deepslate_copper_ore" contains "copper_ore".
        return block.defaultBlockState().is(BlockTags.COAL_ORES)
                || block.defaultBlockState().is(BlockTags.IRON_ORES)
                || block.defaultBlockState().is(BlockTags.GOLD_ORES)
                || block.defaultBlockState().is(BlockTags.DIAMOND_ORES)
                || block.defaultBlockState().is(BlockTags.EMERALD_ORES)
                || block.defaultBlockState().is(BlockTags.LAPIS_ORES)
                || block.defaultBlockState().is(BlockTags.REDSTONE_ORES)
                || blockId(block).contains("copper_ore")
                || blockId(block).contains("ancient_debris");
    }

    private static String blockId(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        // Returns only the path, without the namespace, so oreXp and the substring checks see e.g.
        // "iron_ore". Unregistered blocks give "".
        return id == null ? "" : id.getPath();
    }

    // Caps the XP a player can earn per category within a rolling time window.
    private static int limitedAmount(ServerPlayer player, String category, int base, int limit, int seconds) {
        CompoundTag data = player.getPersistentData();
        long now = System.currentTimeMillis();
        long start = data.getLong(WINDOW_START + "." + category);
        int total = data.getInt(WINDOW_TOTAL + "." + category);
        // A missing start (read as 0) or a window older than the given seconds opens a new window
        // from now with nothing earned.
        if (start == 0L || now - start >= seconds * 1_000L) {
            start = now;
            total = 0;
        }
        // Once the cap is reached, nothing is paid until the window ends. With limit 100, 90
        // already earned and a base of 25, the player gets min(25, 10) = 10 and the stored total
        // becomes 100.
        if (total >= limit) return 0;
        int amount = Math.min(base, limit - total);
        data.putLong(WINDOW_START + "." + category, start);
        data.putInt(WINDOW_TOTAL + "." + category, total + amount);
        return amount;
    }

    private static void reward(ServerPlayer player, int amount, String affinity) {
        String playerClass = ClassData.getClassId(player);
        // Players without a class get nothing, and no sync is sent.
        if (playerClass.isBlank()) return;
        // A matching class gets 25% more, rounded, and at least one extra: 1 becomes 2, 4 becomes
        // 5, and 10 becomes 13 (12.5 rounds up).
        if (playerClass.equals(affinity)) amount = Math.max(amount + 1, Math.round(amount * 1.25F));
        ClassData.addXp(player, amount);
        NetworkHandler.sync(player);
    }

    private static String blockKey(String dimension, BlockPos pos) {
        return dimension + ":" + pos.asLong();
    }

    private static boolean onCooldown(String key, int seconds) {
        long now = System.currentTimeMillis();
        // Each call records now even while the position is still cooling down, so repeated
        // attempts keep pushing the window forward. It returns true only if the previous use is
        // newer than the given seconds.
        Long previous = positionCooldowns.put(key, now);
        return previous != null && now - previous < seconds * 1_000L;
    }

    /**
     * Keeps the dimension and block id so serverTick can recheck the position from the value
     * alone.
     */
    private record PlacedBlock(String dimension, long position, String blockId) {
    }
}
