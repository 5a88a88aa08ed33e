// Stand-in for Blaze3D's RenderSystem: keeps the blend/depth state the callers switch, so hosts can read it.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static boolean blend;
    private static boolean depthTest = true;
    private static String blendFunc = "none";

    private RenderSystem() {
    }

    /**
     * Only sets a flag here, while Blaze3D checks for the render thread and calls OpenGL.
     */
    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
        blendFunc = "SRC_ALPHA,ONE_MINUS_SRC_ALPHA,ONE,ZERO";
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static boolean blend() {
        return blend;
    }

    public static boolean depthTest() {
        return depthTest;
    }

    public static String blendFunc() {
        return blendFunc;
    }
}
