// Stand-in for NeoForge's RenderHandEvent: posted before the first-person hand is drawn, with the pose it is drawn in.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.neoforged.bus.api.Event;

/**
 * Not cancellable here, unlike NeoForge's.
 */
public class RenderHandEvent extends Event {
    private final PoseStack poseStack;

    public RenderHandEvent(PoseStack poseStack) { this.poseStack = poseStack; }

    public PoseStack getPoseStack() { return poseStack; }
}
