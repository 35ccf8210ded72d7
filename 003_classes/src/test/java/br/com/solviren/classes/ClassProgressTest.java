/*
 * Runs the class system end to end on a test server: choosing a class, buying skill nodes, gaining
 * XP, the class attribute and damage effects, granted items, faction permission sync and the
 * /nerddeadclass commands. Players come from Game.join or Game.withClass. Server replies are
 * checked as "[name] message" lines gathered after Game.mark(). Packet paths need ClientHost.bind
 * before PacketDistributor.sendToServer, and ClientHost.tick before ClientProgress reflects the
 * sync. The helpers at the end build rich or captain players and measure melee and zombie damage.
 */
package br.com.solviren.classes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import br.com.solviren.classes.client.ClientProgress;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.ClientHost;
import standin.FactionControl;
import standin.Host;

/** Choosing a class, buying skills, the class effects and /nerddeadclass. */
class ClassProgressTest {
    /**
     * Tolerance for float health and attribute checks, such as 0.1 * 0.92 movement speed.
     */
    private static final double EPS = 1e-4;

    /**
     * Clears the client binding after each test so one test's bound player cannot receive another
     * test's packets or syncs.
     */
    @AfterEach
    void leaveTheClient() { ClientHost.unbind(); }

    // ---- the jobs ----

    @Test
    void theClassButtonChoosesAClassOnTheServerAndSyncsItBack() {
        ServerPlayer p = Game.join("Chooser", false);
        ClientHost.bind(p);
        // Marked after the join, so Game.since sees only the lines this choice produces.
        int mark = Game.mark();
        // Handled before the next assertion without any server tick, so the choice takes effect as
        // soon as the packet is sent.
        PacketDistributor.sendToServer(new NetworkHandler.ChooseClassPacket("soldado"));

        assertEquals("soldado", ClassData.getClassId(p));
        // A fresh class starts at level 1 with 0 XP and one point to spend.
        assertEquals(List.of(1, 0, 1), List.of(ClassData.getLevel(p), ClassData.getXp(p), ClassData.getPoints(p)));
        assertTrue(p.getTags().contains("solviren.class.soldado"));
        // 26 is the soldado's maximum health. The class table below puts most classes at 20.
        assertEquals(26, p.getMaxHealth(), EPS);
        assertTrue(Game.since(mark).contains(tell(p, "Classe escolhida: soldado")));
        // ClientProgress only holds the class and points after the client processes the sync.
        ClientHost.tick();
        assertEquals("soldado", ClientProgress.cls);
        assertEquals(1, ClientProgress.points);
    }

    @Test
    void theSkillButtonBuysANodeAndSyncsTheFactionPermission() {
        ServerPlayer p = Game.join("Buyer", false);
        ClientHost.bind(p);
        PacketDistributor.sendToServer(new NetworkHandler.ChooseClassPacket("capitao"));
        int mark = Game.mark();
        // Marked after the choice so the check covers only the buy's messages.
        PacketDistributor.sendToServer(new NetworkHandler.BuyNodePacket("lider_de_faccao"));

        assertEquals(1, ClassData.rank(p, "lider_de_faccao"));
        assertEquals(0, ClassData.getPoints(p));
        // Buying the faction node both reports the permission change and confirms the unlock.
        assertTrue(Game.since(mark).containsAll(List.of(tell(p, "Faction Control: " + name(p) + " cancreate = true"), tell(p, "Habilidade desbloqueada."))));
        // The node writes the player's cancreate entry into the faction map, keyed by profile
        // name.
        assertEquals(true, FactionControl.CAN_CREATE.get(name(p)));
        ClientHost.tick();
        assertEquals(1, ClientProgress.ranks.get("lider_de_faccao"));

        mark = Game.mark();
        PacketDistributor.sendToServer(new NetworkHandler.BuyNodePacket("fundacao"));
        // After lider_de_faccao the captain has 0 points, so fundacao fails even though its
        // required node is owned.
        assertEquals(0, ClassData.rank(p, "fundacao"));
        assertTrue(Game.since(mark).contains(tell(p, "Requisitos ou pontos insuficientes.")));
    }

