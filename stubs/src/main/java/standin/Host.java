// Stand-in for the Minecraft 1.21.1 client with its integrated server and the NeoForge 21.1 mod loader:
// loads the mods found on the classpath, starts the server, and does what the game would for the console's verbs.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
    private static final Map<String, ServerPlayer> SAVED = new HashMap<>();
    private static final List<String> LOADED = new ArrayList<>();
    private static MinecraftServer server;

    private Host() {}

    public static MinecraftServer server() { return server; }
    public static List<String> loadedMods() { return Collections.unmodifiableList(LOADED); }

    // ---- mod loading ----

    /** Finds each mod by its META-INF/neoforge.mods.toml, registers its @EventBusSubscriber classes, constructs its @Mod class and fills the registries. */
    public static synchronized void loadMods() {
        if (!LOADED.isEmpty()) return;
        List.of(Items.AIR, Blocks.AIR, MobEffects.POISON, EntityType.PLAYER);
        FactionControl.registerContent();
        Items.register("lrtactical:consumable");
        IEventBus modBus = IEventBus.create();
        try {
            for (URL toml : Collections.list(Host.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) loadMod(toml, modBus);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Only these five registries get a RegisterEvent. NeoForge fires one for every registry,
        // so a mod's handlers for any other registry, such as sounds or data components, never run
        // here.
        for (var registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.MOB_EFFECT, BuiltInRegistries.CREATIVE_MODE_TAB))
            modBus.post(new RegisterEvent(registry));
        modBus.post(new RegisterPayloadHandlersEvent());
        ClientHost.registerModEvents(modBus);
    }

    private static void loadMod(URL toml, IEventBus modBus) throws IOException {
        String text;
        try (InputStream in = toml.openStream()) { text = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        Matcher m = MOD_ID.matcher(text);
        // Only the first modId in the file is read. NeoForge loads each [[mods]] entry of a
        // mods.toml, so a second mod declared in the same file gets no @Mod class constructed and
        // is not counted as loaded here.
        if (!m.find()) throw new IllegalStateException("No modId in " + toml);
        String modId = m.group(1);
        try (InputStream lang = Host.class.getClassLoader().getResourceAsStream("assets/" + modId + "/lang/en_us.json")) {
            if (lang != null) Language.getInstance().load(lang);
        }
        Class<?> modClass = null;
        for (String name : classNames(toml)) {
            Class<?> type;
            try { type = Class.forName(name, false, Host.class.getClassLoader()); } catch (ClassNotFoundException | LinkageError e) { continue; }
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) modClass = type;
            EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
            if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId)) && Arrays.asList(sub.value()).contains(Dist.CLIENT))
                (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
        }
        if (modClass == null) throw new IllegalStateException("No @Mod class for " + modId);
        try {
            // Only a constructor taking exactly one IEventBus is looked up. NeoForge also accepts
            // @Mod constructors that take a ModContainer or a Dist, alongside or instead of the
            // bus, and such a mod fails here with a reflective error.
            modClass.getConstructor(IEventBus.class).newInstance(modBus);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + modId + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        LOADED.add(modId);
    }

    /** The classes beside the mods.toml: in the same folder tree or jar. */
    private static List<String> classNames(URL toml) throws IOException {
        String url = toml.toString();
        String rootUrl = url.substring(0, url.length() - "META-INF/neoforge.mods.toml".length());
        if (rootUrl.startsWith("jar:")) {
            try (JarFile jar = new JarFile(Path.of(java.net.URI.create(rootUrl.substring(4, rootUrl.indexOf("!/")))).toFile())) {
                return jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).map(n -> n.substring(0, n.length() - 6).replace('/', '.')).toList();
            }
        }
        Path root;
        try { root = Path.of(new URL(rootUrl).toURI()); } catch (URISyntaxException e) { throw new IOException(e); }
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(f -> f.toString().endsWith(".class")).map(f -> root.relativize(f).toString().replace('\\', '/'))
                    .map(n -> n.substring(0, n.length() - 6).replace('/', '.')).sorted().toList();
        }
    }

    // ---- server ----

    /** Starts a new server; Faction Control's /faction command is there unless factionControl is false. */
    public static MinecraftServer startServer(Consumer<String> printer, boolean factionControl) {
        loadMods();
        server = new MinecraftServer(printer);
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        setblockCommand(server.getCommands().getDispatcher());
        if (factionControl) FactionControl.registerCommand(server.getCommands().getDispatcher());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        return server;
    }

    public static ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("No player named " + name + " is online");
        return p;
    }

    public static ServerPlayer login(String name, boolean op) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is already online");
        ServerPlayer p = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        ServerPlayer saved = SAVED.remove(name.toLowerCase());
        if (saved != null) p.restoreFrom(saved, true);
        // Every login starts at 0, 64, 0, even for a returning player. The game puts a new player
        // at the world spawn and a returning one where they logged out.
        p.setPos(0, 64, 0);
        p.setPermissionLevel(op ? 4 : 0);
        server.getPlayerList().add(p);
        server.announce(name + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    public static void logout(String name) {
        ServerPlayer p = player(name);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        server.getPlayerList().remove(p);
        SAVED.put(name.toLowerCase(), p);
        server.announce(name + " left the game");
    }

    /** N game ticks: the server (levels, players, effects), then the client. */
    public static void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            ClientHost.tick();
        }
    }

    /** A command run by a player, or by the console when player is null; its result (0 when it failed or was cancelled). */
    public static int command(ServerPlayer player, String line) {
        return server.getCommands().performPrefixedCommand(player == null ? server.createCommandSourceStack() : player.createCommandSourceStack(), line);
    }

    // ---- items ----

    /** An item by id; another mod's item (not minecraft's) is registered when first named. */
    public static Item item(String id) {
        ResourceLocation rl = ResourceLocation.parse(id);
        if (BuiltInRegistries.ITEM.containsKey(rl)) return BuiltInRegistries.ITEM.get(rl);
        if (rl.getNamespace().equals("minecraft") || LOADED.contains(rl.getNamespace())) throw new IllegalArgumentException("Unknown item " + rl);
        // An unknown id outside minecraft and the loaded mods is created on demand here. In the
        // game the item registry is frozen after loading, so such an id names no item.
        return Items.register(rl.toString());
    }

    public static ItemStack give(ServerPlayer p, String id, int count, String consumable) {
        ItemStack stack = stack(id, count, consumable);
        p.getInventory().setItem(p.getInventory().selected, stack);
        return stack;
    }

    /** A stack of an item; a LesRaisins consumable id goes into its custom data. */
    public static ItemStack stack(String id, int count, String consumable) {
        ItemStack stack = new ItemStack(item(id), count);
        if (consumable != null) {
            CompoundTag tag = new CompoundTag();
            tag.putString("ConsumableId", consumable.contains(":") ? consumable : "lrtactical:" + consumable);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return stack;
    }

    /** Right-click with the held item, in the air; false when nothing handled it. */
    public static boolean useItem(ServerPlayer p) { return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND)).isCanceled(); }

    public static boolean useOn(ServerPlayer p, Entity target) { return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, target)).isCanceled(); }

    /** The held item is used over a tick, used up and counted in the ITEM_USED stat; a tick later the mods see it. */
    public static boolean consume(ServerPlayer p) {
        ItemStack held = p.getMainHandItem();
        if (held.isEmpty()) return false;
        // The use lasts one tick here. The game holds it for the item's use duration, such as 32
        // ticks for most food, before it finishes.
        tick(1);
        player(p.getGameProfile().getName()).getStats().increment(Stats.ITEM_USED.get(held.getItem()), 1);
        held.shrink(1);
        tick(1);
        return true;
    }

    public static ItemStack craft(ServerPlayer p, String id, boolean smelted) {
        ItemStack stack = new ItemStack(item(id));
        NeoForge.EVENT_BUS.post(smelted ? new PlayerEvent.ItemSmeltedEvent(p, stack) : new PlayerEvent.ItemCraftedEvent(p, stack));
        ItemStack taken = stack.copy();
        if (!p.getInventory().add(stack)) p.drop(stack, false);
        return taken;
    }

    // ---- combat ----

    public static EntityType<?> entityType(String id, boolean hostile, boolean undead) {
        ResourceLocation rl = ResourceLocation.parse(id);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(rl);
        // An unknown entity id is registered on demand here with the hostile and undead flags
        // given. The game's frozen registry has no such type.
        return type != null ? type : EntityType.register(rl.toString(), hostile, undead);
    }

    /** A mob of that type tries to join the level; true when it did. */
    public static boolean spawn(String id, boolean hostile, boolean undead) {
        Mob mob = entityType(id, hostile, undead).create(server.overworld());
        return server.overworld().addFreshEntity(mob);
    }

    public static boolean attack(ServerPlayer attacker, LivingEntity target, float amount) {
        attacker.causeFoodExhaustion(0.1F);
        return damage(target, attacker.damageSources().playerAttack(attacker), amount);
    }

    /** Damage from a mob of the given type, "explosion", "projectile", or nothing (generic). */
    public static boolean hurt(ServerPlayer p, float amount, String cause) {
        ServerLevel level = p.serverLevel();
        DamageSource source = cause == null ? p.damageSources().generic()
                : cause.equals("explosion") ? p.damageSources().explosion(null, null)
                : cause.equals("projectile") ? p.damageSources().thrown(new Entity(EntityType.ARROW, level) {}, null)
                : p.damageSources().mobAttack(entityType(cause, true, false).create(level));
        return damage(p, source, amount);
    }

    private static boolean damage(LivingEntity target, DamageSource source, float amount) {
        if (target instanceof ServerPlayer p) p.causeFoodExhaustion(0.1F);
        return target.hurt(source, amount);
    }

    public static boolean fall(ServerPlayer p, float distance) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(p, distance, 1.0F));
        if (event.isCanceled()) return false;
        // The safe distance is a fixed 3 here. The game subtracts the safe-fall-distance attribute
        // and the jump boost level instead. For example, distance 10 with multiplier 1 gives
        // ceil(7) = 7 damage here, whatever the player's effects.
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        return damage > 0 && damage(p, p.damageSources().fall(), damage);
    }

    /** The player kills another online player, or a mob of the given type. */
    public static boolean kill(ServerPlayer killer, String what) {
        LivingEntity victim = server.getPlayerList().getPlayerByName(what);
        if (victim == null) victim = entityType(what, false, false).create(server.overworld());
        return attack(killer, victim, Float.MAX_VALUE);
    }

    // ---- blocks ----

    private static final Pattern BLOCK = Pattern.compile("([a-z0-9_.:/-]+)(?:\\[age=(\\d+)])?");

    public static BlockState blockState(String spec) {
        Matcher m = BLOCK.matcher(spec);
        if (!m.matches()) throw new IllegalArgumentException("Bad block " + spec);
        ResourceLocation id = ResourceLocation.parse(m.group(1));
        if (!BuiltInRegistries.BLOCK.containsKey(id)) throw new IllegalArgumentException("Unknown block " + id);
        Block block = BuiltInRegistries.BLOCK.get(id);
        // Any block takes an age, and values above 7 are clamped to 7. The game rejects a property
        // a block lacks or a value outside that block's own range, such as age=5 on a block whose
        // age only goes to 3.
        return new BlockState(block, m.group(2) == null ? 0 : Math.min(7, Integer.parseInt(m.group(2))));
    }

    // The game's own /setblock X Y Z BLOCK[age=N] (permission 2): the block is there as the world made it, with no place event.
    private static void setblockCommand(CommandDispatcher<CommandSourceStack> dispatcher) {
        ArgumentType<BlockState> block = reader -> {
            String spec = reader.getRemaining().split(" ")[0];
            try { BlockState state = blockState(spec); reader.setCursor(reader.getCursor() + spec.length()); return state; }
            catch (IllegalArgumentException e) { throw new CommandSyntaxException(e.getMessage()); }
        };
        // Coordinates here are plain integers only. The game's /setblock also takes relative ~ and
        // local ^ positions and an optional destroy, keep or replace mode.
        IntegerArgumentType coordinate = IntegerArgumentType.integer(Integer.MIN_VALUE);
        dispatcher.register(Commands.literal("setblock").requires(s -> s.hasPermission(2))
                .then(Commands.argument("x", coordinate).then(Commands.argument("y", coordinate).then(Commands.argument("z", coordinate)
                .then(Commands.argument("block", block).executes(c -> {
                    BlockPos pos = new BlockPos(IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "y"), IntegerArgumentType.getInteger(c, "z"));
                    c.getSource().getServer().overworld().setBlock(pos, c.getArgument("block", BlockState.class), 3);
                    c.getSource().sendSuccess(() -> Component.literal("Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), true);
                    return 1;
                }))))));
    }

    /** Places the block unless the place event is cancelled. */
    public static boolean place(ServerPlayer p, BlockState state, BlockPos pos) {
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(p.serverLevel(), pos, state, p)).isCanceled()) return false;
        return p.serverLevel().setBlock(pos, state, 3);
    }

    /** Breaks the block unless the break event is cancelled; its drops fall unless in creative. */
    public static boolean breakBlock(ServerPlayer p, BlockPos pos) {
        ServerLevel level = p.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, p)).isCanceled()) return false;
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        p.causeFoodExhaustion(0.005F);
        if (!p.getAbilities().instabuild) Block.getDrops(state, level, pos, null, p, p.getMainHandItem()).forEach(s -> Block.popResource(level, pos, s));
        return true;
    }

    // ---- show ----

    public static String show(ServerPlayer p) {
        StringBuilder out = new StringBuilder();
        out.append(p.getGameProfile().getName()).append(": health ").append(p.getHealth()).append('/').append(p.getMaxHealth())
                .append(", speed ").append(round(p.getAttributeValue(Attributes.MOVEMENT_SPEED)))
                .append(", attack speed ").append(round(p.getAttributeValue(Attributes.ATTACK_SPEED)))
                .append(", food ").append(p.getFoodData().getFoodLevel()).append(" (exhaustion ").append(round(p.getFoodData().getExhaustionLevel())).append(")")
                .append(p.isSprinting() ? ", sprinting" : "")
                .append("\n  effects: ").append(p.getActiveEffects())
                .append("\n  tags: ").append(p.getTags())
                .append("\n  held: ").append(p.getMainHandItem())
                .append("\n  inventory: [");
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (!s.isEmpty()) out.append(out.charAt(out.length() - 1) == '[' ? "" : ", ").append(i).append('=').append(s);
        }
        return out.append("]\n  persistent data: ").append(p.getPersistentData()).toString();
    }

    private static String round(double v) { return String.valueOf(Math.round(v * 10000) / 10000.0); }
}
