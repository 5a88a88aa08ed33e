/*
 * Describes the quilt styles as immutable value objects. The built-ins are created in static field
 * order and put into an insertion-ordered registry. Runtime styles built from a texture file and
 * QuiltParams are never registered. Lookup by id goes through of(), which falls back to SOLID, and
 * all() snapshots the built-ins in declaration order. Padding, bend stiffness and the cloth cache
 * key are computed on demand from loft and body. texture() picks a per-id location for file-backed
 * styles and a textureId-based one otherwise.
 */
package com.ixdatix.client.quilt;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Styles the player can choose for the quilt.
 */
public final class QuiltStyle {
    // "whole" = the picture is stretched edge to edge over the layer;
    // "tiled" = the picture is repeated across the quilt face.
    public enum Tiling { TILED, WHOLE }

    public final String id;
    public final String displayName;
    public final String textureId;
    public final boolean dyeTinted;
    public final Tiling tiling;
    public final float repeatU;
    public final float repeatV;
    public final boolean wideAcross;
    public final float shell;
    // Shade multipliers for the underside and the rim.
    public final float underShade;
    public final float rimShade;
    public final float rimV;
    // 0..1: how puffed the pad looks; also drives padding().
    public final float loft;
    // 0..1: how much the pad moulds itself to what lies underneath; drives bendScale().
    public final float body;
    public final Print print;
    // Set for runtime styles backed by a file; null for every built-in.
    public final Path file;
    /**
     * The only non-final field. runtime() sets it after construction, so it stays null for every
     * built-in; isCustom() checks file, not this field.
     */
    public QuiltParams custom;

    /**
     * Holds a sprite path, a source rectangle (sx, sy, sw, sh), the cell and grid values, and the
     * clothId that clothTexture() turns into a texture path; it is set only on styles made by
     * printed().
     */
    public static final class Print {
        public final String sprite;
        public final int sx;
        public final int sy;
        public final int sw;
        public final int sh;
        public final int cell;
        public final int grid;
        public final String clothId;

        public Print(String sprite, int sx, int sy, int sw, int sh, int cell, int grid, String clothId) {
            this.sprite = sprite;
            this.sx = sx;
            this.sy = sy;
            this.sw = sw;
            this.sh = sh;
            this.cell = cell;
            this.grid = grid;
            this.clothId = clothId;
        }
    }

    /**
     * Delegates with a null print, and the next constructor adds a null file, so only the full
     * constructor assigns fields.
     */
    private QuiltStyle(String id, String displayName, String textureId, boolean dyeTinted,
                       Tiling tiling, float repeatU, float repeatV, boolean wideAcross,
                       float shell, float underShade, float rimShade, float rimV,
                       float loft, float body) {
        this(id, displayName, textureId, dyeTinted, tiling, repeatU, repeatV, wideAcross,
                shell, underShade, rimShade, rimV, loft, body, null);
    }

    private QuiltStyle(String id, String displayName, String textureId, boolean dyeTinted,
                       Tiling tiling, float repeatU, float repeatV, boolean wideAcross,
                       float shell, float underShade, float rimShade, float rimV,
                       float loft, float body, Print print) {
        this(id, displayName, textureId, dyeTinted, tiling, repeatU, repeatV, wideAcross,
                shell, underShade, rimShade, rimV, loft, body, print, null);
    }

    private QuiltStyle(String id, String displayName, String textureId, boolean dyeTinted,
                       Tiling tiling, float repeatU, float repeatV, boolean wideAcross,
                       float shell, float underShade, float rimShade, float rimV,
                       float loft, float body, Print print, Path file) {
        this.id = id;
        this.displayName = displayName;
        this.textureId = textureId;
        this.dyeTinted = dyeTinted;
        this.tiling = tiling;
        this.repeatU = repeatU;
        this.repeatV = repeatV;
        this.wideAcross = wideAcross;
        this.shell = shell;
        this.underShade = underShade;
        this.rimShade = rimShade;
        this.rimV = rimV;
        this.loft = loft;
        this.body = body;
        this.print = print;
        this.file = file;
    }

    /**
     * Build a style backed by a texture file and user-supplied parameters.
     * Untiled styles always use a repeat of 1.
     */
    public static QuiltStyle runtime(String id, String displayName, Path texture, QuiltParams p) {
        // Passes a null textureId, which texture() never reads while file is set. Untiled params
        // force both repeats to 1 so tiles() reports false. For example, tiled=false with repeatU
        // 3 stores 1. rimV is fixed at the 0.16 every built-in uses.
        QuiltStyle style = new QuiltStyle(id, displayName, null, p.dyeTinted,
                p.tiled ? Tiling.TILED : Tiling.WHOLE,
                p.tiled ? p.repeatU : 1f, p.tiled ? p.repeatV : 1f, p.wideAcross,
                p.shell, p.underShade, p.rimShade, 0.16f, p.loft, p.body, null, texture);
        // Runtime styles are never registered, so of() with their id returns SOLID rather than
        // this object.
        style.custom = p;
        return style;
    }

