/*
 * Drives the client side against the same test server: the K key's class screen, its class and
 * skill buttons, the HUD class icon, the inventory's conditions panel, the hold-to-treat hand
 * animation and consumable tooltips. Rendered frames come from ClientHost.frame, whose two
 * arguments are the mouse position in GUI coordinates. Pixel checks read them at twice those
 * coordinates. Button checks go through each button's tooltip, whose first line names the class or
 * skill, and skill buttons are found by their index in SkillCatalog's order. Tests bind a player
 * first and tick the host so the client's requests and the server's syncs are delivered.
 */
package br.com.solviren.classes;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import br.com.solviren.classes.client.ClientProgress;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import standin.ClientHost;
import standin.Host;

/** The client, and the screen paths of choosing a class and buying a skill. */
class ClientScreenTest {
    static { Game.DIR.toFile(); }

    /**
     * Also restores hideGui, which the HUD test switches on, so later frames still draw the GUI.
     */
    @AfterEach
    void leave() { ClientHost.unbind(); Minecraft.getInstance().options.hideGui = false; }

    // ---- the jobs ----

    @Test
    void kOpensTheClassScreenWhichAsksTheServerForItsData() {
        // A classless player and a class owner, since the screen shows a different view to each.
        ServerPlayer none = Game.join("NoClass", false), farmer = Game.withClass("fazendeiro");
        open(none);
        assertEquals("ClassScreen", ClientHost.screenName());
        String title = "SOLVIREN CLASSES"; // drawn over the background, not under a second one
        // The title is centred on the screen, 10 pixels down, and must be visible in the frame
        // rather than covered.
        assertTrue(text(ClientHost.frame(5, 5), title, ClientHost.screen().width / 2 - Minecraft.getInstance().font.width(title) / 2, 10, 0xFFE08A));
        // The class list has seven buttons, mecanico included.
        assertEquals(7, buttons().size());
        assertEquals("Médico", first(buttons().get(0)));
        ClientHost.close();
        // For a class owner the screen opens on the skill tree, whose first button is the tree's
        // first node.
        open(farmer);
        assertEquals("fazendeiro", ClientProgress.cls);
        assertEquals("Cultivo", first(buttons().get(0)));
    }

    @Test
    void aClassButtonChoosesTheClassAndTheScreenTurnsToTheTree() {
        ServerPlayer p = Game.join("Clicker", false);
        open(p);
        var screen = ClientHost.screen();
        // Clicking sends the choice, and the server applies it before any tick.
        click(button("Soldado"));
        assertEquals("soldado", ClassData.getClassId(p));
        Host.tick(1);
        // The sync reuses the open screen, switching it from the class list to the tree.
        assertSame(screen, ClientHost.screen());
        assertEquals("Condicionamento", first(buttons().get(0)));
    }

    @Test
    void aSkillButtonBuysTheNodeOnTheServer() {
        ServerPlayer p = Game.withClass("capitao");
        open(p);
        click(skill("lider_de_faccao"));
        assertEquals(1, ClassData.rank(p, "lider_de_faccao"));
        Host.tick(1);
        // The tooltip's rank line updates after the next tick's sync, and the spent point shows in
        // ClientProgress.
        assertTrue(tip(skill("lider_de_faccao")).contains("Nivel: 1/1"));
        assertEquals(0, ClientProgress.points);
    }