    @Test
    void classEffectsChangeHealthAndDamageAndFollowNewRanksWithinTwentyTicks() {
        // A second, classless player is needed so the soldado can be measured both as victim and
        // as attacker.
        ServerPlayer soldier = Game.withClass("soldado");
        ServerPlayer other = Game.join("Other", false);
        assertEquals(26, soldier.getMaxHealth(), EPS);
        // A 10-damage zombie hit costs the soldado 8.5, so it takes x0.85.
        assertEquals(8.5, lost(null, soldier, 10), EPS);
        // The soldado's 10-damage melee hit takes 12 from a classless player, so it deals x1.2.
        assertEquals(12, lost(soldier, other, 10), EPS);

        // The purchase succeeds but does not raise health at once. The new rank only counts after
        // the periodic check.
        assertTrue(ClassData.buyNode(soldier, "condicionamento"));
        assertEquals(26, soldier.getMaxHealth(), EPS);
        Host.tick(20);
        // After 20 ticks health is 26 + 1 from one condicionamento rank, read through
        // Game.current.
        assertEquals(27, Game.current(soldier).getMaxHealth(), EPS);
    }

    @Test
    void nerddeadclassCommandsChooseUnlockInformAndAdminister() {
        ServerPlayer admin = Game.join("Admin", true);
        ServerPlayer p = Game.join("Cmd", false);
        // The command returns 1 on success and 0 on refusal, which the later tests rely on.
        assertEquals(1, Host.command(p, "nerddeadclass choose engenheiro"));
        assertEquals(1, Host.command(p, "nerddeadclass unlock equipamento_ajustado"));
        // Engenheiro starts at 0.09 (0.1 x 0.9). One equipamento_ajustado rank lifts it to 0.1 x
        // 0.92, and two ranks give 0.94.
        assertEquals(0.1 * 0.92, p.getAttributeValue(Attributes.MOVEMENT_SPEED), EPS);

        int mark = Game.mark();
        Host.command(p, "nerddeadclass info");
        // 150 XP at level 1: required(1) = 100, leaving level 2 with 50 XP. Points go from 0
        // (spent on equipamento_ajustado) to 1.
        assertEquals(1, Host.command(admin, "nerddeadclass admin addxp " + name(p) + " 150"));
        assertTrue(Game.since(mark).containsAll(List.of(tell(p, "Classe: engenheiro | Nivel: 1 | XP: 0 | Pontos: 0"),
                tell(admin, "Adicionados 150 XP a " + name(p) + ". Nivel: 2 | XP: 50 | Pontos: 1"))));

        // Admin set replaces the class and restarts progress: level 2 goes back to 1 with one
        // point.
        assertEquals(1, Host.command(admin, "nerddeadclass admin set " + name(p) + " medico"));
        assertEquals(List.of("medico", 1, 1), List.of(ClassData.getClassId(p), ClassData.getLevel(p), ClassData.getPoints(p)));
        assertTrue(p.getTags().contains("solviren.class.medico"));
        // The engenheiro speed penalty and its rank go away with the class, back to medico's 0.1.
        assertEquals(0.1, p.getAttributeValue(Attributes.MOVEMENT_SPEED), EPS);

        mark = Game.mark();
        // Reset clears the class id and every solviren.class.* tag.
        assertEquals(1, Host.command(admin, "nerddeadclass admin reset " + name(p)));
        assertTrue(Game.since(mark).contains(tell(admin, "Classe e habilidades de " + name(p) + " resetadas.")));
        assertEquals("", ClassData.getClassId(p));
        assertFalse(p.getTags().stream().anyMatch(t -> t.startsWith("solviren.class.")));
    }

    // ---- choosing ----

