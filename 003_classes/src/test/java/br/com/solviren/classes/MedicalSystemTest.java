/*
 * Drives the medical states through the running server: bleeding level and the fracture, infection
 * and relief timers kept in the player's SolviRenMedical compound. They are exercised by damage,
 * shared ticks, treatment items, the lrtactical consumables, ally treatment and config files.
 * Helpers build fresh players with states already applied, then read back the compound or the chat
 * lines addressed to them. Tests write straight into the live MedicalConfig values and call
 * MedicalConfig.load() in finally to bring back the file values. Every tick() advances the whole
 * server, so timers from earlier tests keep running and each test makes its own players.
 */
package br.com.solviren.classes;

import static br.com.solviren.classes.MedicalSystem.*;
import static standin.Host.*;
import static net.minecraft.world.effect.MobEffects.*;
import static br.com.solviren.classes.client.ClientProgress.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import standin.ClientHost;

class MedicalSystemTest {
    static { Game.DIR.toFile(); }
    /**
     * Operator used only to run the admin addxp command for the medico helper.
     */
    static final ServerPlayer OP = Game.join("op", true);
    /**
     * These aliases point at the live config objects, so assigning their fields changes behaviour
     * at once, until the next load.
     */
    static final MedicalConfig.Settings V = MedicalConfig.VALUES;
    static final MedicalConfig.Chances C = V.chances;
    static final MedicalConfig.Times T = V.times;
    /**
     * Compound keys and expected texts. FRAC is a fresh 3600-tick fracture, and INF an infection
     * 20 ticks past the 12000 a fresh one starts with.
     */
    static final String B = "bleeding_level", F = "fracture_remaining_ticks", I = "infected_remaining_ticks", R = "fracture_relief_remaining_ticks",
            NONE = "Sangramento=0 Fratura=0 Infectado=0", FRAC = "Sangramento=0 Fratura=3600 Infectado=0", INF = "Sangramento=0 Fratura=0 Infectado=11980", CANCEL = "Tratamento cancelado.",
            SOC = "primeiros_socorros constituicao socorrista", LR = "O consumível tratou suas condições médicas.",
            SELF = "Você iniciou seu próprio tratamento. Segure o botão direito até concluir.";

    /**
     * A missing compound or key reads as 0, so 0 also means the state is absent.
     */
    static int d(ServerPlayer p, String key) { return p.getPersistentData().getCompound("SolviRenMedical").getInt(key); }
    static String name(ServerPlayer p) { return p.getGameProfile().getName(); }
    /**
     * Chat lines for a player carry a "[name] " prefix. Lines to other players are dropped and the
     * prefix is stripped, keeping their order.
     */
    static List<String> told(int mark, ServerPlayer p) {
        String pre = "[" + name(p) + "] ";
        return Game.since(mark).stream().filter(l -> l.startsWith(pre)).map(l -> l.substring(pre.length())).toList();
    }
    static ServerPlayer with(String... states) {
        ServerPlayer p = Game.join("pt", false);
        for (String s : states) apply(p, s, 1);
        return p;
    }
    static ServerPlayer holding(ServerPlayer p, String item) { give(p, "solviren_classes:" + item, 1, null); return p; }
    /**
     * 20000 XP buys the points, then skills are unlocked in the given order. A repeated name is
     * unlocked again, as socorrista is three times in the ally test.
     */
    static ServerPlayer medico(String skills) {
        var p = Game.withClass("medico");
        command(OP, "nerddeadclass admin addxp " + name(p) + " 20000");
        for (String s : skills.split(" ")) command(p, "nerddeadclass unlock " + s);
        return p;
    }
    static String started(ServerPlayer t) { return "Tratamento em " + name(t) + " iniciado. Segure o botão direito até concluir."; }

