// Stand-in for Minecraft's Screen: a titled GUI with widgets, opened by Minecraft.setScreen at the GUI size; its
// render draws the background and then the widgets, and a hovered widget's tooltip is drawn after the whole screen.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private List<Component> deferredTooltip;

    protected Screen(Component title) { this.title = title; }

    public List<? extends GuiEventListener> children() { return children; }

    /** Opens at this size: the widgets are built again by init(), then ScreenEvent.Init.Post lets mods add theirs. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
        // Only Init.Post is posted here; NeoForge also posts ScreenEvent.Init.Pre before init()
        // runs.
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::addListener));
    }

    protected void init() {}

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) { renderables.add(widget); children.add(widget); return widget; }
    private void addListener(GuiEventListener listener) { children.add(listener); if (listener instanceof Renderable r) renderables.add(r); }
    protected void clearWidgets() { renderables.clear(); children.clear(); }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        for (Renderable r : List.copyOf(renderables)) r.render(g, mouseX, mouseY, partialTick);
    }

    /** In a world: the world behind is dimmed. */
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) { g.fill(0, 0, width, height, 0xC8101010); }

    /** Host side: a frame of the screen, with the tooltip of the hovered widget on top. */
    public void renderWithTooltip(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        deferredTooltip = null;
        render(g, mouseX, mouseY, partialTick);
        if (deferredTooltip != null) g.renderComponentTooltip(font, deferredTooltip, mouseX, mouseY);
        deferredTooltip = null;
    }

    public void setTooltipForNextRenderPass(List<Component> lines) { deferredTooltip = lines; }

    /** The first widget that takes the click. */
    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) if (child.mouseClicked(mouseX, mouseY, button)) return true;
        return false;
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }

    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here, whereas Minecraft first asks shouldCloseOnEsc.
        if (keyCode != InputConstants.KEY_ESCAPE) return false;
        onClose();
        return true;
    }

    public void onClose() { minecraft.setScreen(null); }

    /** An item's tooltip lines: its name, then what ItemTooltipEvent's handlers add. */
    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) {
        // Only the name is listed before the event here; Minecraft's list also holds the item's
        // own tooltip lines, such as enchantments.
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, minecraft.player, lines));
        return lines;
    }
}