    @Test
    void aClassIsChosenOnceAndMecanicoIsRefused() {
        ServerPlayer p = Game.join("Once", false);
        // Mecanico is refused even for a classless player, and so is the unknown id pirata. Both
        // return 0.
        assertEquals(0, Host.command(p, "nerddeadclass choose mecanico"));
        assertEquals(0, Host.command(p, "nerddeadclass choose pirata"));
        assertEquals("", ClassData.getClassId(p));
        assertEquals(1, Host.command(p, "nerddeadclass choose medico"));
        // A player who already has a class cannot choose again with the command.
        assertEquals(0, Host.command(p, "nerddeadclass choose soldado"));
        assertEquals("medico", ClassData.getClassId(p));
        // A null source succeeds with admin set elsewhere in these tests, so this 0 comes from
        // mecanico being refused.
        assertEquals(0, Host.command(null, "nerddeadclass admin set " + name(p) + " mecanico"));
        assertEquals("medico", ClassData.getClassId(p));

        // a mecanico kept from an old save is reset at the next 20-tick check
        ServerPlayer old = Game.join("OldSave", false);
        // setClass writes the class directly without the mecanico check, as an older save would
        // hold it.
        ClassData.setClass(old, "mecanico");
        int mark = Game.mark();
        // The mecanico check runs on the 20-tick cycle, clearing the class and telling the player.
        Host.tick(20);
        assertEquals("", ClassData.getClassId(old));
        assertTrue(Game.since(mark).contains(tell(old, "Mecanico esta EM BREVE. Escolha outra classe.")));

        ClientHost.bind(p);
        mark = Game.mark();
        // p already has medico, so this packet choice fails with the generic message.
        PacketDistributor.sendToServer(new NetworkHandler.ChooseClassPacket("soldado"));
        ServerPlayer fresh = Game.join("Fresh", false);
        ClientHost.bind(fresh);
        // A classless player asking for mecanico through the packet gets its own message instead.
        PacketDistributor.sendToServer(new NetworkHandler.ChooseClassPacket("mecanico"));
        assertEquals("medico", ClassData.getClassId(p));
        assertEquals("", ClassData.getClassId(fresh));
        assertTrue(Game.since(mark).containsAll(List.of(tell(p, "Nao foi possivel escolher a classe."), tell(fresh, "Mecanico: EM BREVE."))));
    }

    // ---- buying ----

    @Test
    void aNodeNeedsAPointItsRequiredNodeAndRoomInItsRank() {
        // A new medico has one point and no ranks.
        ServerPlayer p = Game.withClass("medico");
        // constituicao requires primeiros_socorros, smgs is an engenheiro node, and nada is not a
        // node. All three fail without spending the point.
        assertFalse(ClassData.buyNode(p, "constituicao"));
        assertFalse(ClassData.buyNode(p, "smgs"));
        assertFalse(ClassData.buyNode(p, "nada"));
        assertTrue(ClassData.buyNode(p, "primeiros_socorros"));
        // The second rank fails only because the single point was spent.
        assertFalse(ClassData.buyNode(p, "primeiros_socorros"));
        assertEquals(0, Host.command(p, "nerddeadclass unlock constituicao"));

        // 100 + 314 + 613 reaches level 4 with 5 XP left, and the three level-ups give 3 points.
        ClassData.addXp(p, 100 + 314 + 613 + 5);
        assertEquals(3, ClassData.getPoints(p));
        assertTrue(ClassData.buyNode(p, "farmacologia"));
        // farmacologia has one rank, so a second buy fails even with points left.
        assertFalse(ClassData.buyNode(p, "farmacologia"));
        assertTrue(ClassData.buyNode(p, "primeiros_socorros"));
        assertTrue(ClassData.buyNode(p, "primeiros_socorros"));
        assertEquals(0, ClassData.getPoints(p));
        ClassData.addXp(p, 100_000);
        // With points to spare the buy still fails: primeiros_socorros stops at rank 3.
        assertFalse(ClassData.buyNode(p, "primeiros_socorros"));
        assertEquals(3, ClassData.rank(p, "primeiros_socorros"));
        assertEquals(1, ClassData.rank(p, "farmacologia"));

        // Without a class no node can be bought.
        assertFalse(ClassData.buyNode(Game.join("Classless", false), "primeiros_socorros"));
    }

