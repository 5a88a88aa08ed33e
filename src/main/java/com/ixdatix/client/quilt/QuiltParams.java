/*
 * Holds one quilt's immutable art parameters. Every constructor clamps its inputs into fixed
 * ranges, the with* methods copy all fields and replace one group, and save and load round-trip
 * the values through an NBT tag under the same keys. The crop helpers turn the normalised crop
 * centre and width into a window over an image of given size whose aspect follows frameAspect.
 * They depend on each other in order: width first, then height from width, then left and top from
 * those. Clamping in the constructor is what keeps loaded or edited values in range.
 */
package com.ixdatix.client.quilt;

import net.minecraft.nbt.CompoundTag;

/**
 * 被子美术的活参数：单条被子自己的一份，可由 {@link QuiltStyle} 生成，存盘见 {@link #save}。
 *
 * 不可变值对象：每次改动都出一份新的。没有记录的一律读 {@link #DEFAULT}。
 */
public final class QuiltParams {

    public final boolean tiled;
    /** 宽、高方向各重复几遍。 */
    public final float repeatU;
    public final float repeatV;
    /** 宽幅画面比例（见 {@link #frameAspect}）。 */
    public final boolean wideAcross;
    public final float shell;
    public final float underShade;
    public final float rimShade;
    public final float loft;
    public final float body;
    public final boolean dyeTinted;

    /** 裁图：中心 cropX / cropY，宽 cropW；宽 0=按画面比例取不拉伸的最宽窗。 */
    public final float cropX, cropY, cropW;

    public QuiltParams(boolean tiled, float repeatU, float repeatV, boolean wideAcross, float shell,
                       float underShade, float rimShade, float loft, float body, boolean dyeTinted) {
        // This short form is used when no crop is given: centre 0.5, 0.5 and width 0, which
        // selects the automatic widest window.
        this(tiled, repeatU, repeatV, wideAcross, shell, underShade, rimShade, loft, body, dyeTinted, 0.5f, 0.5f, 0f);
    }

    public QuiltParams(boolean tiled, float repeatU, float repeatV, boolean wideAcross, float shell,
                       float underShade, float rimShade, float loft, float body, boolean dyeTinted,
                       float cropX, float cropY, float cropW) {
        this.tiled = tiled;
        // Repeat counts stay within 0.25..8, so frameAspect never divides by zero.
        this.repeatU = clamp(repeatU, 0.25f, 8f);
        this.repeatV = clamp(repeatV, 0.25f, 8f);
        this.wideAcross = wideAcross;
        this.shell = clamp(shell, 0f, 0.12f);
        this.underShade = clamp(underShade, 0.3f, 1f);
        this.rimShade = clamp(rimShade, 0.3f, 1f);
        this.loft = clamp(loft, 0f, 1f);
        this.body = clamp(body, 0f, 1f);
        this.dyeTinted = dyeTinted;
        this.cropX = clamp(cropX, 0f, 1f);
        this.cropY = clamp(cropY, 0f, 1f);
        this.cropW = clamp(cropW, 0f, 1f);
    }

    /** 默认样式。 */
    public static final QuiltParams DEFAULT =
            new QuiltParams(false, 1f, 1f, false, 0.038f, 0.76f, 0.66f, 0.35f, 0.5f, true);

    public QuiltParams withTiled(boolean v) {
        return new QuiltParams(v, repeatU, repeatV, wideAcross, shell, underShade, rimShade, loft, body, dyeTinted,
                cropX, cropY, cropW);
    }

    public QuiltParams withRepeat(float u, float v) {
        return new QuiltParams(tiled, u, v, wideAcross, shell, underShade, rimShade, loft, body, dyeTinted,
                cropX, cropY, cropW);
    }

    public QuiltParams withWide(boolean v) {
        return new QuiltParams(tiled, repeatU, repeatV, v, shell, underShade, rimShade, loft, body, dyeTinted,
                cropX, cropY, cropW);
    }

    public QuiltParams withTint(boolean v) {
        return new QuiltParams(tiled, repeatU, repeatV, wideAcross, shell, underShade, rimShade, loft, body, v,
                cropX, cropY, cropW);
    }

    public QuiltParams withCrop(float cx, float cy, float cw) {
        return new QuiltParams(tiled, repeatU, repeatV, wideAcross, shell, underShade, rimShade, loft, body, dyeTinted,
                cx, cy, cw);
    }

    public QuiltParams withLoft(float v) {
        return new QuiltParams(tiled, repeatU, repeatV, wideAcross, shell, underShade, rimShade, v, body, dyeTinted,
                cropX, cropY, cropW);
    }

