// Stand-in for the Minecraft client of the host: one window bound to a logged-in player; its ticks, keyboard and
// mouse, its screens, and frames drawn into PNG images.
package standin;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ClientHost {
    private static final int WORLD_COLOR = 0xFF7FA6D9; // the world behind the GUI: a flat sky
    private static final ResourceLocation SKIN = ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"); // not shipped: a blank placeholder
    private static final Map<ResourceLocation, LayeredDraw.Layer> LAYERS = new LinkedHashMap<>();
    private static MinecraftServer server;
    private static UUID bound;

    private ClientHost() {}

    private static Minecraft mc() { return Minecraft.getInstance(); }

    /** After the mods are constructed: their key mappings and HUD layers. */
    public static void registerModEvents(IEventBus modBus) {
        modBus.post(new RegisterKeyMappingsEvent(mc().options));
        modBus.post(new RegisterGuiLayersEvent(LAYERS));
    }

    /** The client plays as this player: a new client level and LocalPlayer with its profile, linked to it by the network. */
    public static void bind(ServerPlayer p) {
        mc().setScreen(null);
        NetworkRegistry.clearClientInbox();
        server = p.getServer();
        bound = p.getUUID();
        mc().level = new ClientLevel();
        mc().player = new LocalPlayer(mc().level, p.getGameProfile());
        NetworkRegistry.serverSidePlayer = ClientHost::serverPlayer;
        NetworkRegistry.clientSidePlayer = () -> Minecraft.getInstance().player;
        syncInventory();
    }

    /** The client leaves the world: no player, no screen, nothing sent either way. */
    public static void unbind() {
        mc().setScreen(null);
        NetworkRegistry.clearClientInbox();
        mc().player = null;
        mc().level = null;
        bound = null;
        NetworkRegistry.serverSidePlayer = () -> null;
        NetworkRegistry.clientSidePlayer = () -> null;
    }

    /** The bound player's current object on the server (a respawn replaces it), or null. */
    public static ServerPlayer serverPlayer() {
        if (bound == null) return null;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) if (p.getUUID().equals(bound)) return p;
        return null;
    }

    // What the server sends the client about its own inventory.
    private static void syncInventory() {
        ServerPlayer sp = serverPlayer();
        LocalPlayer lp = mc().player;
        if (sp == null || lp == null) return;
        for (int i = 0; i < sp.getInventory().getContainerSize(); i++) lp.getInventory().setItem(i, sp.getInventory().getItem(i).copy());
        lp.getInventory().selected = sp.getInventory().selected;
    }

    /**
     * Only ClientTickEvent.Post is posted, while the game also fires ClientTickEvent.Pre before
     * each tick.
     */
    public static void tick() {
        if (mc().player == null) return;
        NetworkRegistry.handleClientInbox();
        syncInventory();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** A key press: to the open screen (Escape closes it), else to the key mappings bound to it. */
    public static void key(int code) {
        if (mc().player == null) return;
        // No InputEvent.Key is posted, and the scancode and modifiers are 0; the game posts that
        // event on every key action.
        if (mc().screen != null) mc().screen.keyPressed(code, 0, 0);
        else KeyMapping.click(code);
    }

    // The mouse moves to a GUI point; the mouse handler holds window pixels.
    private static void move(double x, double y) {
        double scale = mc().getWindow().getGuiScale();
        mc().mouseHandler.setPosition(x * scale, y * scale);
    }

    private static double mouseX() { Window w = mc().getWindow(); return mc().mouseHandler.xpos() * w.getGuiScaledWidth() / w.getScreenWidth(); }
    private static double mouseY() { Window w = mc().getWindow(); return mc().mouseHandler.ypos() * w.getGuiScaledHeight() / w.getScreenHeight(); }

    /** A left click at a GUI point, to the open screen. */
    public static void click(double x, double y) {
        move(x, y);
        NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(InputConstants.MOUSE_BUTTON_LEFT, InputConstants.PRESS, 0));
        if (mc().screen != null) mc().screen.mouseClicked(x, y, InputConstants.MOUSE_BUTTON_LEFT);
        // The release reaches no screen, while the game also calls the screen's mouseReleased and
        // posts InputEvent.MouseButton.Post.
        NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(InputConstants.MOUSE_BUTTON_LEFT, InputConstants.RELEASE, 0));
    }

    /** The mouse wheel at a GUI point (delta up is positive), to the open screen. */
    public static void scroll(double x, double y, double delta) {
        move(x, y);
        if (mc().screen != null) mc().screen.mouseScrolled(x, y, 0, delta);
    }

    /** The right mouse button; a press with no screen open uses the held item on the server. */
    public static void rmb(boolean press) {
        NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(InputConstants.MOUSE_BUTTON_RIGHT, press ? InputConstants.PRESS : InputConstants.RELEASE, 0));
        if (!press) return;
        if (mc().screen != null) { mc().screen.mouseClicked(mouseX(), mouseY(), InputConstants.MOUSE_BUTTON_RIGHT); return; }
        ServerPlayer p = serverPlayer();
        if (p != null) Host.useItem(p);
    }

    public static void inventory() {
        if (mc().player == null) return;
        syncInventory();
        mc().setScreen(new InventoryScreen(mc().player));
    }

    public static void close() { mc().setScreen(null); }

    public static Screen screen() { return mc().screen; }
    public static String screenName() { return mc().screen == null ? "none" : mc().screen.getClass().getSimpleName(); }

    /** An item's tooltip lines as the client shows them. */
    public static List<Component> tooltip(ItemStack stack) { return Screen.getTooltipFromItem(mc(), stack); }

    /** A frame with the mouse at a GUI point: the world, the first-person hand if no screen is open, else the screen (then ScreenEvent.Render.Post), then the HUD layers. */
    public static BufferedImage frame(double x, double y) {
        move(x, y);
        Window w = mc().getWindow();
        BufferedImage image = new BufferedImage(w.getScreenWidth(), w.getScreenHeight(), BufferedImage.TYPE_INT_RGB);
        GuiGraphics g = new GuiGraphics(mc(), image);
        g.fill(0, 0, g.guiWidth(), g.guiHeight(), mc().player == null ? 0xFF000000 : WORLD_COLOR);
        int mouseX = (int) mouseX(), mouseY = (int) mouseY();
        Screen screen = mc().screen;
        if (screen == null && mc().player != null) {
            float[] scale = handScale();
            int width = Math.round(64 * scale[0]), height = Math.round(96 * scale[1]);
            g.blit(SKIN, g.guiWidth() - 80 - width / 2, g.guiHeight() - height, 0F, 0F, width, height, width, height);
        }
        if (screen != null) {
            screen.renderWithTooltip(g, mouseX, mouseY, 0F);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, g, mouseX, mouseY, 0F));
        }
        // The HUD layers draw over the screen here, but the game draws them under it and posts
        // ScreenEvent.Render.Pre before the screen.
        if (mc().player != null) for (LayeredDraw.Layer layer : LAYERS.values()) layer.render(g, DeltaTracker.ZERO);
        g.dispose();
        return image;
    }

    public static void screenshot(Path file, double mouseX, double mouseY) {
        try {
            if (!ImageIO.write(frame(mouseX, mouseY), "png", file.toFile())) throw new IOException("No PNG writer");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The first-person hand's scale (x, y, z) after RenderHandEvent's handlers. */
    public static float[] handScale() {
        PoseStack pose = new PoseStack();
        if (mc().player != null) NeoForge.EVENT_BUS.post(new RenderHandEvent(pose));
        return pose.currentScale();
    }
}