    /**
     * With every chance at 1, the zombie hit infects and starts bleeding, and the 4-damage blast
     * fractures. Twenty ticks later each timer sits 20 below its start (3600, 12000, and 1800 for
     * bleeding), and the bound client's ClientProgress fields show the same values.
     */
    @Test void damageCausesStatesSyncedToTheClient() {
        var p = with();
        ClientHost.bind(p);
        try {
            C.zombieInfectionChance = C.bleedingInitialChance = C.fractureMinChance = C.fractureMaxChance = 1;
            C.bleedingIncreaseChance = 0;
            hurt(p, 1, "minecraft:zombie");
            hurt(p, 4, "explosion");
            tick(20);
            assertEquals("Sangramento=1 Fratura=3580 Infectado=11980", info(p));
            assertEquals(List.of(1, 1780, 3580, 11980), List.of(bleeding, bleedingTicks, fractureTicks, infectedTicks));
        } finally { ClientHost.unbind(); MedicalConfig.load(); }
    }

    /**
     * A bandage takes 100 ticks, the 5 bandageSeconds. After 99 ticks the level is still 1; on the
     * 100th it drops to 0 and one of the two bandages is used.
     */
    @Test void selfTreatmentTakesItsTimeAndUsesTheItem() {
        var p = with("bleeding");
        give(p, "solviren_classes:bandagem", 2, null);
        int m = Game.mark();
        assertTrue(useItem(p));
        tick(99);
        assertEquals(1, d(p, B));
        tick(1);
        assertEquals(List.of(0, 1), List.of(d(p, B), p.getMainHandItem().getCount()));
        assertEquals(List.of(SELF, "Tratamento concluído."), told(m, p));
    }

    /**
     * The ai2 consumable clears bleeding at once and reports it with the LR line.
     */
    @Test void lesRaisinsConsumableStopsBleeding() {
        var p = with("bleeding");
        give(p, "lrtactical:consumable", 1, "ai2");
        int m = Game.mark();
        consume(p);
        assertEquals(NONE, info(p));
        assertEquals(List.of(LR), told(m, p));
    }

    /**
     * The written file holds only bandageSeconds, so pieceSeconds falls back to 2. The finally
     * block writes the old text back and reloads.
     */
    @Test void configIsReadFromItsFile() throws Exception {
        Path f = Game.config("redenerds_core/tratamentos.json");
        String saved = Files.readString(f);
        try {
            assertEquals(5, JsonParser.parseString(saved).getAsJsonObject().get("bandageSeconds").getAsInt());
            Files.writeString(f, "{\"bandageSeconds\": 9}");
            MedicalConfig.load();
            assertEquals(List.of(9, 2), List.of(V.treatments.bandageSeconds, V.treatments.pieceSeconds));
        } finally { Files.writeString(f, saved); MedicalConfig.load(); }
    }

    /**
     * The player starts infected and fractured at level 1, then bleeding is applied at level 2.
     * remove drops one state and clear drops the rest.
     */
    @Test void apiAppliesRemovesAndClears() {
        var p = with("infected", "fracture");
        apply(p, "bleeding", 2);
        assertEquals("Sangramento=2 Fratura=3600 Infectado=12000", info(p));
        assertTrue(remove(p, "bleeding"));
        assertEquals("Sangramento=0 Fratura=3600 Infectado=12000", info(p));
        clear(p);
        assertEquals(NONE, info(p));
    }

