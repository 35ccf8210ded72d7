/*
 * Adds a client key binding that opens ClassScreen and a HUD overlay that shows the player's class
 * icon. keys and overlays run on the mod event bus at registration, while the nested Forge class
 * listens on the default bus and checks the binding on each client tick. classId is shared with
 * ClassScreen and takes the class from ClientProgress first and from player tags second.
 */
package br.com.solviren.classes.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "solviren_classes", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientEvents {
    /**
     * The default key code is 75; the two strings are the binding's translation key and its
     * category.
     */
    public static final KeyMapping OPEN = new KeyMapping("key.solviren_classes.open",
            InputConstants.Type.KEYSYM, 75, "key.categories.solviren_classes");

    @SubscribeEvent
    public static void keys(RegisterKeyMappingsEvent e) {
        e.register(OPEN);
    }

    @SubscribeEvent
    public static void overlays(RegisterGuiOverlaysEvent e) {
        // Registered above all other overlays so the icon draws on top; the lambda ignores the gui
        // and partial-tick arguments.
        e.registerAboveAll("class_icon", (gui, g, pt, w, h) -> renderHud(g, w, h));
    }

    private static void renderHud(GuiGraphics g, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn when mc.f_91066_.f_92062_ is set, when there is no player, or when no
        // class is known.
        if (mc.f_91066_.f_92062_ || mc.f_91074_ == null) return;
        String c = classId(mc.f_91074_);
        if (c.isBlank()) return;
        // The 32 px icon sits 6 px in from the bottom-right corner.
        int size = 32, x = w - size - 6, y = h - size - 6;
        ResourceLocation tex = new ResourceLocation("solviren_classes",
                "textures/gui/class_" + c + ".png");
        // Os icones do HUD usam exatamente 32px.
        g.m_280163_(tex, x, y, 0, 0, size, size, 32, 32);
        // The tooltip is checked only while an AbstractContainerScreen is open; the mouse position
        // is scaled from m_85443_ by m_85444_ units into the overlay's w-by-h space before the hit
        // test.
        if (mc.f_91080_ instanceof AbstractContainerScreen<?>) {
            int mx = (int) (mc.f_91067_.m_91589_() * w / mc.m_91268_().m_85443_());
            int my = (int) (mc.f_91067_.m_91594_() * h / mc.m_91268_().m_85444_());
            if (mx >= x && mx < x + size && my >= y && my < y + size) {
                g.m_280557_(mc.f_91062_, Component.m_237113_("Classe: " + display(c)), mx, my);
            }
        }
    }

    private static String display(String c) {
        String s;
        switch (c) {
            case "medico" -> s = "Medico";
            case "soldado" -> s = "Soldado";
            case "capitao" -> s = "Capitao";
            case "fazendeiro" -> s = "Fazendeiro";
            case "mecanico" -> s = "Mecanico";
            case "engenheiro" -> s = "Engenheiro";
            case "lobo_solitario" -> s = "Lobo Solitario";
            default -> s = c;
        }
        return s;
    }

    public static String classId(LocalPlayer p) {
        if (!ClientProgress.cls.isBlank()) return ClientProgress.cls;
        // Falls back to the first tag starting with "solviren.class." and cuts those 15
        // characters, so "solviren.class.medico" yields "medico"; with no such tag the result is
        // "".
        return p.m_19880_().stream().filter(t -> t.startsWith("solviren.class."))
                .map(t -> t.substring(15)).findFirst().orElse("");
    }

    @Mod.EventBusSubscriber(modid = "solviren_classes", value = Dist.CLIENT)
    public static final class Forge {
        @SubscribeEvent
        public static void tick(TickEvent.ClientTickEvent e) {
            // Only the END phase is checked, and a new ClassScreen is created each time m_90859_
            // returns true.
            if (e.phase == TickEvent.Phase.END && OPEN.m_90859_()) {
                Minecraft.m_91087_().m_91152_(new ClassScreen());
            }
        }
    }
}
