/*
 * Renders a class-selection menu and, once a class is known, a pannable and zoomable skill tree
 * for it. It sends class choices, node purchases and data requests to the server through
 * NetworkHandler.CHANNEL. m_7856_ resolves the class and node list and requests data, and synced
 * re-reads them when ClientProgress receives an update. Each render pass draws the tree and also
 * recomputes hovered, hoveredRank and hoveredAvailable, which the mouse handlers then act on, so a
 * click uses the hover state from the last frame drawn. The pan offset (ox, oy) and scale feed
 * every node position through cx, cy, rx and ry.
 */
package br.com.solviren.classes.client;

import br.com.solviren.classes.NetworkHandler;
import br.com.solviren.classes.SkillCatalog;

import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ClassScreen extends Screen {
    /**
     * Class ids offered as buttons, in display order; their count sets the button spacing in
     * buildWidgets.
     */
    private static final List<String> IDS = List.of("medico", "soldado", "capitao", "fazendeiro", "mecanico",
            "engenheiro", "lobo_solitario");
    /**
     * TOP is the header height: the bar is drawn down to TOP - 6, and the tree's vertical centre
     * is placed halfway between TOP and f_96544_.
     */
    private static final int TOP = 52, MARGIN = 24, NODE = 20;
    private static final double CENTER_X = 0.0, CENTER_Y = 0.0;
    /**
     * An empty string means no class has been chosen yet; render, clicks, scroll and keys all
     * branch on cls.isBlank() between the selection menu and the tree.
     */
    private String cls = "";
    private List<SkillCatalog.Node> nodes = List.of();
    /**
     * ox and oy are the screen point where the tree's centre is drawn; scale multiplies all node
     * spacing and sizes.
     */
    private double scale = 1.0, ox, oy;
    /**
     * Written only inside the render pass; the click handler reads it, so it reflects the last
     * frame drawn.
     */
    private SkillCatalog.Node hovered;
    private int hoveredRank;
    private boolean hoveredAvailable;
    private boolean dragging;
    private double dragX, dragY;
    /**
     * Maps each button back to its class id; insertion order keeps the tooltip loop checking
     * buttons in the order they were added.
     */
    private final Map<Button, String> classButtons = new LinkedHashMap<>();

    public ClassScreen() {
        super(Component.m_237113_("SolviRen Classes"));
    }

    /**
     * Re-reads the class and nodes from ClientProgress and drops hover and drag state, because the
     * old node may not belong to the new tree; buildWidgets only recreates class buttons while the
     * class is still blank, and layout resets zoom and centre.
     */
    void synced() {
        cls = ClientProgress.cls;
        nodes = SkillCatalog.forClass(cls);
        hovered = null;
        hoveredRank = 0;
        dragging = false;
        this.m_169413_();
        buildWidgets();
        layout();
    }

    @Override
    protected void m_7856_() {
        // classId prefers ClientProgress.cls and falls back to the player's tags, so a class can
        // be shown before any server reply arrives.
        cls = ClientEvents.classId(f_96541_.f_91074_);
        nodes = SkillCatalog.forClass(cls);
        buildWidgets();
        layout();
        // The request is not awaited; the screen draws with whatever ClientProgress holds until
        // synced runs.
        NetworkHandler.CHANNEL.sendToServer(new NetworkHandler.RequestDataPacket());
    }

    private void buildWidgets() {
        classButtons.clear();
        // Buttons exist only while no class is chosen; with a class the map stays empty and the
        // tooltip loop in render has nothing to check.
        if (!cls.isBlank()) return;
        // Spacing is the free height over the seven ids, clamped to 22–28; e.g. f_96544_ = 240
        // gives 176 / 7 = 25, and the start y (240 - 175) / 2 = 32 is raised to the 42 minimum so
        // buttons clear the header.
        int gap = Math.max(22, Math.min(28, (f_96544_ - 64) / IDS.size()));
        int y = Math.max(42, (f_96544_ - gap * IDS.size()) / 2);
        for (String id : IDS) {
            // The mecanico entry gets a coming-soon label, its press handler sends nothing, and
            // f_93623_ is set false for it.
            boolean soon = id.equals("mecanico");
            // x is half of f_96543_ minus min(90, a third of f_96543_) and the width is min(180,
            // two thirds of f_96543_), so on narrow screens the button shrinks and stays roughly
            // centred.
            Button button = Button.m_253074_(Component.m_237113_(soon ? "Mecanico - EM BREVE" : name(id)),
                    b -> {
                        if (!soon) {
                            NetworkHandler.CHANNEL.sendToServer(
                                    new NetworkHandler.ChooseClassPacket(id));
                        }
                    }).m_252987_(f_96543_ / 2 - Math.min(90, f_96543_ / 3), y,
                    Math.min(180, f_96543_ * 2 / 3), 20).m_253136_();
            button.f_93623_ = !soon;
            classButtons.put(button, id);
            this.m_142416_(button);
            y += gap;
        }
    }

    private double minScale() {
        // Escala minima fixa: 20%.
        return 0.20;
    }

    /**
     * Resets zoom to 20% and puts the tree centre in the middle of the area below the header; with
     * no nodes the current view is kept.
     */
    private void layout() {
        if (nodes.isEmpty()) return;
        scale = 0.20;
        ox = f_96543_ / 2.0;
        oy = TOP + (f_96544_ - TOP) / 2.0;
    }

    /**
     * Largest column index, recomputed on every call; with no nodes it is 0.
     */
    private int maxX() {
        return nodes.stream().mapToInt(SkillCatalog.Node::x).max().orElse(0);
    }

    private int maxY() {
        return nodes.stream().mapToInt(SkillCatalog.Node::y).max().orElse(0);
    }

    // A arvore e centralizada em (ox, oy); o drag apenas soma o deslocamento do mouse.
    private int cx(SkillCatalog.Node n) {
        // Columns are 430 px apart at full scale, measured from the middle column; e.g. maxX = 4,
        // x = 1 and scale 0.2 give ox + (1 - 2) * 430 * 0.2 = ox - 86.
        return (int) Math.round(ox + (n.x() - maxX() / 2.0) * 430.0 * scale);
    }

    private int cy(SkillCatalog.Node n) {
        // Rows use the same scheme with 190 px spacing at full scale, centred on half of maxY.
        return (int) Math.round(oy + (n.y() - maxY() / 2.0) * 190.0 * scale);
    }

    // Os rangs de um no ficam na mesma linha horizontal, espacados em X.
    private int rx(SkillCatalog.Node n, int rank) {
        // Rank r sits (r - 1) * 95 * scale to the right of rank 1; at scale 0.2 rank 3 is 38 px
        // right of the node centre.
        return cx(n) + (int) Math.round((rank - 1) * 95 * scale);
    }

    private int ry(SkillCatalog.Node n, int rank) {
        return cy(n);
    }

    private int radius() {
        // Rank-1 radius grows with scale: 0.2 gives round(6.4) = 6 and 1.0 gives 16; later ranks
        // use half of this, at least 3.
        return Math.max(6, (int) Math.round(4 + 12 * scale));
    }

    private int logoSize() {
        // At scale 0.2, 48 * 0.2 rounds to 10 and is raised to the floor of 14.
        return Math.max(14, (int) Math.round(48 * scale));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        // Header band drawn before any text so the labels sit on top of it.
        g.m_280509_(0, 0, f_96543_, TOP - 6, 0xC0101010);
        g.m_280137_(f_96547_, "SOLVIREN CLASSES", f_96543_ / 2, 7, 0xFFE08A);
        // Without a class, only the prompt, the buttons and the tooltip of the first hovered
        // button are drawn, and the tree code is skipped.
        if (cls.isBlank()) {
            g.m_280137_(f_96547_, "Escolha sua classe (decisao permanente)", f_96543_ / 2, 26, 0xCCCCCC);
            super.m_88315_(g, mx, my, pt);
            for (var entry : classButtons.entrySet()) {
                if (entry.getKey().m_274382_()) {
                    g.m_280666_(f_96547_, classTooltip(entry.getValue()), mx, my);
                    break;
                }
            }
            return;
        }
        // The status line is shortened with fit to f_96543_ - 12 so long values do not run past
        // the edges.
        g.m_280137_(f_96547_, fit("Classe: " + name(cls) + "  Nivel: " + ClientProgress.level
                + "  XP: " + ClientProgress.xp + "  Pontos: " + ClientProgress.points, f_96543_ - 12),
                f_96543_ / 2, 25, 0xFFFFFF);
        g.m_280056_(f_96547_, "Scroll: zoom 20%-100% | Arraste: mover | R: recentralizar | "
                + Math.round(scale * 100) + "%", 8, f_96544_ - 12, 0xFF999999, false);
        int nodeR = radius();
        // Connections are drawn in a first pass so the rank squares drawn in the second pass cover
        // the line ends.
        for (SkillCatalog.Node n : nodes) {
            int bought = ClientProgress.ranks.getOrDefault(n.id(), 0);
            if (!n.requires().isBlank()) {
                // The prerequisite link runs from the parent's last rank to this node's first rank
                // and turns gold once the parent is fully bought; a requires id that find does not
                // return draws no link.
                SkillCatalog.Node p = SkillCatalog.find(cls, n.requires());
                if (p != null) {
                    int color = ClientProgress.ranks.getOrDefault(p.id(), 0) >= p.max()
                            ? 0xFFB57932 : 0xFF505050;
                    lineTrimmed(g, rx(p, p.max()), ry(p, p.max()), rx(n, 1), ry(n, 1),
                            Math.max(3, nodeR / 2), nodeR, color);
                }
            }
            // Uma unica linha conecta um rang ao proximo.
            for (int rank = 2; rank <= n.max(); rank++) {
                // The segment into rank r is gold once rank r - 1 is owned, so the owned chain is
                // lit up to the next unbought rank.
                int color = bought >= rank - 1 ? 0xFFB57932 : 0xFF505050;
                // The start gap is the full radius only when leaving rank 1, which is drawn
                // larger; every other end uses the half radius.
                lineTrimmed(g, rx(n, rank - 1), ry(n, rank - 1), rx(n, rank), ry(n, rank),
                        rank == 2 ? nodeR : Math.max(3, nodeR / 2), Math.max(3, nodeR / 2), color);
            }
        }
        // Hover is recomputed from scratch each frame; if several hit boxes overlap the cursor,
        // the last one checked wins.
        hovered = null;
        hoveredRank = 0;
        for (SkillCatalog.Node n : nodes) {
            int bought = ClientProgress.ranks.getOrDefault(n.id(), 0);
            for (int rank = 1; rank <= n.max(); rank++) {
                int x = rx(n, rank);
                int y = ry(n, rank);
                boolean owned = bought >= rank;
                // A rank is available only if it is the next unbought one, and rank 1 also needs
                // the required node at its max; e.g. bought = 2 makes only rank 3 available.
                boolean available = rank == bought + 1 && (rank > 1 || n.requires().isBlank()
                        || ClientProgress.ranks.getOrDefault(n.requires(), 0)
                        >= SkillCatalog.find(cls, n.requires()).max());
                int color = owned ? 0xFFE6A34A : available ? 0xFF67C587 : 0xFF4A4A4A;
                int rr = rank == 1 ? nodeR : Math.max(3, nodeR / 2);
                // The outline shrinks to 1 px below 45% zoom.
                int border = scale < 0.45 ? 1 : 2;
                // A dark outline square goes down first, then the fill is drawn inside it.
                g.m_280509_(x - rr - border, y - rr - border, x + rr + border, y + rr + border,
                        0xD0101010);
                g.m_280509_(x - rr, y - rr, x + rr + 1, y + rr + 1, color);
                if (rank == 1) {
                    // Rank 1 shows the node icon from skill_<class>_<icon>.png, drawn over 2 *
                    // nodeR from a 32x32 source.
                    ResourceLocation tex = new ResourceLocation("solviren_classes",
                            "textures/gui/skills/skill_" + cls + "_" + n.icon() + ".png");
                    g.m_280411_(tex, x - nodeR, y - nodeR, nodeR * 2, nodeR * 2, 0, 0, 32, 32, 32, 32);
                } else {
                    // Rangs seguintes sao marcadores simples.
                    int dot = Math.max(1, (int) Math.round(1 + scale));
                    g.m_280509_(x - dot, y - dot, x + dot + 1, y + dot + 1,
                            owned ? 0xFFFFD17A : available ? 0xFFB8FFD0 : 0xFF888888);
                }
                // The hit box is a square of half-size rr + 2, at least 5, so small rank dots stay
                // clickable at low zoom.
                int hit = Math.max(5, rr + 2);
                if (mx >= x - hit && mx <= x + hit && my >= y - hit && my <= y + hit) {
                    hovered = n;
                    hoveredRank = rank;
                    hoveredAvailable = available;
                }
            }
        }
        if (hovered != null) {
            List<Component> tip = new ArrayList<>();
            tip.add(Component.m_237113_(hovered.name() + " " + hoveredRank + "/" + hovered.max()));
            // The tooltip lists the name with rank, the SkillDescriptions lines, and then a state
            // line for owned, available or locked.
            for (String line : SkillDescriptions.details(cls, hovered.id(), hoveredRank)) {
                tip.add(Component.m_237113_(line));
            }
            int bought = ClientProgress.ranks.getOrDefault(hovered.id(), 0);
            tip.add(Component.m_237113_(bought >= hoveredRank ? "Estado: adquirido"
                    : hoveredAvailable ? "Custo: 1 ponto - clique para adquirir"
                    : "Bloqueado: adquira o ponto anterior"));
            g.m_280666_(f_96547_, tip, mx, my);
        }
        // Drawn last so widgets layer over the tree; in the no-class branch it runs before the
        // tooltip instead.
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // A left click on a hovered rank buys it only when available; a locked rank still consumes
        // the click, so it never starts a drag.
        if (button == 0 && !cls.isBlank() && hovered != null) {
            if (hoveredAvailable) {
                NetworkHandler.CHANNEL.sendToServer(new NetworkHandler.BuyNodePacket(
                        hovered.id()));
            }
            return true;
        }
        // A left click on empty tree space starts panning from this position.
        if (button == 0 && !cls.isBlank()) {
            dragging = true;
            dragX = mx;
            dragY = my;
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (dragging && button == 0) {
            // The offset moves by the mouse delta since the last event, and dragX/dragY are
            // updated so each event adds only its own step.
            ox += mx - dragX;
            oy += my - dragY;
            dragX = mx;
            dragY = my;
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Release ends panning only for the left button that started it.
        if (button == 0 && dragging) {
            dragging = false;
            return true;
        }
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (cls.isBlank()) return super.m_6050_(mx, my, delta);
        double old = scale;
        // Each notch multiplies scale by 1.12 in or 0.89 out, clamped to 0.20–1.0; at a limit the
        // change is under 0.001 and the event is consumed without moving anything.
        double next = Math.max(minScale(), Math.min(1.0, scale * (delta > 0 ? 1.12 : 0.89)));
        if (Math.abs(next - old) < 0.001) return true;
        // Converts the cursor into unscaled tree units, then rebuilds ox/oy so that point stays
        // under the cursor: mx = 300, ox = 200 and scale 0.5 to 0.56 give worldX = 200 and ox =
        // 300 - 200 * 0.56 = 188.
        double worldX = (mx - ox) / old;
        double worldY = (my - oy) / old;
        scale = next;
        ox = mx - worldX * scale;
        oy = my - worldY * scale;
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Key 82 re-runs layout, restoring the default zoom and centre, but only while the tree is
        // shown.
        if (key == 82 && !cls.isBlank()) {
            layout();
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    /**
     * Moves the m_280168_ origin to (x1, y1), turns it by atan2(dy, dx) about Axis.f_252403_, and
     * fills a rectangle one unit high and ceil(len) long; m_85836_ and m_85849_ bracket the
     * change. Segments under 1 px are skipped.
     */
    private void line(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        double dx = x2 - x1, dy = y2 - y1;
        double len = Math.sqrt(dx * dx + dy * dy);
        if (len < 1) return;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x1, y1, 0);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252961_((float) Math.atan2(dy, dx)));
        g.m_280509_(0, 0, (int) Math.ceil(len), 1, color);
        g.m_280168_().m_85849_();
    }

    private void lineTrimmed(GuiGraphics g, int x1, int y1, int x2, int y2, int startGap,
                             int endGap, int color) {
        double dx = x2 - x1, dy = y2 - y1;
        double len = Math.sqrt(dx * dx + dy * dy);
        // Segments too short to leave both gaps are not drawn; otherwise both ends are pulled
        // inward along the unit direction so the line starts and ends at the square edges.
        if (len <= startGap + endGap + 1) return;
        double ux = dx / len, uy = dy / len;
        // Comeca/encerra fora do circulo.
        line(g, (int) Math.round(x1 + ux * startGap), (int) Math.round(y1 + uy * startGap),
                (int) Math.round(x2 - ux * endGap), (int) Math.round(y2 - uy * endGap), color);
    }

    /**
     * Drops one trailing character at a time until the text plus "..." fits px; if nothing fits,
     * only "..." is returned.
     */
    private String fit(String s, int px) {
        if (f_96547_.m_92895_(s) <= px) return s;
        while (!s.isEmpty() && f_96547_.m_92895_(s + "...") > px) {
            s = s.substring(0, s.length() - 1);
        }
        return s + "...";
    }

    private static String nameSkill(String id) {
        return id.replace("_keystone", "").replace("_notavel", "").replace('_', ' ');
    }

    /**
     * Each class gets three lines, built by tooltip: role in white, advantages in green and
     * drawbacks in red; an unknown id yields an empty list.
     */
    private static List<Component> classTooltip(String id) {
        return switch (id) {
            case "medico" -> tooltip(
                    "Suporte especializado em cura e reanimacao.",
                    "Imune a infeccao; trata aliados rapidamente; revive sem Adrenalina.",
                    "Causa 20% menos dano corpo a corpo.");
            case "soldado" -> tooltip(
                    "Combatente resistente e simples de jogar.",
                    "+3 coracoes; +20% de dano; recebe 15% menos dano; menor recuo.",
                    "Sente fome 30% mais rapido e gasta municao mais rapidamente.");
            case "capitao" -> tooltip(
                    "Lider responsavel pela faccao e pelo territorio.",
                    "+2 coracoes; pode criar faccao e colocar a bandeira.",
                    "-10% de dano e -10% de velocidade de movimento.");
            case "fazendeiro" -> tooltip(
                    "Especialista em agricultura e producao de comida.",
                    "Colhe mais; cozinha receitas exclusivas; pode gastar 40% menos comida.",
                    "-1 coracao e -15% de dano.");
            case "mecanico" -> tooltip(
                    "EM BREVE: especialista em veiculos, motores e combustivel.",
                    "Veiculos mais economicos e reparos mais eficientes.",
                    "-10% de velocidade e -15% de velocidade de ataque.");
            case "engenheiro" -> tooltip(
                    "Fabrica armas, municoes, acessorios e explosivos.",
                    "Repara e desmonta armas; pode fabricar armas com mais durabilidade.",
                    "-10% de velocidade e sente fome 20% mais rapido.");
            case "lobo_solitario" -> tooltip(
                    "Classe independente que mistura varias especialidades.",
                    "Recebe 10% menos dano e gasta 20% menos energia.",
                    "Sua faccao e solo: nao pode convidar nem receber outros jogadores.");
            default -> List.of();
        };
    }

    private static List<Component> tooltip(String role, String buffs, String debuffs) {
        return List.of(
                Component.m_237113_(role).m_130940_(ChatFormatting.WHITE),
                Component.m_237113_("Vantagens: " + buffs).m_130940_(ChatFormatting.GREEN),
                Component.m_237113_("Desvantagens: " + debuffs).m_130940_(ChatFormatting.RED));
    }

    /**
     * Unknown ids are returned unchanged.
     */
    private static String name(String id) {
        String s;
        switch (id) {
            case "medico" -> s = "Medico";
            case "soldado" -> s = "Soldado";
            case "capitao" -> s = "Capitao";
            case "fazendeiro" -> s = "Fazendeiro";
            case "mecanico" -> s = "Mecanico";
            case "engenheiro" -> s = "Engenheiro";
            case "lobo_solitario" -> s = "Lobo Solitario";
            default -> s = id;
        }
        return s;
    }
}