    @Test
    void theCaptainsPathsExcludeEachOtherAndMasteriesNeedTheirWholeBranch() {
        // The paths come in exclusive pairs: rapido or auto_sustentavel, and defensivo or
        // ofensivo.
        ServerPlayer p = captain("lider_rapido", "lider_defensivo");
        assertFalse(ClassData.buyNode(p, "lider_auto_sustentavel"));
        assertFalse(ClassData.buyNode(p, "lider_ofensivo"));
        // saciado_1 is refused because its path, lider_auto_sustentavel, was excluded by
        // lider_rapido.
        assertFalse(ClassData.buyNode(p, "saciado_1"));
        masteryNeedsBranch(p, "velocidade", "velocidade_masterizada");
        masteryNeedsBranch(p, "vida_extra", "corpo_aco_aperfeicoado");

        // The opposite choices exclude the first pair, and the other two masteries follow the same
        // branch rule.
        ServerPlayer q = captain("lider_auto_sustentavel", "lider_ofensivo");
        assertFalse(ClassData.buyNode(q, "lider_rapido"));
        assertFalse(ClassData.buyNode(q, "lider_defensivo"));
        masteryNeedsBranch(q, "saciado", "lider_satisfeito");
        masteryNeedsBranch(q, "dano_extra", "mao_de_ferro");
    }

    @Test
    void skillsGrantEachBlueprintOnceAndAdminSetRemovesThem() {
        // rich gives enough points to buy every node used here.
        ServerPlayer eng = rich("engenheiro");
        int mark = Game.mark();
        // pistolas is bought twice, yet the pistol blueprint and its message appear once.
        unlock(eng, "equipamento_ajustado", "ferramentas", "pistolas", "pistolas");
        assertEquals(1, count(eng, "solviren_classes:projeto_de_pistola"));
        assertEquals(List.of(tell(eng, "Projeto desbloqueado: Projeto de Pistola")),
                Game.since(mark).stream().filter(l -> l.contains("Projeto desbloqueado")).toList());
        // With the blueprint removed from the inventory, neither more pistolas ranks nor the
        // 20-tick check give it back.
        clear(eng, "solviren_classes:projeto_de_pistola");
        // The other weapon nodes each add their blueprints exactly once.
        unlock(eng, "pistolas", "smgs", "rifles", "armas_pesadas");
        Host.tick(20);
        for (String[] item : new String[][] {{"projeto_de_pistola", "0"}, {"projeto_de_submetralhadora", "1"}, {"projeto_de_rifle", "1"}, {"projeto_de_escopeta", "1"}, {"projeto_militar", "1"}})
            assertEquals(Integer.parseInt(item[1]), count(eng, "solviren_classes:" + item[0]), item[0]);
        // a new class starts with no ranks: lobo_solitario's own "pistolas" node does not come back for free
        assertEquals(1, Host.command(null, "nerddeadclass admin set " + name(eng) + " lobo_solitario"));
        // After the switch, lobo_solitario's pistolas rank is 0 and the engenheiro blueprints are
        // taken from the inventory.
        assertEquals(List.of(0, 0), List.of(ClassData.rank(eng, "pistolas"), count(eng, "solviren_classes:projeto_de_submetralhadora")));

        ServerPlayer lobo = rich("lobo_solitario");
        // lobo_solitario reaches the medical blueprints through its own nodes.
        unlock(lobo, "resistencia_knockback", "fundacao", "sobrevivencia_medica_notavel", "curativos", "tratamento");
        assertEquals(List.of(1, 1), List.of(count(lobo, "solviren_classes:projeto_bandagem"), count(lobo, "solviren_classes:projeto_antibiotico")));

        ServerPlayer med = rich("medico");
        mark = Game.mark();
        unlock(med, "primeiros_socorros", "farmacologia", "bandagem_militar", "farmaceutico_combate", "constituicao", "socorrista", "kit_medico");
        // The unlock message shows the blueprint's display name, accented, not its id.
        assertTrue(Game.since(mark).contains(tell(med, "Projeto desbloqueado: Projeto de Antibiótico")));
        List<String> medBlueprints = List.of("projeto_antibiotico", "projeto_bandagem", "projeto_adrenalina", "projeto_kitmedico");
        medBlueprints.forEach(id -> assertEquals(1, count(med, "solviren_classes:" + id), id));

        // Switching class removes all four medical blueprints, and the soldado starts with one
        // point.
        assertEquals(1, Host.command(null, "nerddeadclass admin set " + name(med) + " soldado"));
        medBlueprints.forEach(id -> assertEquals(0, count(med, "solviren_classes:" + id), id));
        assertEquals(List.of("soldado", 1), List.of(ClassData.getClassId(med), ClassData.getPoints(med)));
    }