    public QuiltParams withBody(float v) {
        return new QuiltParams(tiled, repeatU, repeatV, wideAcross, shell, underShade, rimShade, loft, v, dyeTinted,
                cropX, cropY, cropW);
    }

    public QuiltParams withShell(float v) {
        return new QuiltParams(tiled, repeatU, repeatV, wideAcross, v, underShade, rimShade, loft, body, dyeTinted,
                cropX, cropY, cropW);
    }

    /** 一次写回 shell、underShade、rimShade、loft、body 五项。 */
    public QuiltParams withHand(float shell, float under, float rim, float loft, float body) {
        return new QuiltParams(tiled, repeatU, repeatV, wideAcross, shell, under, rim, loft, body, dyeTinted,
                cropX, cropY, cropW);
    }

    /** 画面宽高比：宽幅 1.79、否则 1.343，再乘 repeatV / repeatU。 */
    public static float frameAspect(QuiltParams p) {
        float base = p.wideAcross ? 1.79f : 1.343f;
        return base * p.repeatV / p.repeatU;
    }

    /** 实际裁图宽：cropW 未设取不拉伸的最宽窗，设了就按它（不超过最宽窗）。 */
    public float effectiveCropW(float imgW, float imgH) {
        // fwIdeal is the width fraction a full-height window needs to match the frame aspect.
        // Example: for a 1000x500 image with aspect 1.343, fwIdeal = 1.343*500/1000 = 0.6715, so
        // cropW 0 gives 0.6715 and cropW 0.3 gives 0.3. A tall 500x1000 image gives 2.686, which
        // is capped to 1. Values at or below 0.01 count as unset.
        float fwIdeal = QuiltParams.frameAspect(this) * imgH / imgW;
        return cropW > 0.01f ? Math.min(cropW, fwIdeal) : Math.min(1f, fwIdeal);
    }
    public float effectiveCropH(float imgW, float imgH) {
        float fw = effectiveCropW(imgW, imgH);
        // Height follows from width so the window keeps the frame aspect. In the example above,
        // 0.6715*1000/(1.343*500) = 1.0, and cropW 0.3 gives about 0.447; the result is capped at
        // 1.
        return Math.min(1f, fw * imgW / (QuiltParams.frameAspect(this) * imgH));
    }
    public float cropLeft(float imgW, float imgH) {
        float fw = effectiveCropW(imgW, imgH);
        // Centres the window on cropX, then clamps it inside the image. For example, fw 0.6715
        // with cropX 0.9 gives 0.564, which is clamped to 1 - 0.6715 = 0.3285, so the window rests
        // on the right edge.
        return Math.max(0f, Math.min(1f - fw, cropX - fw / 2f));
    }
    public float cropTop(float imgW, float imgH) {
        float fh = effectiveCropH(imgW, imgH);
        return Math.max(0f, Math.min(1f - fh, cropY - fh / 2f));
    }

    public static QuiltParams of(QuiltStyle s) {
        // Crop fields are not taken from the style; they get the centred automatic default.
        return new QuiltParams(s.tiles(), s.repeatU, s.repeatV, s.wideAcross, s.shell, s.underShade, s.rimShade,
                s.loft, s.body, s.dyeTinted);
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128379_("Tiled", tiled);
        t.m_128350_("RepeatU", repeatU);
        t.m_128350_("RepeatV", repeatV);
        t.m_128379_("Wide", wideAcross);
        t.m_128350_("Shell", shell);
        t.m_128350_("Under", underShade);
        t.m_128350_("Rim", rimShade);
        t.m_128350_("Loft", loft);
        t.m_128350_("Body", body);
        t.m_128379_("Tint", dyeTinted);
        t.m_128350_("CropX", cropX);
        t.m_128350_("CropY", cropY);
        t.m_128350_("CropW", cropW);
        return t;
    }

    public static QuiltParams load(CompoundTag t) {
        // A null or empty tag yields DEFAULT; otherwise every value passes through the clamping
        // constructor. Tags without crop keys get the centred automatic crop rather than whatever
        // a missing key would read as.
        if (t == null || t.m_128456_()) return DEFAULT;
        return new QuiltParams(t.m_128471_("Tiled"), t.m_128457_("RepeatU"), t.m_128457_("RepeatV"),
                t.m_128471_("Wide"), t.m_128457_("Shell"), t.m_128457_("Under"), t.m_128457_("Rim"),
                t.m_128457_("Loft"), t.m_128457_("Body"), t.m_128471_("Tint"),
                t.m_128441_("CropX") ? t.m_128457_("CropX") : 0.5f,
                t.m_128441_("CropY") ? t.m_128457_("CropY") : 0.5f,
                t.m_128441_("CropW") ? t.m_128457_("CropW") : 0f);
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