    /**
     * At chance 0 no infection happens. At 1, only husk and the two ids registered through
     * entityType infect, while skeleton, zombified piglin and othermod:zombie_dog do not.
     */
    @Test void zombieHitsInfectOnceUnlessImmune() {
        entityType("apocalypsenow:runner_x", true, true);
        entityType("othermod:walker", true, true);
        var p = with();
        try {
            C.bleedingInitialChance = C.zombieInfectionChance = 0;
            hurt(p, 1, "minecraft:zombie");
            assertEquals(0, d(p, I));
            C.zombieInfectionChance = 1;
            for (String mob : List.of("minecraft:skeleton", "minecraft:zombified_piglin", "othermod:zombie_dog")) {
                hurt(p, 1, mob);
                assertEquals(0, d(p, I), mob);
            }
            for (String mob : List.of("minecraft:husk", "apocalypsenow:runner_x", "othermod:walker")) {
                hurt(p, 1, mob);
                assertEquals(12000, d(p, I), mob);
                clear(p);
            }
            // A second zombie hit 20 ticks after the first leaves the running timer at 11980
            // instead of restarting it.
            hurt(p, 1, "minecraft:zombie");
            tick(20);
            hurt(p, 1, "minecraft:zombie");
            assertEquals(11980, d(p, I));

            // nao_infectavel blocks both the zombie hit and a direct apply; a medico without it is
            // infected as usual.
            ServerPlayer immune = medico("primeiros_socorros farmacologia nao_infectavel"), plain = Game.withClass("medico");
            hurt(immune, 1, "minecraft:zombie");
            apply(immune, "infected", 1);
            hurt(plain, 1, "minecraft:zombie");
            assertEquals(List.of(0, 12000), List.of(d(immune, I), d(plain, I)));
        } finally { MedicalConfig.load(); }
    }

    /**
     * Fall damage and damage with no source do not start bleeding, while the projectile and pig
     * hits do. With increase chance 0, the second hit keeps level 1.
     */
    @Test void bleedingStartsWorsensHurtsAndExpires() {
        try {
            C.bleedingInitialChance = 1;
            C.bleedingIncreaseChance = 0;
            var p = with();
            fall(p, 5);
            hurt(p, 1, null);
            assertEquals(0, d(p, B));
            hurt(p, 1, "projectile");
            hurt(p, 1, "minecraft:pig");
            assertEquals(1, d(p, B));
            // At increase chance 1, a hit raises the level and restarts its 1800-tick timer.
            C.bleedingIncreaseChance = 1;
            tick(20);
            hurt(p, 1, "minecraft:pig");
            assertEquals(List.of(2, 1800), List.of(d(p, B), d(p, "bleeding_remaining_ticks")));

            // Over 300 ticks, levels 1, 2 and 3 cost 2, 3 and 5 health from 20.
            var ls = List.of(with(), with(), with());
            for (int i = 0; i < 3; i++) apply(ls.get(i), "bleeding", i + 1);
            tick(300);
            assertEquals(List.of(18F, 17F, 15F), ls.stream().map(ServerPlayer::getHealth).toList());

            // A 2-second duration expires each bleed after 40 ticks. With upgrade chance 1, level
            // 1 becomes level 2 with a fresh 40-tick timer and no infection, while level 3 turns
            // into infection.
            T.bleedingDurationSeconds = 2;
            C.bleedingUpgradeChance = C.heavyBleedingInfectionChance = 1;
            C.bleedingInfectionChance = 0;
            ServerPlayer up = with("bleeding"), heavy = with();
            apply(heavy, "bleeding", 3);
            tick(40);
            assertEquals(List.of(2, 40, 0), List.of(d(up, B), d(up, "bleeding_remaining_ticks"), d(up, I)));
            assertEquals(INF, info(heavy));
            // With the chances swapped, the upgraded level 2 now ends in infection, while the new
            // level 3 bleed ends with nothing.
            C.bleedingUpgradeChance = C.heavyBleedingInfectionChance = 0;
            C.bleedingInfectionChance = 1;
            var heavy2 = with();
            apply(heavy2, "bleeding", 3);
            tick(40);
            assertEquals(List.of(INF, NONE), List.of(info(up), info(heavy2)));
        } finally { MedicalConfig.load(); }
    }

