// Stand-in for Minecraft's client singleton: the window, options, mouse, font, the client level and player, and the open screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final Window window = new Window();
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Font font = new Font();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;

    private Minecraft() {}

    public static Minecraft getInstance() { return INSTANCE; }
    public Window getWindow() { return window; }

    /** Closes the open screen (ScreenEvent.Closing), then opens the new one, if any, at the GUI size. */
    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null && old != next) NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
        // Without a level, Minecraft turns null into the title screen; not here.
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
}
