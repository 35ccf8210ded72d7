// Stand-in for Minecraft's DeltaTracker: how far the frame is between two ticks (the stand-in draws on whole ticks).
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DeltaTracker() {};
}