    @Test
    void theHudIconAndItsTooltipOnlyOverContainers() {
        ServerPlayer p = Game.join("Hud", false);
        open(p);
        ClientHost.close();
        // The frame keeps the background colour at the icon's centre while the player has no
        // class.
        assertEquals(0x7FA6D9, rgb(ClientHost.frame(5, 5), 405, 218)); // classless: no icon
        Host.command(p, "nerddeadclass choose soldado");
        Host.tick(1);
        BufferedImage f = ClientHost.frame(5, 5);
        // Once a class is chosen the icon's corners are 0x555555 and its centre 0x9A9A9A. The
        // pixel just past its right edge is background again.
        assertEquals(List.of(0x555555, 0x9A9A9A, 0x555555, 0x7FA6D9),
                List.of(rgb(f, 389, 202), rgb(f, 405, 218), rgb(f, 420, 233), rgb(f, 421, 218)));
        // Outside a container, hovering the icon adds nothing: the frame matches the one with the
        // mouse elsewhere.
        assertArrayEquals(pixels(f), pixels(ClientHost.frame(405, 218)));
        ClientHost.inventory();
        BufferedImage want = ClientHost.frame(5, 5);
        GuiGraphics g = new GuiGraphics(Minecraft.getInstance(), want);
        // Inside the inventory, hovering should give the plain frame plus exactly this tooltip at
        // the mouse.
        g.renderTooltip(Minecraft.getInstance().font, Component.literal("Classe: Soldado"), 405, 218);
        g.dispose();
        assertArrayEquals(pixels(want), pixels(ClientHost.frame(405, 218)));
        Minecraft.getInstance().options.hideGui = true;
        BufferedImage hidden = ClientHost.frame(405, 218);
        // With hideGui the icon is gone and hovering changes nothing.
        assertNotEquals(0x9A9A9A, rgb(hidden, 405, 218));
        assertArrayEquals(pixels(ClientHost.frame(5, 5)), pixels(hidden));
    }

    @Test
    void theHeartButtonTogglesTheConditionsPanel() {
        ServerPlayer p = Game.join("Panel", false);
        ClientHost.bind(p);
        // A fracture is applied directly, and one tick syncs it to the client.
        MedicalSystem.apply(p, "fracture", 1);
        Host.tick(1);
        ClientHost.inventory();
        // The panel starts closed, so no row icon is drawn.
        assertFalse(icon(ClientHost.frame(5, 5), 0));
        // The heart button sits at this GUI point in the inventory, and each click toggles the
        // panel.
        ClientHost.click(113, 51);
        BufferedImage f = ClientHost.frame(5, 5);
        assertTrue(text(f, "Condições", 19, 42, 0xFFFFFF));
        // Row 0 shows the condition's name and its remaining time of 3:00.
        assertTrue(icon(f, 0) && text(f, "Fratura", 38, 58, 0xFFFFFF) && text(f, "3:00", 38, 67, 0xAAAAAA));
        assertFalse(icon(f, 1));
        MedicalSystem.apply(p, "infected", 1);
        MedicalSystem.apply(p, "bleeding", 1);
        Host.tick(1);
        f = ClientHost.frame(5, 5);
        // Rows are 21 pixels apart, and infected sorts above fracture though it was applied later.
        assertTrue(text(f, "Infectado", 38, 58, 0xFFFFFF) && text(f, "10:00", 38, 67, 0xAAAAAA));
        assertTrue(icon(f, 1) && text(f, "Fratura", 38, 79, 0xFFFFFF) && text(f, "3:00", 38, 88, 0xAAAAAA));
        assertTrue(icon(f, 2) && text(f, "Sangramento", 38, 100, 0xFFFFFF) && text(f, "1:30", 38, 109, 0xAAAAAA));
        // The second click closes the panel. The third reopens it, so that closing the inventory
        // can be checked.
        ClientHost.click(113, 51);
        assertFalse(icon(ClientHost.frame(5, 5), 0));
        ClientHost.click(113, 51);
        ClientHost.close();
        ClientHost.inventory();
        assertFalse(icon(ClientHost.frame(5, 5), 0)); // closing the inventory closes the panel
    }