    @Test
    void expansaoDominioGivesTheFactionUpgradeItemAndFactionSkillsSyncCanCreate() {
        ServerPlayer cap = rich("capitao");
        int mark = Game.mark();
        // expansao_dominio follows lider_de_faccao and fundacao in the captain's tree.
        unlock(cap, "lider_de_faccao", "fundacao", "expansao_dominio");
        assertTrue(Game.since(mark).contains(tell(cap, "Faction Control: " + name(cap) + " cancreate = true")));
        assertEquals(1, count(cap, "faction_control:faction_upgrade_item"));

        ServerPlayer lobo = rich("lobo_solitario");
        unlock(lobo, "resistencia_knockback");
        // resistencia_knockback alone leaves lobo's cancreate entry false.
        assertEquals(false, FactionControl.CAN_CREATE.get(name(lobo)));
        // fundacao is a faction node in lobo's tree too, so buying it flips cancreate to true
        // without giving the upgrade item.
        unlock(lobo, "fundacao");
        assertEquals(true, FactionControl.CAN_CREATE.get(name(lobo)));
        assertEquals(0, count(lobo, "faction_control:faction_upgrade_item"));
    }

    // ---- XP ----

    @Test
    void xpLevelsUpWithAPointPerLevelUpToLevel100() {
        // required(n) is the XP needed to leave level n. It grows quickly, from 100 at level 1 to
        // 196245 at level 99.
        assertEquals(List.of(100, 314, 613, 4467, 196245), List.of(ClassData.required(1), ClassData.required(2), ClassData.required(3), ClassData.required(10), ClassData.required(99)));
        ServerPlayer p = Game.withClass("fazendeiro");
        // Returns true when XP was added, even with no level-up: 99 of 100 XP.
        assertTrue(ClassData.addXp(p, 99));
        assertEquals(List.of(1, 99, 1), progress(p));
        ClassData.addXp(p, 1);
        // Exactly 100 XP levels up with no leftover and adds the second point.
        assertEquals(List.of(2, 0, 2), progress(p));
        ClassData.addXp(p, 314 + 613 + 7);
        // Two more level-ups (314 + 613) leave 7 XP at level 4.
        assertEquals(List.of(4, 7, 4), progress(p));
        // Zero and negative amounts are rejected and change nothing.
        assertFalse(ClassData.addXp(p, 0));
        assertFalse(ClassData.addXp(p, -5));

        ServerPlayer top = Game.withClass("fazendeiro");
        // 7,429,805 is the total XP from level 1 to 100, so the extra 12 is left over at level
        // 100.
        ClassData.addXp(top, 7_429_805 + 12);
        assertEquals(List.of(100, 12, 100), progress(top));
        ClassData.addXp(top, 500_000);
        // At level 100 XP keeps accumulating but brings no new levels or points.
        assertEquals(List.of(100, 500_012, 100), progress(top));

        ServerPlayer none = Game.join("NoXp", false);
        // A classless player gains no XP and keeps level 1, 0 XP, 0 points.
        assertFalse(ClassData.addXp(none, 100));
        assertEquals(List.of(1, 0, 0), progress(none));
    }

