// Stand-in for Blaze3D's PoseStack: a stack of scales (the only transform the mod applies).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<float[]> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new float[] {1F, 1F, 1F}); }

    public void pushPose() { poses.push(poses.peek().clone()); }
    public void popPose() { if (poses.size() == 1) throw new IllegalStateException("Pose stack underflow"); poses.pop(); }
    public void scale(float x, float y, float z) { float[] s = poses.peek(); s[0] *= x; s[1] *= y; s[2] *= z; }

    /** Host side: the current x, y and z scale. */
    public float[] currentScale() { return poses.peek().clone(); }
}