    public boolean isCustom() {
        return file != null;
    }

    /**
     * Registry of every built-in style, keyed by {@link #id}. Population order
     * is the order {@link #all()} returns.
     */
    private static final Map<String, QuiltStyle> REGISTRY = new LinkedHashMap<>();

    /**
     * REGISTRY is declared above these constants on purpose: static initialisers run in text
     * order, so register() would see a null map if the declaration came later.
     */
    public static final QuiltStyle SOLID =
            register(new QuiltStyle("solid", "素色被", "solid_white", true, Tiling.WHOLE, 1.0f, 1.0f, false,
                    0.038f, 0.76f, 0.66f, 0.16f, 0.35f, 0.50f));

    public static final QuiltStyle COTTON =
            register(new QuiltStyle("cotton", "棉被", "cotton", false, Tiling.TILED, 4f / 3f, 1f, true,
                    0.055f, 0.70f, 0.58f, 0.16f, 0.35f, 0.95f));

    public static final QuiltStyle SYNTHETIC =
            register(new QuiltStyle("synthetic", "化纤被", "synthetic", false, Tiling.TILED, 4f / 3f, 1f, false,
                    0.040f, 0.80f, 0.70f, 0.16f, 0.55f, 0.60f));

    public static final QuiltStyle DOWN =
            register(new QuiltStyle("down", "羽绒被", "down", false, Tiling.TILED, 4f / 3f, 1f, true,
                    0.066f, 0.76f, 0.66f, 0.16f, 1.0f, 0.25f));

    public static final QuiltStyle SILK =
            register(new QuiltStyle("silk", "蚕丝被", "silk", false, Tiling.TILED, 4f / 3f, 1f, false,
                    0.024f, 0.88f, 0.80f, 0.16f, 0.30f, 0.15f));

    public static final QuiltStyle SUMMER_COOL =
            register(new QuiltStyle("summer_cool", "夏凉被", "summer_cool", false, Tiling.TILED, 4f / 3f, 1f, false,
                    0.020f, 0.90f, 0.82f, 0.16f, 0.15f, 0.20f));

    public static final QuiltStyle THICK_GINGHAM =
            register(new QuiltStyle("thick_gingham", "厚实格子被", "thick_gingham", false, Tiling.TILED, 4f / 3f, 1f, true,
                    0.045f, 0.72f, 0.62f, 0.16f, 0.45f, 0.65f));

    public static final QuiltStyle SPRING_BLOSSOM =
            register(new QuiltStyle("spring_blossom", "樱草细格被", "spring_blossom", false, Tiling.TILED, 2f, 2f, false,
                    0.028f, 0.82f, 0.72f, 0.16f, 0.2f, 0.35f));

    public static final QuiltStyle SPRING_CHERRY =
            register(new QuiltStyle("spring_cherry", "春之被", "spring_cherry", false, Tiling.WHOLE, 1.0f, 1.0f, false,
                    0.038f, 0.76f, 0.66f, 0.16f, 0.33f, 0.50f));

    public static final QuiltStyle SUMMER_SUNFLOWER =
            register(new QuiltStyle("summer_sunflower", "夏之被", "summer_sunflower", false, Tiling.WHOLE, 1.0f, 1.0f, false,
                    0.038f, 0.76f, 0.66f, 0.16f, 0.33f, 0.50f));

    public static final QuiltStyle AUTUMN =
            register(new QuiltStyle("autumn", "秋之被", "autumn", false, Tiling.WHOLE, 1.0f, 1.0f, false,
                    0.038f, 0.76f, 0.66f, 0.16f, 0.35f, 0.55f));

    public static final QuiltStyle WINTER =
            register(new QuiltStyle("winter", "冬之被", "winter", false, Tiling.WHOLE, 1.0f, 1.0f, false,
                    0.038f, 0.76f, 0.66f, 0.16f, 0.50f, 0.70f));

    /** Print quilts: take their fabric parameters from a base style and add an item print. */
    public static final QuiltStyle WATERMELON = register(printed("watermelon", "西瓜被", "watermelon",
            SUMMER_COOL, new Print("textures/item/melon_slice.png", 0, 0, 16, 16, 16, 4, "watermelon_cloth")));
    /**
     * printed() reads its base's fields, so the base constant must already be initialised above.
     * CAKE copies DOWN and therefore gets loft 1.0 and body 0.25.
     */
    public static final QuiltStyle CAKE = register(printed("cake", "蛋糕被", "cake",
            DOWN, new Print("textures/item/cake.png", 0, 0, 16, 16, 16, 4, "cake_cloth")));

