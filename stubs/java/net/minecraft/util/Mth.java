// Stand-in for Minecraft's Mth: only what the mod and the host use.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int m_14107_(double v) {
        return (int) Math.floor(v);
    }

    public static double m_14008_(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    public static float m_14036_(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    public static int m_14045_(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    public static int m_14100_(int v, int mod) {
        return Math.floorMod(v, mod);
    }

    public static float m_14177_(float degrees) {
        float d = degrees % 360F;
        if (d >= 180F) {
            d -= 360F;
        }
        if (d < -180F) {
            d += 360F;
        }
        return d;
    }

    public static float m_14189_(float delta, float start, float end) {
        return start + delta * m_14177_(end - start);
    }
}