    // ---- class effects ----

    @Test
    void eachClassGetsItsAttributesAndRanksRaiseThem() {
        // Each row: class, max health, movement speed. All classes share attack speed 4.0.
        Object[][] table = {{"medico", 20, 0.1}, {"soldado", 26, 0.1}, {"capitao", 24, 0.09}, {"fazendeiro", 18, 0.1}, {"engenheiro", 20, 0.09}, {"lobo_solitario", 20, 0.1}};
        for (Object[] row : table) {
            ServerPlayer p = Game.withClass((String) row[0]);
            assertEquals((int) row[1], p.getMaxHealth(), EPS, (String) row[0]);
            assertEquals((double) row[2], p.getAttributeValue(Attributes.MOVEMENT_SPEED), EPS, (String) row[0]);
            assertEquals(4.0, p.getAttributeValue(Attributes.ATTACK_SPEED), EPS, (String) row[0]);
            // Health is clamped to the new maximum when the attribute changes.
            assertTrue(p.getHealth() <= p.getMaxHealth());
        }

        // Each constituicao rank adds 1 health (half a heart): 20 + 3 = 23.
        assertEquals(23, unlock(rich("medico"), "primeiros_socorros", "constituicao", "constituicao", "constituicao").getMaxHealth(), EPS);
        // Fazendeiro starts at 18, and vitalidade_rural adds 1 to reach 19.
        assertEquals(19, unlock(rich("fazendeiro"), "cultivo", "sustento", "vitalidade_rural").getMaxHealth(), EPS);
        assertEquals(21, unlock(rich("lobo_solitario"), "resistencia_knockback", "resiliencia").getMaxHealth(), EPS);
        assertEquals(0.1 * 0.94, unlock(rich("engenheiro"), "equipamento_ajustado", "equipamento_ajustado").getAttributeValue(Attributes.MOVEMENT_SPEED), EPS);

        // Captain starts at 0.09. Each velocidade tier cuts the penalty by 2.5 points: two tiers
        // give 0.1 x 0.95, four give 0.1.
        ServerPlayer fast = unlock(captain("lider_rapido"), "velocidade_1", "velocidade_2");
        assertEquals(0.1 * 0.95, fast.getAttributeValue(Attributes.MOVEMENT_SPEED), EPS);
        assertEquals(0.1, unlock(fast, "velocidade_3", "velocidade_4").getAttributeValue(Attributes.MOVEMENT_SPEED), EPS);
        // Each vida_extra tier adds 1 to the captain's 24, so four tiers give 28.
        ServerPlayer tough = unlock(captain("lider_defensivo"), "vida_extra_1", "vida_extra_2", "vida_extra_3", "vida_extra_4");
        assertEquals(28, tough.getMaxHealth(), EPS);
        // The defensive mastery adds 2 more, making 30 in total, which matches its tooltip's +3
        // hearts.
        assertEquals(30, unlock(tough, "corpo_aco_aperfeicoado").getMaxHealth(), EPS);
    }