    public static final QuiltStyle SHEEP =
            register(new QuiltStyle("sheep", "绵羊被", "sheep", false, Tiling.TILED, 16f / 9f, 1f, true,
                    0.062f, 0.74f, 0.64f, 0.16f, 0.90f, 0.30f));

    public static final QuiltStyle CAT =
            register(new QuiltStyle("cat", "猫咪被", "cat", false, Tiling.TILED, 4f / 3f, 1f, false,
                    0.048f, 0.74f, 0.64f, 0.16f, 0.50f, 0.60f));

    // ---- Thickness -----------------------------------------------------

    /**
     * Padding of the pad body; grows linearly with {@link #loft}.
     */
    public float padding() {
        // Ranges from 0.008 at loft 0 to 0.05 at loft 1; SOLID's loft of 0.35 gives 0.0227.
        return 0.008f + 0.042f * loft;
    }

    /**
     * Bending stiffness scale; grows linearly with {@link #body}.
     */
    public float bendScale() {
        // Spans 0.35 to 1.65 for body in 0..1. SILK (0.15) gives 0.545 and COTTON (0.95) gives
        // 1.585.
        return 0.35f + 1.3f * body;
    }

    /**
     * Key for this style's baked cloth, versioned on the loft and body values.
     */
    public String clothKey() {
        // Locale.ROOT keeps the decimal point a dot under any default locale, giving
        // "cotton-0.350-0.950". With three decimals, styles whose loft and body differ by less
        // than 0.0005 share a key.
        return String.format(Locale.ROOT, "%s-%.3f-%.3f", id, loft, body);
    }

    public boolean tiles() {
        // Exact float comparison against 1, independent of the tiling field. A style tiles when
        // either repeat differs, so SPRING_BLOSSOM (2, 2) and COTTON (4/3, 1) tile while the WHOLE
        // built-ins do not.
        return repeatU != 1.0f || repeatV != 1.0f;
    }

    public static QuiltStyle of(String id) {
        // A null id skips the map lookup, and an unknown id also ends at SOLID, so callers never
        // receive null.
        QuiltStyle style = id == null ? null : REGISTRY.get(id);
        return style == null ? SOLID : style;
    }

    /**
     * Copies every fabric value from base and takes only its own id, name, textureId and print;
     * the file stays null.
     */
    private static QuiltStyle printed(String id, String displayName, String textureId, QuiltStyle base, Print print) {
        return new QuiltStyle(id, displayName, textureId, base.dyeTinted, base.tiling, base.repeatU, base.repeatV,
                base.wideAcross, base.shell, base.underShade, base.rimShade, base.rimV, base.loft, base.body, print);
    }

    private static QuiltStyle register(QuiltStyle style) {
        // A second style with an existing id replaces the first. LinkedHashMap keeps the key's
        // original position, so all() would list the newer object where the older one stood.
        REGISTRY.put(style.id, style);
        return style;
    }

    public static List<QuiltStyle> all() {
        // An unmodifiable snapshot: styles registered later are not reflected, and runtime styles
        // never appear.
        return List.copyOf(REGISTRY.values());
    }

    public boolean isDefault() {
        // Compares ids rather than identity, so a runtime style created with id "solid" also
        // counts as the default.
        return SOLID.id.equals(id);
    }

    /**
     * Returns the stored repeat unchanged, which is 1 for every WHOLE built-in and every untiled
     * runtime style.
     */
    public float tileU() {
        return repeatU;
    }

    public float tileV() {
        return repeatV;
    }

    public ResourceLocation clothTexture() {
        // Dereferences print, which only the print styles carry; CAKE, for example, yields
        // textures/quilt/cake_cloth.png.
        return new ResourceLocation("touhou_maid_sleep_well", "textures/quilt/" + print.clothId + ".png");
    }

    /**
     * Texture location; styles backed by a file use a per-id location.
     */
    public ResourceLocation texture() {
        // Only file-backed styles take this branch, because the file field is null for every
        // built-in.
        if (file != null) {
            // Colons are replaced because resource paths may not contain ':'; an id "my:quilt"
            // becomes textures/quilt/custom_my_quilt. No extension is appended here, unlike the
            // built-in branch.
            return new ResourceLocation("touhou_maid_sleep_well",
                    "textures/quilt/custom_" + id.replace(':', '_'));
        }
        return new ResourceLocation("touhou_maid_sleep_well", "textures/quilt/" + textureId + ".png");
    }
}