    /**
     * With only fractureMaxChance at 1, a 4-damage blast does not fracture but a 10-damage one
     * does. With fractureMinChance at 1, a 6-block fall still does not fracture, but a 13-block
     * fall does.
     */
    @Test void fracturesFromBlastsAndFallsStopSprintUnlessRelieved() {
        try {
            C.bleedingInitialChance = C.fractureMinChance = 0;
            C.fractureMaxChance = 1;
            ServerPlayer a = with(), b = with();
            hurt(a, 4, "explosion");
            assertEquals(0, d(a, F));
            hurt(a, 10, "explosion");
            assertEquals(3600, d(a, F));
            C.fractureMinChance = 1;
            fall(b, 6);
            assertEquals(0, d(b, F));
            fall(b, 13);
            assertEquals(3600, d(b, F));

            // A second blast while fractured keeps the running 3580 and stops sprinting.
            a.setSprinting(true);
            tick(20);
            hurt(a, 4, "explosion");
            assertEquals(3580, d(a, F));
            assertFalse(a.isSprinting());
            // Ibuprofen's 2-second relief lets the player sprint and holds the fracture timer at
            // 3580 for its 40 ticks. Once relief ends, sprint stops and the fracture reads 3600
            // again.
            T.adrenalineReliefSeconds = 2;
            give(a, "lrtactical:consumable", 1, "ibuprofen");
            consume(a);
            a.setSprinting(true);
            tick(20);
            assertTrue(a.isSprinting());
            assertEquals(List.of(20, 3580), List.of(d(a, R), d(a, F)));
            tick(20);
            assertFalse(a.isSprinting());
            assertEquals(3600, d(a, F));
            var calm = holding(with(), "adrenalina"); // adrenaline on a sound leg leaves no fracture behind
            useItem(calm);
            tick(200);
            assertEquals(List.of(0, 0), List.of(d(calm, R), d(calm, F)));
        } finally { MedicalConfig.load(); }
    }

    /**
     * Each infection sends one warning within its first 40 ticks: 5 minutes for 302 seconds, 1
     * minute for 62. The 62-second infection kills at tick 1240, seen as a new player object after
     * respawn with no states.
     */
    @Test void infectionWarnsAndKillsAndDeathClearsState() {
        try {
            T.infectedDurationSeconds = 302;
            var five = with("infected");
            T.infectedDurationSeconds = 62;
            var one = with("infected");
            int m = Game.mark();
            tick(40);
            assertEquals(List.of("Infecção: faltam 5 minutos."), told(m, five));
            assertEquals(List.of("Infecção: falta 1 minuto."), told(m, one));
            assertTrue(five.hasEffect(WEAKNESS));
            tick(1180);
            assertSame(one, Game.current(one));
            tick(20);
            assertNotSame(one, Game.current(one));
            assertEquals(NONE, info(Game.current(one)));

            // A death removes the whole SolviRenMedical compound rather than zeroing it.
            var dead = with("bleeding", "fracture", "infected");
            hurt(dead, 100, null);
            assertFalse(dead.getPersistentData().contains("SolviRenMedical"));
            assertEquals(NONE, info(Game.current(dead)));
        } finally { MedicalConfig.load(); }
    }

    /**
     * The five items run side by side from the same tick. The cloth piece lowers bleeding from 2
     * to 1 by tick 40, the tourniquet clears the fracture between ticks 40 and 60, and the
     * antibiotic clears the infection between 60 and 100. Adrenaline gives 1200 ticks of relief
     * and speed, and the kit clears level 3 bleeding and the fracture and restores health by tick
     * 140.
     */
    @Test void eachTreatmentItemHasItsEffectAndTime() {
        ServerPlayer piece = holding(with(), "pedaco_de_pano"), anti = holding(with("infected"), "antibiotico"),
                torn = holding(with("fracture"), "torniquete"), adr = holding(with("fracture"), "adrenalina"), kit = holding(with("fracture"), "kit_medico");
        apply(piece, "bleeding", 2);
        apply(kit, "bleeding", 3);
        hurt(kit, 6, null);
        // Instabuild keeps the kit from being used up, so its count stays 1 while the other items
        // are consumed.
        kit.getAbilities().instabuild = true;
        for (var p : List.of(piece, anti, torn, adr, kit)) useItem(p);
        tick(40);
        assertEquals(List.of(1, true), List.of(d(piece, B), d(torn, F) > 0));
        tick(20);
        assertEquals(List.of(0, true), List.of(d(torn, F), d(anti, I) > 0));
        tick(40);
        assertEquals(List.of(0, 1200, 1200, 3), List.of(d(anti, I), d(adr, R), d(adr, "adrenaline_speed_remaining_ticks"), d(kit, B)));
        assertTrue(adr.hasEffect(MOVEMENT_SPEED));
        tick(40);
        assertEquals(List.of(NONE, 20F, 1), List.of(info(kit), kit.getHealth(), kit.getMainHandItem().getCount()));
        for (var p : List.of(piece, torn, anti, adr)) assertTrue(p.getMainHandItem().isEmpty());

        // A further adrenaline use by the same player sends no message.
        holding(adr, "adrenalina");
        int m = Game.mark();
        useItem(adr);
        assertEquals(List.of(), told(m, adr));
    }