    @Test
    void captainMasteriesGiveSpeedAndStrengthAtTheTwentyTickCheck() {
        // These captains own full branches plus their masteries, but the potion effects need the
        // periodic check.
        ServerPlayer fast = captain("lider_rapido", "velocidade_1", "velocidade_2", "velocidade_3", "velocidade_4", "velocidade_masterizada");
        ServerPlayer strong = captain("lider_ofensivo", "dano_extra_1", "dano_extra_2", "dano_extra_3", "dano_extra_4", "mao_de_ferro");
        // At tick 19 the check has not run, so neither effect is present.
        Host.tick(19);
        assertFalse(Game.current(fast).hasEffect(MobEffects.MOVEMENT_SPEED));
        assertFalse(Game.current(strong).hasEffect(MobEffects.DAMAGE_BOOST));
        Host.tick(1);
        assertTrue(Game.current(fast).hasEffect(MobEffects.MOVEMENT_SPEED));
        assertTrue(Game.current(strong).hasEffect(MobEffects.DAMAGE_BOOST));
        // Each mastery gives only its own effect.
        assertFalse(Game.current(fast).hasEffect(MobEffects.DAMAGE_BOOST));
        // The effects are still present 100 ticks later, so each check renews them before they run
        // out.
        Host.tick(100);
        assertTrue(Game.current(fast).hasEffect(MobEffects.MOVEMENT_SPEED));
        assertTrue(Game.current(strong).hasEffect(MobEffects.DAMAGE_BOOST));
    }

    @Test
    void damageTakenAndDealtFollowTheClasses() {
        ServerPlayer target = Game.join("Dummy", false);
        ServerPlayer soldier = Game.withClass("soldado"), lobo = Game.withClass("lobo_solitario"), medic = Game.withClass("medico");
        // A classless target loses the full 10. Lobo takes x0.9 and the medico is unchanged.
        assertEquals(10, lost(null, target, 10), EPS);
        assertEquals(9, lost(null, lobo, 10), EPS);
        assertEquals(10, lost(null, medic, 10), EPS);

        // Soldado x1.2 dealt times lobo x0.9 taken: 10 x 1.2 x 0.9 = 10.8.
        assertEquals(10.8, lost(soldier, lobo, 10), EPS); // the class effects test above has soldado alone: 8.5 taken, 12 dealt
        // Fazendeiro deals x0.85. Lobo and engenheiro deal unchanged damage.
        assertEquals(8.5, lost(Game.withClass("fazendeiro"), target, 10), EPS);
        assertEquals(10, lost(lobo, target, 10), EPS);
        assertEquals(10, lost(Game.withClass("engenheiro"), target, 10), EPS);
        // ClassEvents (x0.8) and MedicalSystem (x0.8) both cut a medico's melee hit
        assertEquals(6.4, lost(medic, target, 10), EPS);

        // A captain with only the base line deals x0.8.
        ServerPlayer cap = captain();
        assertEquals(8, lost(cap, target, 10), EPS);
        buy(cap, "lider_ofensivo", "dano_extra_1");
        // One dano_extra tier adds 0.025: 8.25. Four tiers give 9.
        assertEquals(8.25, lost(cap, target, 10), EPS);
        buy(cap, "dano_extra_2", "dano_extra_3", "dano_extra_4");
        assertEquals(9, lost(cap, target, 10), EPS);
        buy(cap, "mao_de_ferro");
        // With no tick run, buying mao_de_ferro brings the direct hit back to 8, so the tier bonus
        // no longer applies to it.
        assertEquals(8, lost(cap, target, 10), EPS);
    }

    // ---- permissions ----

    @Test
    void adminCommandsNeedPermissionTwoAndAddxpNeedsAClass() {
        ServerPlayer p = Game.join("Plain", false);
        ServerPlayer admin = Game.join("Op", true);
        // A non-operator gets 0 from admin subcommands, and nothing changes.
        assertEquals(0, Host.command(p, "nerddeadclass admin set " + name(p) + " soldado"));
        assertEquals(0, Host.command(p, "nerddeadclass admin addxp " + name(p) + " 10"));
        assertEquals("", ClassData.getClassId(p));

        int mark = Game.mark();
        // An operator still fails addxp on a classless target, with an error message.
        assertEquals(0, Host.command(admin, "nerddeadclass admin addxp " + name(p) + " 10"));
        assertTrue(Game.since(mark).contains(tell(admin, "(erro) O jogador precisa possuir uma classe.")));

        assertEquals(1, Host.command(admin, "nerddeadclass admin set " + name(p) + " soldado"));
        // The target itself cannot reset, even after an admin gave it a class.
        assertEquals(0, Host.command(p, "nerddeadclass admin reset " + name(p)));
        // addxp with 0 returns 0 and leaves the fresh soldado's progress untouched.
        assertEquals(0, Host.command(admin, "nerddeadclass admin addxp " + name(p) + " 0"));
        assertEquals(List.of("soldado", 1, 0, 1), List.of(ClassData.getClassId(p), ClassData.getLevel(p), ClassData.getXp(p), ClassData.getPoints(p)));
    }

