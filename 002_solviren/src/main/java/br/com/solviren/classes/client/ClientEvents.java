/*
 * Client-side UI and input for the class system. The outer class registers the K key mapping and a
 * top-level HUD layer that draws the player's class icon. The nested Forge class handles game
 * events: a heart button on the inventory toggles a side panel listing active conditions from
 * ClientProgress, and closing the inventory hides the panel again. Right-mouse presses and
 * releases are sent to the server. Each tick opens ClassScreen on a key press and advances
 * ClientProgress, and the held hand is stretched while a channel is active.
 */
package br.com.solviren.classes.client;

import br.com.solviren.classes.NetworkHandler;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "solviren_classes", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ClientEvents {
    /**
     * Shared by the inventory button, renderScreen and close; reset on close so the panel starts
     * hidden each time.
     */
    private static boolean medicalOpen;
    private static final ResourceLocation MEDICAL_BUTTON = ResourceLocation.fromNamespaceAndPath("solviren_classes", "textures/gui/icone_hud.png");
    /**
     * Public and static so tick can poll consumeClick; keys registers it.
     */
    public static final KeyMapping OPEN = new KeyMapping("key.solviren_classes.open", InputConstants.Type.KEYSYM, InputConstants.KEY_K, "key.categories.solviren_classes");

    @SubscribeEvent public static void keys(RegisterKeyMappingsEvent e) { e.register(OPEN); }
    @SubscribeEvent public static void overlays(RegisterGuiLayersEvent e) {
        // The partial-tick argument is ignored; only the scaled GUI size is passed on.
        e.registerAboveAll(ResourceLocation.fromNamespaceAndPath("solviren_classes", "class_icon"), (g, d) -> renderHud(g, g.guiWidth(), g.guiHeight()));
    }

    @EventBusSubscriber(modid = "solviren_classes", value = Dist.CLIENT)
    public static final class Forge {
        /**
         * Set by mouse and passed to ClientProgress on every client tick.
         */
        private static boolean rightMouseHeld;

/**
 * Draws the 32x32 texture scaled to 16x16, then the name and m:ss time; 1250 ticks gives 62
 * seconds and "1:02", and negative ticks show "0:00".
 */
private static void condition(GuiGraphics g, String icon, int x, int y, String name, int ticks) { g.blit(ResourceLocation.fromNamespaceAndPath("solviren_classes","textures/gui/"+icon), x, y, 16, 16, 0, 0, 32, 32, 32, 32); int seconds=Math.max(0,ticks/20); g.drawString(Minecraft.getInstance().font, Component.translatable(name), x+20, y+1, 0xFFFFFF); g.drawString(Minecraft.getInstance().font, Component.literal(seconds/60+":"+String.format("%02d",seconds%60)), x+20, y+10, 0xAAAAAA); }
        @SubscribeEvent public static void inventory(ScreenEvent.Init.Post e) {
            if (!(e.getScreen() instanceof InventoryScreen s)) return;
            // The 20-pixel button sits 22 pixels left of the inventory, leaving a 2-pixel gap.
            e.addListener(Button.builder(Component.literal("♥"), b -> medicalOpen = !medicalOpen).bounds(s.getGuiLeft() - 22, s.getGuiTop() + 4, 20, 20).tooltip(Tooltip.create(Component.translatable("gui.solviren_classes.medical"))).build());
        }

@SubscribeEvent public static void renderScreen(ScreenEvent.Render.Post e) {
    // The 108-wide panel sits 112 pixels left of the inventory; each shown condition takes a
    // 21-pixel row, so with only a fracture it lands at the first row. Bleeding is gated by
    // bleeding but timed by bleedingTicks, and adds no row since it is last.
    if (!medicalOpen || !(e.getScreen() instanceof InventoryScreen s)) return; GuiGraphics g=e.getGuiGraphics(); int x=s.getGuiLeft()-112,y=s.getGuiTop(); g.fill(x,y,x+108,y+88,0xE8101010); g.drawString(Minecraft.getInstance().font, Component.translatable("gui.solviren_classes.conditions"), x+6,y+5,0xFFFFFF); int row=y+20; if(ClientProgress.infectedTicks>0){condition(g,"condition_infectado.png",x+5,row,"gui.solviren_classes.infected",ClientProgress.infectedTicks);row+=21;} if(ClientProgress.fractureTicks>0){condition(g,"condition_fratura.png",x+5,row,"gui.solviren_classes.fracture",ClientProgress.fractureTicks);row+=21;} if(ClientProgress.bleeding>0) condition(g,"condition_sangramento.png",x+5,row,"gui.solviren_classes.bleeding",ClientProgress.bleedingTicks);
}
        @SubscribeEvent public static void close(ScreenEvent.Closing e) { if (e.getScreen() instanceof InventoryScreen) { medicalOpen = false; } }
        @SubscribeEvent public static void mouse(InputEvent.MouseButton.Pre e) {
            // Only the right button is handled, and only while a player exists.
            if (e.getButton() != InputConstants.MOUSE_BUTTON_RIGHT) return; Minecraft mc = Minecraft.getInstance(); if (mc.player == null) return;
            if (e.getAction() == InputConstants.PRESS) {
                // Both press (true) and release (false) are sent, so the server learns when the
                // button is held.
                rightMouseHeld = true; NetworkHandler.sendToServer(new NetworkHandler.ChannelReleasePacket(true));
            } else if (e.getAction() == InputConstants.RELEASE) {
                rightMouseHeld = false;
				NetworkHandler.sendToServer(new NetworkHandler.ChannelReleasePacket(false));
            }
        }
        /**
         * consumeClick returns true once per key press, so one press opens one ClassScreen.
         */
        @SubscribeEvent public static void tick(ClientTickEvent.Post e) { Minecraft mc = Minecraft.getInstance(); if (OPEN.consumeClick()) mc.setScreen(new ClassScreen()); ClientProgress.clientTick(rightMouseHeld); }
        @SubscribeEvent public static void hand(RenderHandEvent e) {
            // Progress runs 0 to 1 as channelRemaining falls, and a duration of 0 or less counts
            // as done. The sine makes stretch peak mid-channel: at 0.5 it is 0.28, scaling x and z
            // by 1.28 and y by about 0.874.
            if (!ClientProgress.channelActive) return; Minecraft mc=Minecraft.getInstance(); if(mc.player==null) return; float progress=ClientProgress.channelDuration<=0?1f:1f-(float)ClientProgress.channelRemaining/ClientProgress.channelDuration; float stretch=(float)(Math.sin(progress*Math.PI)*.28f); e.getPoseStack().scale(1f+stretch,1f-stretch*.45f,1f+stretch);
        }
    }
    /**
     * A 32-pixel icon is drawn 6 pixels from the bottom-right corner. The tooltip is only tried
     * when a container screen frees the cursor, and raw window coordinates are mapped to GUI units
     * by the w/screenWidth ratio: 1800 in a 1920 window at GUI width 480 gives 450.
     */
    private static void renderHud(GuiGraphics g, int w, int h) { Minecraft mc = Minecraft.getInstance(); if (mc.options.hideGui || mc.player == null) return; String c = classId(mc.player); if (c.isBlank()) return; int size = 32, x = w - size - 6, y = h - size - 6; ResourceLocation tex = ResourceLocation.fromNamespaceAndPath("solviren_classes", "textures/gui/class_" + c + ".png"); g.blit(tex, x, y, 0, 0, size, size, 32, 32); if (mc.screen instanceof AbstractContainerScreen<?>) { int mx = (int) (mc.mouseHandler.xpos() * w / mc.getWindow().getScreenWidth()), my = (int) (mc.mouseHandler.ypos() * h / mc.getWindow().getScreenHeight()); if (mx >= x && mx < x + size && my >= y && my < y + size) { g.renderTooltip(mc.font, Component.literal("Classe: " + display(c)), mx, my); } } }
    /**
     * Unknown ids are shown as they are.
     */
    private static String display(String c) { return switch (c) { case "medico" -> "Medico"; case "soldado" -> "Soldado"; case "capitao" -> "Capitao"; case "fazendeiro" -> "Fazendeiro"; case "mecanico" -> "Mecanico"; case "engenheiro" -> "Engenheiro"; case "lobo_solitario" -> "Lobo Solitario"; default -> c; }; }
    // Falls back to the "solviren.class.<id>" player tag when no class was synced yet
    public static String classId(LocalPlayer p) { if (!ClientProgress.cls.isBlank()) return ClientProgress.cls; return p.getTags().stream().filter(t -> t.startsWith("solviren.class.")).map(t -> t.substring(15)).findFirst().orElse(""); }
}