    /**
     * Four ways a hold ends early, each with the cancel line: the client releasing right mouse
     * after 20 ticks, getting a tourniquet mid-hold, the ally moving to x=10, and the ally dying.
     * The extra 100 ticks show that no treatment completes afterwards.
     */
    @Test void releaseItemDistanceOrDeathCancelsTheHold() {
        ServerPlayer r = holding(with("bleeding"), "bandagem"), s = holding(with("bleeding"), "bandagem");
        ServerPlayer h = medico(SOC), near = with("bleeding"), dies = with("bleeding");
        int m = Game.mark();
        ClientHost.bind(r);
        try {
            ClientHost.rmb(true);
            tick(20);
            ClientHost.rmb(false);
        } finally { ClientHost.unbind(); }
        useItem(s);
        tick(20);
        holding(s, "torniquete");
        for (var t : List.of(near, dies)) {
            useOn(holding(h, "bandagem"), t);
            tick(20);
            if (t == near) near.setPos(10, 64, 0); else hurt(dies, 100, null);
            tick(1);
        }
        tick(100);
        for (var p : List.of(r, s)) assertEquals(List.of(SELF, CANCEL), told(m, p));
        assertEquals(List.of(started(near), CANCEL, started(dies), CANCEL), told(m, h));
    }

    /**
     * A medico without socorrista and a player with no class both get the refusal line. With
     * socorrista unlocked three times, the ally bandage finishes at tick 80 instead of 100 and
     * uses up the bandage.
     */
    @Test void onlyAMedicoWithSocorristaTreatsAllies() {
        var t = with("bleeding");
        for (var h : List.of(holding(Game.withClass("medico"), "bandagem"), holding(with(), "bandagem"))) {
            int m = Game.mark();
            assertTrue(useOn(h, t));
            tick(100);
            assertEquals(List.of("Você ainda não sabe tratar aliados."), told(m, h));
        }
        var h = holding(medico(SOC + " socorrista socorrista"), "bandagem");
        useOn(h, t);
        tick(79);
        assertEquals(1, d(t, B));
        tick(1);
        assertEquals(0, d(t, B));
        assertTrue(h.getMainHandItem().isEmpty());
    }

    /**
     * Both targets bleed at level 3 and carry four effects. After 99 ticks, only the ally of the
     * alivio_sintomas medico is at full health with no effects left.
     */
    @Test void alivioSintomasCleansEffectsAndShieldsFromBleeding() {
        var alivio = holding(medico(SOC + " farmacologia farmaceutico_combate adrenalina alivio_sintomas"), "bandagem");
        ServerPlayer other = holding(medico(SOC), "bandagem"), a = with(), b = with();
        for (var t : List.of(a, b)) {
            apply(t, "bleeding", 3);
            for (var e : List.of(POISON, WITHER, WEAKNESS, HUNGER)) t.addEffect(new MobEffectInstance(e, 1000));
        }
        useOn(alivio, a);
        useOn(other, b);
        tick(99);
        assertEquals(List.of(20F, 0), List.of(a.getHealth(), a.getActiveEffects().size()));
        assertEquals(List.of(true, 4), List.of(b.getHealth() < 20, b.getActiveEffects().size()));
    }