    // ---- helpers ----

    private static String name(ServerPlayer p) { return p.getGameProfile().getName(); }

    /**
     * Matches the "[name] message" form in which Game records lines sent to a player.
     */
    private static String tell(ServerPlayer p, String message) { return "[" + name(p) + "] " + message; }

    /**
     * Level, XP and points in that order, for one-line comparisons.
     */
    private static List<Integer> progress(ServerPlayer p) { return List.of(ClassData.getLevel(p), ClassData.getXp(p), ClassData.getPoints(p)); }

    /** A player of that class with the points of level 100. */
    private static ServerPlayer rich(String cls) {
        // 10,000,000 XP is more than the 7,429,805 needed for level 100, so the player ends at
        // level 100 with 100 points.
        ServerPlayer p = Game.withClass(cls);
        ClassData.addXp(p, 10_000_000);
        return p;
    }

    /** A rich captain with the base line (to base_fortificada) and then the given nodes bought. */
    private static ServerPlayer captain(String... nodes) {
        // Buys the four nodes in order, since each one requires the one before it.
        ServerPlayer p = rich("capitao");
        buy(p, "lider_de_faccao", "fundacao", "expansao_dominio", "base_fortificada");
        buy(p, nodes);
        return p;
    }

    /**
     * Fails the test on the first node refused, naming it.
     */
    private static void buy(ServerPlayer p, String... nodes) { for (String n : nodes) assertTrue(ClassData.buyNode(p, n), n); }

    private static ServerPlayer unlock(ServerPlayer p, String... nodes) {
        // Unlocks through the command, so each node also goes through the command's result and
        // messages.
        for (String n : nodes) assertEquals(1, Host.command(p, "nerddeadclass unlock " + n), n);
        return p;
    }

    /** The mastery is refused until every tier of its branch is bought (the last tier alone meets its required node). */
    private static void masteryNeedsBranch(ServerPlayer p, String tier, String mastery) {
        // Buying tier 4 first meets the mastery's listed requirement, so only the whole-branch
        // rule can refuse it.
        buy(p, tier + "_4");
        assertFalse(ClassData.buyNode(p, mastery), mastery);
        buy(p, tier + "_1", tier + "_2", tier + "_3", mastery);
    }

    /** Health the victim loses from a melee hit by the attacker, or from a zombie when there is no attacker. */
    private static float lost(ServerPlayer attacker, ServerPlayer victim, float amount) {
        // Healing to full first keeps the loss from being capped by earlier damage.
        victim.setHealth(victim.getMaxHealth());
        float before = victim.getHealth();
        // With no attacker the damage comes as a zombie hit. Otherwise it is a melee attack of the
        // given amount.
        if (attacker == null) Host.hurt(victim, amount, "minecraft:zombie");
        else Host.attack(attacker, victim, amount);
        return before - victim.getHealth();
    }

    /**
     * Sums stack sizes over every inventory slot, so split stacks are counted together.
     */
    private static int count(ServerPlayer p, String id) {
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (s.getItem() == Host.item(id)) n += s.getCount();
        }
        return n;
    }

    /**
     * Empties every slot holding the item, whatever its count.
     */
    private static void clear(ServerPlayer p, String id) {
        for (int i = 0; i < p.getInventory().getContainerSize(); i++)
            if (p.getInventory().getItem(i).getItem() == Host.item(id)) p.getInventory().setItem(i, ItemStack.EMPTY);
    }
}
