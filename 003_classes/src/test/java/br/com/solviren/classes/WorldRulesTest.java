/*
 * Checks class XP from kills, harvests, mining and crafting, including per-spot cooldowns, an
 * hourly cap and level and point growth. It also covers the XP TOML with its normalization and
 * .bak fallback, faction commands and flag placement gated by class and skills, exhaustion
 * multipliers, the farmer's bonus drop and the hostile-mob allow list. Helpers measure XP as a
 * cumulative total so level-ups don't hide gains, and a fixed RandomSource pins every roll. The
 * last test restarts the server, so it carries Integer.MAX_VALUE as its order, above the default
 * order the other tests keep.
 */
package br.com.solviren.classes;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.IntUnaryOperator;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import standin.Host;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WorldRulesTest {
    static { Game.DIR.toFile(); }
    static final ServerPlayer OP = Game.join("wrOp", true);
    static final Path TOML = Game.config("solviren_classes-server.toml"), BAK = Game.config("solviren_classes-server.toml.bak"),
            MOBS = Game.config("redenerds_core/zumbis_permitidos.json");
    static final String RIPE = "wheat[age=7]", CREATE = "Criar faccao exige Lider de Faccao do Capitao ou Fundacao Solo do Lobo Solitario.",
            SET_FLAG = "Posicionar a bandeira exige Fundacao, Base Fortificada ou Fundacao Solo.";
    /**
     * Shared across tests. Each pos() takes the next x, so no two calls reuse a spot or its
     * cooldown.
     */
    static int x = 1000;

    static BlockPos pos() { return new BlockPos(x++, 64, 1000); }
    static String n(ServerPlayer p) { return p.getGameProfile().getName(); }
    /**
     * nextInt(bound) returns f(bound) and nextFloat returns 0, so b -> b - 1 forces the top of a
     * range and b -> 0 the bottom.
     */
    static RandomSource rnd(IntUnaryOperator f) { return new RandomSource() { public int nextInt(int b) { return f.applyAsInt(b); } public float nextFloat() { return 0; } }; }
    static void addXp(ServerPlayer p, int xp) { Host.command(OP, "nerddeadclass admin addxp " + n(p) + " " + xp); }
    static ServerPlayer with(String cls, String... skills) { // the XP for just enough points, then each skill bought
        ServerPlayer p = Game.withClass(cls);
        // XP for levels 1 to n - 1 brings a new player to level n. Each unlock must return 1, so a
        // skill that can't be bought fails here.
        for (int l = 1; l < skills.length; l++) addXp(p, ClassData.required(l));
        for (String s : skills) assertEquals(1, Host.command(p, "nerddeadclass unlock " + s), s);
        return p;
    }
    /**
     * Cumulative XP is the current XP plus the requirement of every level already passed; for
     * example, level 2 with 76 XP gives 76 + 100 = 176.
     */
    static int total(ServerPlayer p) {
        int t = ClassData.getXp(p = Game.current(p));
        for (int l = 1; l < ClassData.getLevel(p); l++) t += ClassData.required(l);
        return t;
    }
    static int gain(ServerPlayer p, Runnable r) { int t = total(p); r.run(); return total(p) - t; }
    static void harvest(ServerPlayer p, String block, BlockPos at) { Host.place(p, Host.blockState(block), at); Host.breakBlock(p, at); }
    /**
     * The ore is set by /setblock with no player source rather than placed by the player, so
     * mining it is not treated as player-placed.
     */
    static void mine(ServerPlayer p, String ore, BlockPos at) { Host.command(null, "/setblock " + at.getX() + " " + at.getY() + " " + at.getZ() + " " + ore); Host.breakBlock(p, at); }
    static float exhaustion(ServerPlayer p) { return p.getFoodData().getExhaustionLevel(); }
    static void tires(double expected, ServerPlayer p) { // only the gain since the last tick is scaled
        // Exhaustion starts at 1 and a tick passes first, so only the 1 added next is scaled: a
        // multiplier m leaves 1 + m.
        p.getFoodData().setExhaustion(1);
        Host.tick(1);
        p.causeFoodExhaustion(1);
        Host.tick(1);
        assertEquals(1 + expected, exhaustion(p), 1e-4, n(p));
    }
    static String canCreate(ServerPlayer p, boolean v) { return "[" + n(p) + "] Faction Control: " + n(p) + " cancreate = " + v; }
    /**
     * An allowed command returns 1 and echoes that it ran. A refused one returns 0 and prints only
     * the reason.
     */
    static void faction(ServerPlayer p, String cmd, String reason) {
        int m = Game.mark();
        assertEquals(reason == null ? 1 : 0, Host.command(p, "faction " + cmd), n(p) + " " + cmd);
        assertEquals(List.of("[" + n(p) + "] " + (reason == null ? "Faction Control: /faction " + cmd + " ran" : reason)), Game.since(m));
    }
    static boolean flag(ServerPlayer p, BlockPos at) {
        int m = Game.mark();
        boolean placed = Host.place(p, Host.blockState("faction_control:flag_block"), at);
        assertEquals(placed ? List.of() : List.of("[" + n(p) + "] A bandeira exige Fundacao, Base Fortificada ou Fundacao Solo."), Game.since(m));
        return placed;
    }
    /**
     * The level's dropped-item list grows in place, so the part past its old size is this harvest.
     * Each entry prints as count and id.
     */
    static List<String> drops(ServerPlayer p, int age) {
        List<?> all = p.serverLevel().droppedItems();
        int before = all.size();
        harvest(p, "wheat[age=" + age + "]", pos());
        return all.subList(before, all.size()).stream().map(String::valueOf).toList();
    }
    static void toml(String text) throws Exception { Files.writeString(TOML, text); ClassXpConfig.load(); }
    /**
     * Deleting the TOML and its .bak before loading makes the load write the default file again.
     */
    static void restoreToml() throws Exception { Files.deleteIfExists(TOML); Files.deleteIfExists(BAK); ClassXpConfig.load(); }
    /**
     * The allow list is read when the server starts, so each change restarts it. The flag says
     * whether Faction Control is present.
     */
    static void mobs(String json, boolean factionControl) throws Exception { Files.writeString(MOBS, json); Host.startServer(line -> {}, factionControl); }
    static List<Boolean> spawn(String... hostileIds) { return List.of(hostileIds).stream().map(id -> Host.spawn(id, true, false)).toList(); }

    // XP and levels
    @Test
    void soldadoLevelsUpFromPlayerKills() {
        ServerPlayer sold = Game.withClass("soldado"), victim = Game.withClass("medico");
        // The top roll of each range makes each player kill pay its full amount.
        sold.setRandom(rnd(b -> b - 1));
        Host.kill(sold, n(victim));
        Host.kill(sold, n(victim));
        // 2 x round(70 x 1.25) = 176 = 100 for level 1 + 76
        assertEquals(List.of(2, 76, 2), List.of(ClassData.getLevel(sold), ClassData.getXp(sold), ClassData.getPoints(sold)));
        // Level and points stop at 100 however much XP is added.
        addXp(sold, 20_000_000);
        assertEquals(List.of(100, 100), List.of(ClassData.getLevel(sold), ClassData.getPoints(sold)));
    }

    @Test
    void eachXpSourcePaysItsClassWithCooldownsAndAnHourlyCap() {
        ServerPlayer sold = Game.withClass("soldado"), med = Game.withClass("medico"), faz = Game.withClass("fazendeiro"),
                eng = Game.withClass("engenheiro"), victim = Game.withClass("lobo_solitario");
        // med shares the same pinned random source, so its rolls are top ones too.
        sold.setRandom(rnd(b -> b - 1));
        med.setRandom(sold.getRandom());
        // A hostile kill pays the soldado, a cow pays nothing, and a player kill pays the medico
        // 70.
        assertEquals(13, gain(sold, () -> Host.kill(sold, "zombie")));
        assertEquals(0, gain(sold, () -> Host.kill(sold, "cow")));
        assertEquals(70, gain(med, () -> Host.kill(med, n(victim))));

        BlockPos crop = pos(), ore = pos();
        assertEquals(4, gain(faz, () -> harvest(faz, RIPE, crop)));
        assertEquals(0, gain(med, () -> harvest(med, RIPE, crop))); // the spot's cooldown, whoever harvests
        assertEquals(3, gain(med, () -> harvest(med, RIPE, pos())));
        // Wheat below age 7 pays nothing, and mining the same ore spot a second time pays nothing.
        assertEquals(0, gain(faz, () -> harvest(faz, "wheat[age=6]", pos())));
        assertEquals(4, gain(eng, () -> mine(eng, "coal_ore", ore)));
        assertEquals(0, gain(eng, () -> mine(eng, "coal_ore", ore)));
        assertEquals(0, gain(eng, () -> harvest(eng, "coal_ore", pos()))); // placed by a player

        // Stone pays nothing and brass pays 6. With the second flag set, a repeat pays only once
        // 100 ticks have passed; 99 are not enough.
        assertEquals(0, gain(eng, () -> Host.craft(eng, "stone", false)));
        assertEquals(6, gain(eng, () -> Host.craft(eng, "create:brass_ingot", false)));
        assertEquals(0, gain(eng, () -> Host.craft(eng, "create:brass_ingot", true)));
        Host.tick(99);
        assertEquals(0, gain(eng, () -> Host.craft(eng, "create:brass_ingot", true)));
        Host.tick(1);
        assertEquals(6, gain(eng, () -> Host.craft(eng, "create:brass_ingot", true)));

        // A fresh player, so earlier gains don't count toward this source's hourly cap.
        ServerPlayer miner = Game.withClass("medico");
        int mined = 0;
        for (int i = 0; i < 9; i++) mined += gain(miner, () -> mine(miner, "ancient_debris", pos()));
        assertEquals(300, mined); // 7 x 40 + 20, then nothing within the hour
        assertEquals(3, gain(miner, () -> harvest(miner, RIPE, pos()))); // another source, another cap
    }

    // XP config
    @Test
    void xpConfigIsReadAndNormalized() throws Exception {
        try {
            toml("# mine\n[xp]\nhostile_min = 1\nhostile_max = 0\n\n[antifarm]\ngeneric_window_limit = 0\n");
            ServerPlayer med = Game.withClass("medico"), sold = Game.withClass("soldado");
            assertEquals(1, gain(med, () -> Host.kill(med, "zombie"))); // hostile_max raised to hostile_min
            assertEquals(2, gain(sold, () -> Host.kill(sold, "zombie"))); // x1.25 but at least +1
            assertEquals(1, gain(med, () -> harvest(med, RIPE, pos()))); // window limit raised to 1
            assertEquals(0, gain(med, () -> harvest(med, RIPE, pos())));
        } finally { restoreToml(); }
    }

    @Test
    void aBadXpConfigIsKeptAsBakAndTheDefaultsComeBack() throws Exception {
        // The default file text written by the earlier load, compared after each bad file.
        String defaults = Files.readString(TOML);
        try {
            toml("[xp]\nhostile_min = 2\nhostile_max = 2\n");
            // A non-number value, an unknown section, a duplicate key and a line with no key are
            // each moved to .bak. The TOML is then rewritten with defaults, dropping the valid
            // hostile 2 written just before.
            for (String bad : List.of("[xp]\nhostile_min = abc\n", "[loot]\nx = 1\n", "[xp]\nhostile_min = 1\nhostile_min = 2\n", "[xp]\n= 5\n")) {
                toml(bad);
                assertEquals(List.of(bad, defaults), List.of(Files.readString(BAK), Files.readString(TOML)));
            }
            ServerPlayer sold = Game.withClass("soldado");
            sold.setRandom(rnd(b -> 0));
            assertEquals(6, gain(sold, () -> Host.kill(sold, "zombie"))); // the defaults: 5 x 1.25
        } finally { restoreToml(); }
    }

    // faction rules
    @Test
    void factionCreateNeedsTheSkillAndTheSkillSyncsCanCreate() {
        int m = Game.mark();
        ServerPlayer cap = Game.withClass("capitao"), med = Game.withClass("medico");
        assertTrue(Game.since(m).contains(canCreate(cap, false)));
        m = Game.mark();
        Host.command(cap, "nerddeadclass unlock lider_de_faccao");
        assertEquals(List.of(canCreate(cap, true)), Game.since(m));
        faction(cap, "create Norte", null);
        faction(med, "create Sul", CREATE);
    }

    @Test
    void eachFactionCommandFollowsClassAndSkills() {
        ServerPlayer capNone = Game.withClass("capitao"), cap = with("capitao", "lider_de_faccao"),
                loneNone = Game.withClass("lobo_solitario");
        int m = Game.mark();
        ServerPlayer lone = with("lobo_solitario", "resistencia_knockback", "fundacao");
        assertTrue(Game.since(m).contains(canCreate(lone, true)));
        faction(capNone, "create A", CREATE);
        faction(loneNone, "create B", CREATE);
        faction(lone, "create D", null);
        faction(cap, "invite X", null);
        faction(capNone, "invite X", "Somente o Capitao pode convidar jogadores.");
        faction(lone, "invite X", "Faccoes do Lobo Solitario nao podem convidar jogadores.");
        faction(cap, "kick X", null);
        faction(capNone, "kick X", "Somente o Capitao pode remover jogadores.");
        faction(lone, "accept", "O Lobo Solitario nao pode entrar em outra faccao.");
        faction(lone, "accept Norte", "O Lobo Solitario nao pode entrar em outra faccao.");
        faction(capNone, "accept Norte", null);
        faction(cap, "set flag", SET_FLAG);
        faction(lone, "set flag", null);
    }

    @Test
    void flagBlockOnceWithFundacaoFreelyWithBaseFortificada() {
        ServerPlayer fund = with("capitao", "lider_de_faccao", "fundacao"), lone = with("lobo_solitario", "resistencia_knockback", "fundacao"),
                base = with("capitao", "lider_de_faccao", "fundacao", "expansao_dominio", "base_fortificada"), cap = with("capitao", "lider_de_faccao");
        BlockPos first = pos(), second = pos();
        assertTrue(flag(fund, first));
        assertFalse(flag(fund, pos()));
        faction(fund, "set flag", SET_FLAG);
        assertTrue(Host.breakBlock(fund, first));
        assertTrue(flag(fund, second));
        // The lobo_solitario with fundacao follows the same one-flag rule.
        assertEquals(List.of(true, false, true, true, false), List.of(flag(lone, pos()), flag(lone, pos()), flag(base, pos()), flag(base, pos()), flag(cap, pos())));
        assertTrue(Host.breakBlock(lone, second)); // another's flag: its owner may place again, the breaker still may not
        assertEquals(List.of(true, false), List.of(flag(fund, pos()), flag(lone, pos())));
    }

    // survival
    @Test
    void soldadoTiresFasterWhenAttacking() {
        ServerPlayer sold = Game.withClass("soldado"), med = Game.withClass("medico");
        Host.tick(1);
        Host.attack(sold, med, 1);
        Host.tick(1);
        assertEquals(0.13f, exhaustion(sold), 1e-4); // the attacker's 0.1 x 1.3
    }

    @Test
    void exhaustionFollowsClassAndSkills() {
        // Multipliers are engenheiro 1.2 and lobo_solitario 0.8. A capitao gets 0.95 with the
        // first seven skills (through saciado_2) and 0.8 with all ten, and a fazendeiro 0.7 with
        // its five skills.
        tires(1.2, Game.withClass("engenheiro"));
        tires(0.8, Game.withClass("lobo_solitario"));
        String[] cap = {"lider_de_faccao", "fundacao", "expansao_dominio", "base_fortificada", "lider_auto_sustentavel", "saciado_1", "saciado_2", "saciado_3", "saciado_4", "lider_satisfeito"};
        tires(0.95, with("capitao", java.util.Arrays.copyOf(cap, 7)));
        tires(0.8, with("capitao", cap));
        tires(0.7, with("fazendeiro", "cultivo", "sustento", "vitalidade_rural", "autossuficiencia", "vida_sustentavel"));
        tires(0.6, with("fazendeiro", "cultivo", "sustento", "sustento", "sustento", "vitalidade_rural", "autossuficiencia", "autossuficiencia", "vida_sustentavel")); // 60% capped at 40%
    }

    @Test
    void fazendeiroGetsABonusDropByChance() {
        // Both players have cultivo, but the lobo_solitario gets no bonus even at roll 0.
        ServerPlayer faz = with("fazendeiro", "cultivo", "colheita_cuidadosa"),
                lone = with("lobo_solitario", "resistencia_knockback", "fundacao", "improvisador_notavel", "cultivo");
        faz.setRandom(rnd(b -> 19)); // chance 10 x (1 + 1) = 20
        assertEquals(List.of("1 minecraft:wheat", "1 minecraft:wheat", "1 minecraft:wheat_seeds"), drops(faz, 7));
        // Roll 20 misses the chance of 20, leaving the usual wheat and seeds. Unripe wheat drops
        // one item whatever the roll.
        faz.setRandom(rnd(b -> 20));
        assertEquals(2, drops(faz, 7).size());
        faz.setRandom(rnd(b -> 0));
        assertEquals(1, drops(faz, 6).size());
        lone.setRandom(rnd(b -> 0));
        assertEquals(2, drops(lone, 7).size());
    }

    // hostile mobs
    @Test
    void onlyAllowedHostileMobsJoinTheLevel() {
        // Spawned as hostile, zombie and apocalypsenow:walker_wr join while skeleton and
        // apocalypsenow:boss_wr do not. A non-hostile cow joins anyway.
        assertEquals(List.of(true, false, true, false), spawn("zombie", "skeleton", "apocalypsenow:walker_wr", "apocalypsenow:boss_wr"));
        assertTrue(Host.spawn("cow", false, false));
    }

    // new servers: the allow list read at start, then a server without Faction Control
    @Test
    @Order(Integer.MAX_VALUE)
    void serverStartReadsTheAllowListAndSendsNoCanCreateWithoutFactionControl() throws Exception {
        String original = Files.readString(MOBS);
        try {
            mobs("{\"allowedEntities\":[\"minecraft:skeleton\"]}", true); // no prefixes at all
            assertEquals(List.of(true, false, false), spawn("skeleton", "zombie", "apocalypsenow:walker_wr"));
            // Unparsable and empty files fall back to the default list, so zombie joins and
            // skeleton does not.
            for (String bad : List.of("{not json", "")) {
                mobs(bad, true);
                assertEquals(List.of(true, false), spawn("zombie", "skeleton"), bad);
            }

            // Without Faction Control the faction command is never registered, yet unlocking
            // lider_de_faccao still succeeds.
            mobs(original, false);
            int m = Game.mark();
            ServerPlayer cap = Game.withClass("capitao");
            assertEquals(1, Host.command(cap, "nerddeadclass unlock lider_de_faccao"));
            assertNull(Host.server().getCommands().getDispatcher().getRoot().getChild("faction"));
            assertEquals(List.of(n(cap) + " joined the game"), Game.since(m)); // the syncs only warn in the log
        } finally {
            // Restarts with the original list and Faction Control, so the server is back to how
            // the other tests found it.
            mobs(original, true);
        }
    }
}
