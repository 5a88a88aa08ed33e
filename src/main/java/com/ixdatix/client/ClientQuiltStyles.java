/*
 * Client-side tables of each entity's quilt style ID, border ID and quilt parameters, keyed by the
 * entity's m_19879_() value. put fills them and clear empties them. styleFor turns a stored ID
 * into a QuiltStyle. For a custom ID it tries the custom library first and, on a miss, asks the
 * image cache to fetch the picture while a style is resolved from the ID for now.
 */
package com.ixdatix.client;

import com.ixdatix.client.quilt.CustomQuiltLibrary;
import com.ixdatix.client.quilt.QuiltParams;
import com.ixdatix.client.quilt.QuiltStyle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public final class ClientQuiltStyles {
    private static final Map<Integer, String> STYLES = new ConcurrentHashMap<>();
    private static final Map<Integer, String> BORDERS = new ConcurrentHashMap<>();
    private static final Map<Integer, QuiltParams> PARAMS = new ConcurrentHashMap<>();

    private ClientQuiltStyles() {
    }

    public static void put(int entityId, String styleId, String borderId) {
        put(entityId, styleId, borderId, QuiltParams.DEFAULT);
    }

    public static void put(int entityId, String styleId, String borderId, QuiltParams params) {
        // Params are always stored, with null replaced by DEFAULT. Style and border entries,
        // however, are removed when their ID is null or empty.
        PARAMS.put(entityId, params == null ? QuiltParams.DEFAULT : params);
        // An empty style ID removes the entry, so of() then returns null for this entity.
        if (styleId == null || styleId.isEmpty()) {
            STYLES.remove(entityId);
        } else {
            STYLES.put(entityId, styleId);
        }
        if (borderId == null || borderId.isEmpty()) {
            BORDERS.remove(entityId);
        } else {
            BORDERS.put(entityId, borderId);
        }
    }

    public static String of(Entity entity) {
        if (entity == null) return null;
        String id = STYLES.get(entity.m_19879_());
        if (id != null) return id;
        return Minecraft.m_91087_().f_91073_ == null ? null : STYLES.get(entity.m_19879_());
    }

    public static QuiltParams paramsOf(Entity entity) {
        if (entity == null) return QuiltParams.DEFAULT;
        // An entity without params gets DEFAULT, never null.
        return PARAMS.getOrDefault(entity.m_19879_(), QuiltParams.DEFAULT);
    }

    public static QuiltStyle styleFor(Entity entity) {
        String id = of(entity);
        if (CustomQuiltLibrary.isCustom(id)) {
            // 先按 hash 查，再按完整 id 查，都没有就请求这张图，暂时用默认样式
            String hash = id.substring(CustomQuiltLibrary.ID_PREFIX.length());
            QuiltStyle custom = CustomQuiltLibrary.styleByHash(hash, paramsOf(entity));
            if (custom == null) custom = CustomQuiltLibrary.styleById(id, paramsOf(entity));
            if (custom != null) return custom;
            // The image is requested only after both lookups miss. Execution then falls through,
            // so the full custom ID is passed to QuiltStyle.of.
            QuiltImageCache.request(hash);
        }
        return QuiltStyle.of(id);
    }

    public static String borderOf(Entity entity) {
        if (entity == null) return "";
        // Entities with no border get an empty string rather than null.
        return BORDERS.getOrDefault(entity.m_19879_(), "");
    }

    /**
     * All three maps are cleared together, so no entity keeps params without a matching style or
     * border.
     */
    public static void clear() {
        STYLES.clear();
        BORDERS.clear();
        PARAMS.clear();
    }
}
