/*
 * Client-side mirror of server-sent class progress, medical timers and channel state, kept in
 * static fields. The accept methods write these fields, ClientEvents reads them to render, and an
 * open ClassScreen is notified after a progress sync.
 */
package br.com.solviren.classes.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

public final class ClientProgress {
    public static String cls = "";
    public static int level = 1, xp = 0, points = 0;
    public static final Map<String, Integer> ranks = new HashMap<>();
    public static int bleeding = 0, bleedingTicks = 0, fractureTicks = 0, infectedTicks = 0;
    public static boolean channelActive = false;
    public static int channelRemaining = 0;
    public static int channelDuration = 0;
    private ClientProgress() {}
    public static void acceptMedical(int newBleeding, int newBleedingTicks, int newFractureTicks, int newInfectedTicks) { bleeding = newBleeding; bleedingTicks = newBleedingTicks; fractureTicks = newFractureTicks; infectedTicks = newInfectedTicks; }
    public static void acceptChannel(boolean active, int duration, int remaining) { channelActive = active; channelDuration = duration; channelRemaining = remaining; }
    /**
     * The countdown advances only while the button is held; releasing it pauses rather than
     * cancels. Any remaining of 0 or less ends the channel, including one accepted with remaining
     * already 0.
     */
    public static void clientTick(boolean held) { if (channelActive && held && channelRemaining > 0) channelRemaining--; if (channelRemaining <= 0) channelActive = false; }
    /**
     * raw has the form "a=1,b=2", and ranks is cleared first, so a blank raw leaves it empty.
     * Entries without exactly one "=" are skipped, and a non-numeric value throws
     * NumberFormatException.
     */
    public static void accept(String newCls, int newLevel, int newXp, int newPoints, String raw) { cls = newCls; level = newLevel; xp = newXp; points = newPoints; ranks.clear(); if (!raw.isBlank()) for (String entry : raw.split(",")) { String[] parts = entry.split("="); if (parts.length == 2) ranks.put(parts[0], Integer.parseInt(parts[1])); } Minecraft mc = Minecraft.getInstance(); if (mc.screen instanceof ClassScreen screen) screen.synced(); }
}