    /**
     * Each row is an id, the starting states and the expected info. Fracture treatments other than
     * ai2 add 1200 relief ticks, amoxycillin clears only the infection, and ai2 leaves the
     * fracture and says nothing. c[2] == FRAC compares references, which holds because the rows
     * use the FRAC constant itself.
     */
    @Test void eachLesRaisinsIdTreatsItsCondition() {
        String[][] cases = { { "carfak", "bleeding", NONE }, { "cms", "bleeding fracture", NONE }, { "surv12", "bleeding fracture", NONE },
                { "ibuprofen", "fracture", FRAC }, { "goldenstar", "fracture", FRAC },
                { "amoxycillin", "infected bleeding", "Sangramento=1 Fratura=0 Infectado=0" }, { "ai2", "fracture", FRAC } };
        for (String[] c : cases) {
            var p = with(c[1].split(" "));
            give(p, "lrtactical:consumable", 1, c[0]);
            int m = Game.mark();
            consume(p);
            boolean ai2 = c[0].equals("ai2");
            assertEquals(List.of(c[2], c[2] == FRAC && !ai2 ? 1200 : 0, ai2 ? List.of() : List.of(LR)), List.of(info(p), d(p, R), told(m, p)), c[0]);
        }
    }

    /**
     * A missing file and unparsable JSON are both rewritten with defaults, with the bad text kept
     * in a .bak. Out-of-range values are clamped: chance 5 to 1, -1 to 0, a max below its min
     * raised to 0.6, bandageSeconds 0 to 1 and allyMaxDistance -3 to 0.1.
     */
    @Test void badOrMissingConfigIsRewrittenAndValuesClamped() throws Exception {
        String[] names = { "tempo_sintomas", "chances_efeitos", "tratamentos", "zumbis_infectantes" }, saved = new String[4];
        Path[] files = new Path[4];
        for (int i = 0; i < 4; i++) saved[i] = Files.readString(files[i] = Game.config("redenerds_core/" + names[i] + ".json"));
        try {
            Files.delete(files[0]);
            Files.writeString(files[1], "{\"zombieInfectionChance\": 5, \"bleedingInitialChance\": -1, \"fractureMinChance\": 0.6, \"fractureMaxChance\": 0.2}");
            Files.writeString(files[2], "{\"bandageSeconds\": 0, \"allyMaxDistance\": -3}");
            Files.writeString(files[3], "{ not json");
            MedicalConfig.load();
            assertEquals("{ not json", Files.readString(Path.of(files[3] + ".bak")));
            for (int i : new int[] { 0, 3 }) assertEquals(JsonParser.parseString(saved[i]), JsonParser.parseString(Files.readString(files[i])));
            assertEquals(List.of(1F, 0F, 0.6F, 0.6F), List.of(C.zombieInfectionChance, C.bleedingInitialChance, C.fractureMinChance, C.fractureMaxChance));
            assertEquals(List.of(1, 0.1), List.of(V.treatments.bandageSeconds, V.treatments.allyMaxDistance));
        } finally {
            // Files are restored and the .bak copies removed before reloading, so later tests read
            // the original values.
            for (int i = 0; i < 4; i++) { Files.writeString(files[i], saved[i]); Files.deleteIfExists(Path.of(files[i] + ".bak")); }
            MedicalConfig.load();
        }
    }

    /**
     * remove accepts Portuguese and English names, in any case and with or without the accent. An
     * unknown name returns false and leaves every state in place.
     */
    @Test void removeTakesAliasesAndRejectsUnknownNames() {
        for (String c : List.of("sangramento bleeding", "fratura fracture", "FRATURA fracture", "infeccao infected", "infecção infected", "infection infected")) {
            var p = with(c.split(" ")[1]);
            assertTrue(remove(p, c.split(" ")[0]), c);
            assertEquals(NONE, info(p), c);
        }
        var p = with("bleeding", "fracture", "infected");
        assertFalse(remove(p, "veneno"));
        assertEquals("Sangramento=1 Fratura=3600 Infectado=12000", info(p));
    }
}
