/*
 * Client screen that shows either a class picker or the skill tree of the player's class. The
 * class id is re-read on open and on each sync, and `buildWidgets` picks one of the two modes from
 * it. In tree mode, catalog nodes are placed on a grid scaled by a shared zoom factor, then drawn
 * as clipped buttons with icons, rank text and prerequisite arrowheads. Every position comes from
 * `zoom` and the grid bounds found in `calculateLayout`, so any change to these must be followed
 * by `updateScaledSizes` and `updateButtonPositions`. Clicks send choose or buy packets, and the
 * server's reply comes back through `synced`.
 */
package br.com.solviren.classes.client;

import br.com.solviren.classes.NetworkHandler;
import br.com.solviren.classes.SkillCatalog;
import br.com.solviren.classes.TextFixer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ClassScreen extends Screen {
    /**
     * Order here sets the picker's button order, filled down each column first.
     */
    private static final List<String> CLASS_IDS = List.of(
            "medico", "soldado", "capitao", "fazendeiro", "mecanico", "engenheiro", "lobo_solitario");
    /**
     * Node size and gaps at zoom 1.0, in screen pixels. The grid step is node size plus gap: 134
     * across, 44 down.
     */
    private static final int BASE_NODE_W = 126;
    private static final int BASE_NODE_H = 34;
    private static final int GAP_X = 8;
    private static final int GAP_Y = 10;
    /**
     * The viewport is the area from `VIEW_MARGIN` to `width - VIEW_MARGIN` across and from
     * `VIEW_TOP` to `height - VIEW_BOTTOM` down. Nodes are clipped to it, and the header and zoom
     * hint sit outside it.
     */
    private static final int VIEW_MARGIN = 8;
    private static final int VIEW_TOP = 52;
    private static final int VIEW_BOTTOM = 18;
    /**
     * Empty or blank means no class is chosen, which switches every method to picker mode.
     */
    private String cls = "";
    /**
     * Insertion order follows the catalog and sets the order in which buttons are added and nodes
     * drawn. The three maps share node ids as keys.
     */
    private final Map<String, SkillCatalog.Node> nodes = new LinkedHashMap<>();
    private final Map<String, ResourceLocation> textures = new LinkedHashMap<>();
    private final Map<String, Button> skillButtons = new LinkedHashMap<>();
    private boolean dataRequested;
    private int nodeWidth = BASE_NODE_W;
    private int nodeHeight = BASE_NODE_H;
    /**
     * Grid bounds of the current class's nodes. Node positions are offsets from
     * `minGridX`/`minGridY`, so the tree always starts at the content's top-left.
     */
    private int minGridX;
    private int maxGridX;
    private int minGridY;
    private int maxGridY;
    private int contentWidth;
    private int contentHeight;
    /**
     * A value of exactly 1.0 is read by `calculateLayout` as "fit to viewport", so it is replaced
     * by `minZoom`.
     */
    private double zoom = 1.0D;
    private double minZoom = 0.35D;

    public ClassScreen() {
        super(Component.literal("SolviRen Classes"));
    }

    /**
     * Rebuilds from fresh `ClientProgress` values. A change of class resets zoom to 1.0 so the new
     * tree is fitted again. `clearWidgets` is needed because `buildWidgets` only clears this
     * class's maps, not the buttons already registered on the screen.
     */
    public void synced() {
        String previous = this.cls;
        this.cls = ClientProgress.cls;
        if (!previous.equals(this.cls)) {
            this.zoom = 1.0D;
        }
        this.clearWidgets();
        this.buildWidgets();
    }

    @Override
    protected void init() {
        this.cls = ClientEvents.classId(this.minecraft.player);
        // The flag keeps the data request to one per screen instance, even if `init` runs again.
        if (!this.dataRequested) {
            this.dataRequested = true;
            NetworkHandler.sendToServer(new NetworkHandler.RequestDataPacket());
        }
        this.buildWidgets();
    }

    private void buildWidgets() {
        this.nodes.clear();
        this.textures.clear();
        this.skillButtons.clear();
        // Picker mode: with no class, the tree maps stay empty and only class buttons are added.
        if (this.cls.isBlank()) {
            this.addClassButtons();
            return;
        }
        for (SkillCatalog.Node node : SkillCatalog.forClass(this.cls)) {
            this.nodes.put(node.id(), node);
            // Each icon path is built from the class id and the node's icon name. Any texture
            // missing for a given name is not checked here.
            this.textures.put(node.id(), ResourceLocation.fromNamespaceAndPath(
                    "solviren_classes", "textures/gui/skills/skill_" + this.cls + "_" + node.icon() + ".png"));
        }
        // Layout must come before the buttons, because `addSkillButton` takes its size from
        // `nodeWidth`/`nodeHeight`.
        this.calculateLayout();
        for (SkillCatalog.Node node : this.nodes.values()) {
            this.addSkillButton(node);
        }
        this.updateButtonPositions();
    }

    private void addClassButtons() {
        // Short screens use two columns. At width 320 and height 200: buttonW = min(180,
        // (320-30-8)/2) = 141, rows = 4, startY = max(48, (200-100)/2) = 50. Indices 0–3 then fill
        // column 0 and 4–6 fill column 1.
        int columns = this.height < 235 ? 2 : 1;
        int buttonW = Math.min(180, (this.width - 30 - (columns - 1) * GAP_X) / columns);
        int rows = (CLASS_IDS.size() + columns - 1) / columns;
        int startY = Math.max(48, (this.height - rows * 25) / 2);
        int totalW = columns * buttonW + (columns - 1) * GAP_X;
        for (int i = 0; i < CLASS_IDS.size(); i++) {
            String id = CLASS_IDS.get(i);
            // "mecanico" gets a different label and is disabled. Its click handler also refuses to
            // send a packet.
            boolean soon = id.equals("mecanico");
            int column = i / rows;
            int row = i % rows;
            Button button = Button.builder(Component.literal(soon ? "Mecanico - EM BREVE" : className(id)),
                            b -> {
                                if (!soon) {
                                    NetworkHandler.sendToServer(new NetworkHandler.ChooseClassPacket(id));
                                }
                            })
                    .bounds((this.width - totalW) / 2 + column * (buttonW + GAP_X), startY + row * 25, buttonW, 20)
                    .tooltip(Tooltip.create(classTooltip(id)))
                    .build();
            button.active = !soon;
            this.addRenderableWidget(button);
        }
    }

    private void calculateLayout() {
        // With no nodes, each `orElse(0)` leaves a 1×1 grid, so content size never drops to zero
        // before the division below.
        this.minGridX = this.nodes.values().stream().mapToInt(SkillCatalog.Node::x).min().orElse(0);
        this.maxGridX = this.nodes.values().stream().mapToInt(SkillCatalog.Node::x).max().orElse(0);
        this.minGridY = this.nodes.values().stream().mapToInt(SkillCatalog.Node::y).min().orElse(0);
        this.maxGridY = this.nodes.values().stream().mapToInt(SkillCatalog.Node::y).max().orElse(0);
        int columns = this.maxGridX - this.minGridX + 1;
        int rows = this.maxGridY - this.minGridY + 1;
        this.contentWidth = columns * BASE_NODE_W + (columns - 1) * GAP_X;
        this.contentHeight = rows * BASE_NODE_H + (rows - 1) * GAP_Y;
        // `minZoom` is the scale that fits the whole tree, clamped to [0.25, 1]. Example with
        // width 400 and height 240: a 4×5 grid is 528×210 against a viewport of 384×170. The
        // ratios are 0.727 and 0.81, so `minZoom` = 0.727.
        this.minZoom = Math.max(0.25D, Math.min(1.0D,
                Math.min(this.viewportWidth() / (double) this.contentWidth,
                        this.viewportHeight() / (double) this.contentHeight)));
        // A fresh zoom (1.0) or one below the new minimum after a resize snaps to the fitted
        // value.
        if (this.zoom == 1.0D || this.zoom < this.minZoom) this.zoom = this.minZoom;
        this.updateScaledSizes();
    }

    private void addSkillButton(SkillCatalog.Node node) {
        int currentRank = rank(node.id());
        // The label is empty because `drawNode` paints the face over the button. Bounds (0,0) are
        // placeholders until `updateButtonPositions` runs.
        Button button = Button.builder(Component.empty(), b -> NetworkHandler.sendToServer(new NetworkHandler.BuyNodePacket(node.id())))
                .bounds(0, 0, this.nodeWidth, this.nodeHeight)
                .tooltip(Tooltip.create(skillTooltip(node, currentRank)))
                .build();
        // Active state and tooltip are taken once here from the current progress. They stay stale
        // until the next `synced` rebuild.
        button.active = canBuy(node, currentRank);
        this.skillButtons.put(node.id(), button);
        this.addRenderableWidget(button);
    }

    private void updateButtonPositions() {
        for (Map.Entry<String, Button> entry : this.skillButtons.entrySet()) {
            SkillCatalog.Node node = this.nodes.get(entry.getKey());
            Button button = entry.getValue();
            int x = this.nodeX(node);
            int y = this.nodeY(node);
            button.setX(x);
            button.setY(y);
            button.setWidth(this.nodeWidth);
            button.setHeight(this.nodeHeight);
            // Hidden buttons are the ones wholly outside the viewport. In Minecraft a widget that
            // is not visible is neither rendered nor clickable, and `render` also skips drawing
            // the node for it.
            button.visible = x + this.nodeWidth > VIEW_MARGIN
                    && x < this.width - VIEW_MARGIN
                    && y + this.nodeHeight > VIEW_TOP
                    && y < this.viewportBottom();
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The background is drawn here because the override below leaves `renderBackground` empty.
        super.renderBackground(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(this.font, "SOLVIREN CLASSES", this.width / 2, 10, 0xFFE08A);
        if (this.cls.isBlank()) {
            g.drawCenteredString(this.font, "Escolha sua classe", this.width / 2, 28, 0xFFFFFF);
            super.render(g, mouseX, mouseY, partialTick);
            return;
        }
        g.drawCenteredString(this.font, "Classe: " + className(this.cls)
                + "  Nivel: " + ClientProgress.level
                + "  XP: " + ClientProgress.xp
                + "  Pontos: " + ClientProgress.points, this.width / 2, 28, 0xFFFFFF);

        // The clip spans the viewport, so buttons, arrows and node faces drawn between enable and
        // disable are cut at its edges.
        g.enableScissor(VIEW_MARGIN, VIEW_TOP, this.width - VIEW_MARGIN, this.viewportBottom());
        super.render(g, mouseX, mouseY, partialTick);
        // Arrows and faces come after `super.render`, so they are painted on top of the empty
        // buttons.
        this.drawConnections(g);
        for (SkillCatalog.Node node : this.nodes.values()) {
            if (this.skillButtons.get(node.id()).visible) this.drawNode(g, node);
        }
        g.disableScissor();
        // Drawn after the clip ends, so the hint below the viewport stays visible.
        this.drawScrollHints(g);
    }

    // Drawn once, first, by render; the base render's own call would cover the title and progress.
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    private void drawNode(GuiGraphics g, SkillCatalog.Node node) {
        int x = this.nodeX(node);
        int y = this.nodeY(node);
        int rank = this.rank(node.id());

        // Icon size follows zoom with a floor of 8 px. The full 32×32 texture is stretched into
        // that square.
        int icon = Math.max(8, (int) Math.round(32.0D * this.zoom));
        g.blit(this.textures.get(node.id()), x + 1, y + 1, icon, icon, 0.0F, 0.0F, 32, 32, 32, 32);

        // Text is drawn under a scale of 0.72×zoom, so coordinates are divided by it first. At
        // zoom 1.0: textX = x+37, available = 126-32-4 = 90, and names are cut to 90/0.72 = 125
        // unscaled font pixels.
        double textScale = 0.72D * this.zoom;
        int textX = x + icon + Math.max(2, (int) Math.round(5.0D * this.zoom));
        int available = Math.max(10, this.nodeWidth - icon - 4);
        String name = this.font.plainSubstrByWidth(TextFixer.clean(node.name()), (int) (available / textScale));
        g.pose().pushPose();
        g.pose().scale((float) textScale, (float) textScale, 1.0F);
        g.drawString(this.font, Component.literal(name), (int) (textX / textScale), (int) ((y + 5.0D * this.zoom) / textScale), 0xFFFFFFFF);
        g.drawString(this.font, Component.literal(rank + "/" + node.max()), (int) (textX / textScale), (int) ((y + 19.0D * this.zoom) / textScale), 0xFFBFBFBF);
        g.pose().popPose();
    }

    private void drawConnections(GuiGraphics g) {
        // Only an arrowhead is drawn at the child's edge, with no line from the parent.
        int arrow = Math.max(3, (int) Math.round(6.0D * this.zoom));
        for (SkillCatalog.Node node : this.nodes.values()) {
            if (node.requires().isBlank()) continue;
            SkillCatalog.Node parent = this.nodes.get(node.requires());
            // Prerequisites that are not in this class's nodes get no arrow.
            if (parent == null) continue;
            int parentX = this.nodeX(parent);
            int parentY = this.nodeY(parent);
            int childX = this.nodeX(node);
            int childY = this.nodeY(node);
            int color = this.rank(parent.id()) > 0 ? 0xFF78D860 : 0xFFD0D0D0;
            int deltaX = childX - parentX;
            int deltaY = childY - parentY;

            // The axis with the larger offset decides whether the arrow enters the child's top or
            // bottom edge, or its side. Equal offsets go to the side branch.
            if (Math.abs(deltaY) > Math.abs(deltaX)) {
                int x = childX + this.nodeWidth / 2;
                if (deltaY > 0) {
                    drawDownArrow(g, x, childY, arrow, color);
                } else {
                    drawUpArrow(g, x, childY + this.nodeHeight, arrow, color);
                }
            } else {
                boolean right = childX > parentX;
                int x = right ? childX : childX + this.nodeWidth;
                int y = childY + this.nodeHeight / 2;
                drawSideArrow(g, x, y, arrow, right, color);
            }
        }
    }

    /**
     * Rows run from y-size to y-1 and narrow as they near y, so the tip touches the child's top
     * edge. With size 6, the first row spans 13 px and the last spans 3 px.
     */
    private static void drawDownArrow(GuiGraphics g, int x, int y, int size, int color) {
        for (int i = 0; i < size; i++) {
            int half = size - i;
            g.fill(x - half, y - size + i, x + half + 1, y - size + i + 1, color);
        }
    }

    /**
     * Mirror of the down arrow: the 3 px row sits at y (the child's bottom edge) and rows widen
     * away from it.
     */
    private static void drawUpArrow(GuiGraphics g, int x, int y, int size, int color) {
        for (int i = 0; i < size; i++) {
            int half = i + 1;
            g.fill(x - half, y + i, x + half + 1, y + i + 1, color);
        }
    }

    /**
     * Each column is 2i+1 px tall. The single-pixel tip is at x, on the child's edge, and columns
     * widen toward the parent's side.
     */
    private static void drawSideArrow(GuiGraphics g, int x, int y, int size, boolean right, int color) {
        for (int i = 0; i < size; i++) {
            int px = right ? x - i : x + i;
            g.fill(px, y - i, px + 1, y + i + 1, color);
        }
    }

    private void drawScrollHints(GuiGraphics g) {
        g.drawCenteredString(this.font,
                "Roda do mouse: zoom  -  " + Math.round(this.zoom * 100.0D) + "%",
                this.width / 2, this.height - 11, 0xFFAAAAAA);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Picker mode keeps the default scrolling. In tree mode each scroll step changes zoom by
        // 0.10, within [`minZoom`, 1.35], and the event is consumed.
        if (this.cls.isBlank()) {
            return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        this.zoom = Math.max(this.minZoom, Math.min(1.35D, this.zoom + verticalAmount * 0.10D));
        // Buttons are only resized and moved, not rebuilt, so their tooltips and active states are
        // kept.
        this.updateScaledSizes();
        this.updateButtonPositions();
        return true;
    }

    private void updateScaledSizes() {
        // Floors keep nodes usable at small zoom. At 0.35: 126×0.35 = 44.1 → 44, and 34×0.35 =
        // 11.9 → 12.
        this.nodeWidth = Math.max(24, (int) Math.round(BASE_NODE_W * this.zoom));
        this.nodeHeight = Math.max(10, (int) Math.round(BASE_NODE_H * this.zoom));
    }

    private int viewportWidth() {
        // These helpers floor at 1 px so `calculateLayout` never divides by zero or a negative
        // size on tiny windows.
        return Math.max(1, this.width - VIEW_MARGIN * 2);
    }

    private int viewportHeight() {
        return Math.max(1, this.viewportBottom() - VIEW_TOP);
    }

    private int viewportBottom() {
        return Math.max(VIEW_TOP + 1, this.height - VIEW_BOTTOM);
    }

    private int scaledContentWidth() {
        return (int) Math.round(this.contentWidth * this.zoom);
    }

    private int scaledContentHeight() {
        return (int) Math.round(this.contentHeight * this.zoom);
    }

    private int contentLeft() {
        // Content is centered in the viewport. When zoom makes it larger than the viewport, the
        // offset goes negative and the extra is clipped equally on both sides, since there is no
        // panning.
        return VIEW_MARGIN + (this.viewportWidth() - this.scaledContentWidth()) / 2;
    }

    private int contentTop() {
        return VIEW_TOP + (this.viewportHeight() - this.scaledContentHeight()) / 2;
    }

    private int nodeX(SkillCatalog.Node node) {
        // The offset is scaled and rounded as a whole. A node two columns right of the minimum
        // sits 2×134×zoom px from `contentLeft`, so the gaps can differ by a pixel from
        // `nodeWidth` rounding.
        return this.contentLeft() + (int) Math.round((node.x() - this.minGridX) * (BASE_NODE_W + GAP_X) * this.zoom);
    }

    private int nodeY(SkillCatalog.Node node) {
        return this.contentTop() + (int) Math.round((node.y() - this.minGridY) * (BASE_NODE_H + GAP_Y) * this.zoom);
    }

    private boolean canBuy(SkillCatalog.Node node, int currentRank) {
        // Buying needs a rank below max, at least one point, and a prerequisite of rank ≥1. The
        // checks run in order and any false ends the check.
        if (currentRank >= node.max() || ClientProgress.points < 1) return false;
        if (!node.requires().isBlank() && this.rank(node.requires()) < 1) return false;

        String id = node.id();
        // Each pair is exclusive: owning one at any rank blocks the other.
        if ((id.equals("lider_rapido") && this.rank("lider_auto_sustentavel") > 0)
                || (id.equals("lider_auto_sustentavel") && this.rank("lider_rapido") > 0)) return false;
        if ((id.equals("lider_defensivo") && this.rank("lider_ofensivo") > 0)
                || (id.equals("lider_ofensivo") && this.rank("lider_defensivo") > 0)) return false;
        // Capstones also need every listed tier at rank ≥1, on top of the checks above.
        if (id.equals("velocidade_masterizada")) return this.all("velocidade_1", "velocidade_2", "velocidade_3", "velocidade_4");
        if (id.equals("lider_satisfeito")) return this.all("saciado_1", "saciado_2", "saciado_3", "saciado_4");
        if (id.equals("corpo_aco_aperfeicoado")) return this.all("vida_extra_1", "vida_extra_2", "vida_extra_3", "vida_extra_4");
        if (id.equals("mao_de_ferro")) return this.all("dano_extra_1", "dano_extra_2", "dano_extra_3", "dano_extra_4");
        return true;
    }

    private Component skillTooltip(SkillCatalog.Node node, int currentRank) {
        // The cost line is fixed at one point, which matches the `points < 1` check in `canBuy`.
        // The whole text is passed through `TextFixer.clean` at the end.
        StringBuilder text = new StringBuilder(node.name()).append("\n")
                .append(String.join("\n", SkillDescriptions.details(this.cls, node.id(), currentRank)))
                .append("\n\nNivel: ").append(currentRank).append('/').append(node.max())
                .append("\nCusto: 1 ponto");
        if (!node.requires().isBlank()) {
            SkillCatalog.Node required = this.nodes.get(node.requires());
            if (required != null) text.append("\nRequer: ").append(required.name());
        }
        if (node.id().equals("lider_rapido") || node.id().equals("lider_auto_sustentavel")) {
            text.append("\nEscolha exclusiva: Lider Rapido ou Lider Auto-sustentavel.");
        }
        if (node.id().equals("lider_defensivo") || node.id().equals("lider_ofensivo")) {
            text.append("\nEscolha exclusiva: Lider Defensivo ou Lider Ofensivo.");
        }
        return Component.literal(TextFixer.clean(text.toString()));
    }

    private static Component classTooltip(String id) {
        String s = switch (id) {
            // These strings hold backslash-u escape text, not Java escapes. They reach the screen
            // only after `TextFixer.clean`.
            case "medico" -> "M\\u00e9dico\nEspecialista em tratamento e recupera\\u00e7\\u00e3o de aliados.";
            case "soldado" -> "Soldado\nCombatente de linha de frente, com maior resist\\u00eancia e dano.";
            case "capitao" -> "Capit\\u00e3o\n+2 cora\\u00e7\\u00f5es de vida\n-20% de dano causado\n-10% de velocidade de movimento";
            case "fazendeiro" -> "Fazendeiro\nEspecialista em cultivo, comida e autossufici\\u00eancia.";
            case "engenheiro" -> "Engenheiro\nEspecialista em armas, muni\\u00e7\\u00e3o, acess\\u00f3rios e explosivos.";
            case "lobo_solitario" -> "Lobo Solit\\u00e1rio\nEspecialista em sobreviv\\u00eancia independente e explora\\u00e7\\u00e3o.";
            case "mecanico" -> "Mec\\u00e2nico\nEm breve.";
            default -> id;
        };
        return Component.literal(TextFixer.clean(s));
    }

    private int rank(String id) {
        // Skills missing from the synced ranks count as rank 0.
        return ClientProgress.ranks.getOrDefault(id, 0);
    }

    /**
     * True only when every id has rank ≥1, and also true when no ids are given.
     */
    private boolean all(String... ids) {
        for (String id : ids) {
            if (this.rank(id) < 1) return false;
        }
        return true;
    }

    /**
     * Plain labels for the header and buttons. Unknown ids are shown as they are.
     */
    private static String className(String id) {
        return switch (id) {
            case "medico" -> "Medico";
            case "soldado" -> "Soldado";
            case "capitao" -> "Capitao";
            case "fazendeiro" -> "Fazendeiro";
            case "mecanico" -> "Mecanico";
            case "engenheiro" -> "Engenheiro";
            case "lobo_solitario" -> "Lobo Solitario";
            default -> id;
        };
    }
}