    @Test
    void theRightMouseHoldsTheTreatmentAndTheHandMovesWhileItRuns() {
        ServerPlayer p = Game.join("Holder", false);
        Host.give(p, "solviren_classes:bandagem", 1, null);
        ClientHost.bind(p);
        int mark = Game.mark();
        ClientHost.rmb(true);
        // Holding right mouse for 10 ticks with a bandage starts the treatment channel.
        Host.tick(10);
        assertTrue(ClientProgress.channelActive);
        // While it runs the hand is stretched on x and squashed on y.
        assertTrue(ClientHost.handScale()[0] > 1F && ClientHost.handScale()[1] < 1F);
        ClientHost.rmb(false);
        Host.tick(1);
        // Releasing cancels the channel, and the hand returns to unit scale.
        assertArrayEquals(new float[] {1F, 1F, 1F}, ClientHost.handScale());
        ClientHost.rmb(false);
        // A second release with nothing running sends no extra cancel message, and the bandage is
        // not used.
        assertEquals(1, Game.since(mark).stream().filter(("[" + p.getGameProfile().getName() + "] Tratamento cancelado.")::equals).count());
        assertEquals(1, p.getMainHandItem().getCount());
    }

    @Test
    void lesRaisinsTooltipsSayWhatTheConsumableTreats() {
        // The fracture lines follow the item name. The line after the name is blank.
        List<Component> ibu = ClientHost.tooltip(Host.stack("lrtactical:consumable", 1, "ibuprofen"));
        assertEquals(List.of("", "Alivia temporariamente os sintomas da fratura.", "Não cura a fratura."),
                ibu.subList(1, ibu.size()).stream().map(Component::getString).toList());
        // The relief line is green and the "does not cure" line gray.
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.GREEN), ibu.get(2).getStyle().getColor());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.GRAY), ibu.get(3).getStyle().getColor());
        List<Component> cms = ClientHost.tooltip(Host.stack("lrtactical:consumable", 1, "cms"));
        // cms has a single green cure line.
        assertEquals("Cura fraturas.", cms.get(3).getString());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.GREEN), cms.get(3).getStyle().getColor());
        // Other consumable variants, and an id outside the lrtactical namespace, keep only the
        // name line.
        for (String other : List.of("energy_drink", "other:ibuprofen"))
            assertEquals(1, ClientHost.tooltip(Host.stack("lrtactical:consumable", 1, other)).size());
    }

    // ---- the rules ----

    @Test
    void mecanicoIsInactiveAndClassTooltipsAreAccented() {
        ServerPlayer p = Game.join("Soon", false);
        open(p);
        // Found by its accented tooltip name, though its label has no accent.
        Button soon = button("Mecânico");
        assertEquals("Mecanico - EM BREVE", soon.getMessage().getString());
        assertFalse(soon.active);
        int mark = Game.mark();
        // Clicking an inactive button does nothing: no class is set and the player gets no
        // message.
        click(soon);
        Host.tick(1);
        assertEquals("", ClassData.getClassId(p));
        assertTrue(Game.since(mark).stream().noneMatch(l -> l.startsWith("[" + p.getGameProfile().getName() + "]")));
        // Class tooltips use accented names and list the class's effects one per line.
        assertEquals("Capitão\n+2 corações de vida\n-20% de dano causado\n-10% de velocidade de movimento", tip(button("Capitão")));
        assertTrue(buttons().stream().filter(b -> b != soon).allMatch(b -> b.active));
    }

    @Test
    void skillButtonsAreActiveExactlyWhenTheNodeCanBeBought() {
        ServerPlayer p = Game.withClass("capitao"), op = Game.join("op", true);
        open(p);
        // Active only when affordable, its requirement is met, it is below max rank and no
        // exclusive choice blocks it.
        assertTrue(skill("lider_de_faccao").active);
        assertFalse(skill("fundacao").active); // requirement missing
        buy("lider_de_faccao");
        assertFalse(skill("lider_de_faccao").active); // max rank
        assertFalse(skill("fundacao").active); // no points
        // Enough XP for many points, so the later checks fail only on requirements and exclusions.
        Host.command(op, "nerddeadclass admin addxp " + p.getGameProfile().getName() + " 100000");
        Host.tick(1);
        assertTrue(skill("fundacao").active);
        assertFalse(skill("expansao_dominio").active);
        for (String id : List.of("fundacao", "expansao_dominio", "base_fortificada")) buy(id);
        // After base_fortificada all four paths are open until one of each pair is bought.
        assertTrue(List.of("lider_rapido", "lider_auto_sustentavel", "lider_defensivo", "lider_ofensivo").stream().allMatch(id -> skill(id).active));
        buy("lider_rapido");
        buy("lider_ofensivo");
        // Each pair's other path is now blocked. The bought paths' first tiers open, except
        // vida_extra, whose path is defensivo.
        assertEquals(List.of(false, false, true, false),
                List.of("lider_auto_sustentavel", "lider_defensivo", "velocidade_1", "vida_extra_1").stream().map(id -> skill(id).active).toList());
        buy("velocidade_4");
        // As on the server, tier 4 alone does not unlock the mastery.
        assertFalse(skill("velocidade_masterizada").active);
        for (String id : List.of("velocidade_1", "velocidade_2", "velocidade_3")) buy(id);
        assertTrue(skill("velocidade_masterizada").active);
        buy("velocidade_masterizada");
        assertEquals(1, ClassData.rank(p, "velocidade_masterizada"));
    }

    @Test
    void theWheelZoomStaysBetweenFitToViewAnd135Percent() {
        ServerPlayer p = Game.withClass("capitao"), op = Game.join("op", true);
        open(p);
        Button b = skill("lider_de_faccao");
        // The opening zoom fits the whole tree in view, so all buttons are visible.
        int fit = b.getWidth();
        assertTrue(buttons().stream().allMatch(x -> x.visible));
        // One wheel step up at this point zooms in and widens the buttons.
        ClientHost.scroll(213, 137, 1);
        int step = b.getWidth();
        assertTrue(step > fit);
        Host.command(op, "nerddeadclass admin addxp " + p.getGameProfile().getName() + " 500");
        Host.tick(1);
        // The sync rebuilds the buttons at the current zoom instead of resetting it.
        assertEquals(step, skill("lider_de_faccao").getWidth()); // a sync keeps the zoom
        ClientHost.scroll(213, 137, 50);
        b = skill("lider_de_faccao");
        // Fifty steps reach the 135% cap, where a skill button is 170 by 46.
        assertEquals(List.of(170, 46), List.of(b.getWidth(), b.getHeight()));
        ClientHost.scroll(213, 137, 3);
        assertEquals(List.of(170, 46), List.of(b.getWidth(), b.getHeight()));
        // At the cap some buttons fall outside the view and are hidden.
        assertFalse(buttons().stream().allMatch(x -> x.visible));
        ClientHost.scroll(213, 137, -80);
        // Scrolling down stops at the fit zoom, never smaller.
        assertEquals(fit, b.getWidth());
        ClientHost.scroll(213, 137, -1);
        assertEquals(fit, b.getWidth());
    }

    @Test
    void skillTooltipsTellNameEffectRankCostRequirementAndChoice() {
        open(Game.withClass("capitao"));
        // Tooltip layout: name, effect, blank line, rank out of max rank, cost, then a requirement
        // or exclusive choice if there is one.
        assertEquals("Líder de Facção\nPermite criar uma faccao.\n\nNivel: 0/1\nCusto: 1 ponto", tip(skill("lider_de_faccao")));
        assertTrue(tip(skill("fundacao")).startsWith("Fundação\n") && tip(skill("fundacao")).endsWith("\nRequer: Líder de Facção"));
        assertTrue(tip(skill("lider_auto_sustentavel")).endsWith("\nEscolha exclusiva: Lider Rapido ou Lider Auto-sustentavel."));
        assertTrue(tip(skill("lider_ofensivo")).endsWith("\nEscolha exclusiva: Lider Defensivo ou Lider Ofensivo."));
        // Mastery tooltips state the branch's total bonus.
        assertTrue(tip(skill("corpo_aco_aperfeicoado")).startsWith("Corpo de aço Aperfeiçoado\nA ramificacao defensiva totaliza +3 coracoes."));
        open(Game.withClass("medico"));
        assertEquals("Constituicao\nAumenta sua vida máxima em meio coração.\n\nNivel: 0/3\nCusto: 1 ponto\nRequer: Primeiros Socorros", tip(skill("constituicao")));
    }

    // ---- helpers ----

    private static void open(ServerPlayer p) { ClientHost.bind(p); ClientHost.key(InputConstants.KEY_K); Host.tick(2); }

    /**
     * Only the screen's Button children, in child order, which the skill lookup relies on.
     */
    private static List<Button> buttons() { return ClientHost.screen().children().stream().filter(Button.class::isInstance).map(Button.class::cast).toList(); }

    private static String tip(Button b) { return b.getTooltip().getMessage().getString(); }

    /**
     * The first line of the tooltip is the class or skill name.
     */
    private static String first(Button b) { return tip(b).split("\n")[0]; }

    /**
     * Throws when no button has that name, failing the test.
     */
    private static Button button(String first) { return buttons().stream().filter(b -> first(b).equals(first)).findFirst().orElseThrow(); }

    /** The skill button of a node: the tree's buttons come in the catalog's order. */
    private static Button skill(String id) {
        // Reads the client's synced class, so the tree must have been opened and synced first.
        List<SkillCatalog.Node> nodes = SkillCatalog.forClass(ClientProgress.cls);
        for (int i = 0; i < nodes.size(); i++) if (nodes.get(i).id().equals(id)) return buttons().get(i);
        throw new AssertionError(id);
    }

    /**
     * Clicks the centre of the button at its current position and zoom size.
     */
    private static void click(Button b) { ClientHost.click(b.getX() + b.getWidth() / 2.0, b.getY() + b.getHeight() / 2.0); }

    /**
     * The tick delivers the buy's sync, so the next button state is current.
     */
    private static void buy(String id) { click(skill(id)); Host.tick(1); }

    /**
     * Frame pixels are twice the GUI coordinates. The alpha byte is masked off to compare plain
     * RGB.
     */
    private static int rgb(BufferedImage f, int x, int y) { return f.getRGB(2 * x, 2 * y) & 0xFFFFFF; }

    /**
     * Every pixel of the frame, row by row, for exact comparisons.
     */
    private static int[] pixels(BufferedImage f) { return f.getRGB(0, 0, f.getWidth(), f.getHeight(), null, 0, f.getWidth()); }

    /** The placeholder icon of the panel's row (0, 1, 2). */
    private static boolean icon(BufferedImage f, int row) { return rgb(f, 25, 65 + 21 * row) == 0x9A9A9A; }

    /** Whether this text, in this colour, is what is drawn at a GUI point over the plain background left of it. */
    private static boolean text(BufferedImage f, String s, int x, int y, int color) {
        // Copies the frame, then draws the expected text on the copy to compare against.
        BufferedImage want = new BufferedImage(f.getWidth(), f.getHeight(), BufferedImage.TYPE_INT_RGB);
        want.setData(f.getData());
        // One extra column covers the one-pixel offset of the text's shadow.
        int w = Minecraft.getInstance().font.width(s) + 1;
        GuiGraphics g = new GuiGraphics(Minecraft.getInstance(), want);
        // Paints over the area with the colour just left of the text at mid-height, so the copy
        // has no drawn text there.
        g.fill(x, y, x + w, y + 9, 0xFF000000 | rgb(f, x - 1, y + 4));
        g.drawString(Minecraft.getInstance().font, s, x, y, color);
        g.dispose();
        // from the text's second row of pixels: the row above may hold a descender of the line above
        int[] a = f.getRGB(2 * x, 2 * y + 2, 2 * w, 16, null, 0, 2 * w), b = want.getRGB(2 * x, 2 * y + 2, 2 * w, 16, null, 0, 2 * w);
        // Equal only if the frame holds exactly this string in this colour over a plain
        // background.
        return java.util.Arrays.equals(a, b);
    }
}
