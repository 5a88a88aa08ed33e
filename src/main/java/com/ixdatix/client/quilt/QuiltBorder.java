/*
 * Defines the fixed set of quilt border styles. Each style is kept in an insertion-ordered
 * registry keyed by id. Callers can look a style up by id, falling back to no border, or list all
 * styles in registration order. Each style resolves to an overlay texture path built from its id.
 */
package com.ixdatix.client.quilt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * <h3>被子边框（白 / 黑 / 条纹 / 绒边）</h3>
 *
 * 按 id 登记的边框样式；每种对应一张覆盖层贴图。
 */
public final class QuiltBorder {

    public static final int OVERLAP = 6;
    public static final int REACH = 14;
    public static final int BAND = 20;

    public final String id;
    public final String displayName;

    private QuiltBorder(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /**
     * Must stay declared above the constants: static fields initialise in source order, so
     * register would otherwise meet a null map. A repeated id replaces the earlier map entry.
     */
    private static final Map<String, QuiltBorder> REGISTRY = new LinkedHashMap<>();

    private static QuiltBorder register(QuiltBorder border) {
        REGISTRY.put(border.id, border);
        return border;
    }

    /** id 为空串即 {@link #NONE}：不画框。 */
    public static final QuiltBorder NONE   = register(new QuiltBorder("",        "无"));
    public static final QuiltBorder WHITE  = register(new QuiltBorder("white",   "白边"));
    public static final QuiltBorder BLACK  = register(new QuiltBorder("black",   "黑边"));
    public static final QuiltBorder STRIPED = register(new QuiltBorder("striped", "条纹边"));
    public static final QuiltBorder VELVET = register(new QuiltBorder("velvet",  "绒边"));

    /** @return 与该 id 对应的边框样式；null 或未知的退回 {@link #NONE}。 */
    public static QuiltBorder of(String id) {
        QuiltBorder b = id == null ? null : REGISTRY.get(id);
        return b == null ? NONE : b;
    }

    public static List<QuiltBorder> all() {
        return List.copyOf(REGISTRY.values());
    }

    public boolean isNone() {
        return id.isEmpty();
    }

    /** 这条边框的覆盖层贴图；{@link #NONE} 返回 null。 */
    public ResourceLocation texture() {
        // The path is built from the id, so each new border needs a matching border_<id>.png.
        return isNone() ? null : new ResourceLocation("touhou_maid_sleep_well", "textures/quilt/border_" + id + ".png");
    }

}
