/*
 * Builds a height profile for each maid from her model's part map. It finds the root parts, adds
 * part offsets down through their children, and turns each part into a point with a height and a
 * padded lateral radius. It then keeps the largest radius in each height bin and smooths the bins.
 * Results are cached by UUID with a tick stamp: capture refreshes at most every REFRESH_TICKS,
 * sample returns the cached array or computes one, and forget clears all three maps. radiusAt
 * reads one bin from the array.
 */
package com.ixdatix.client.quilt;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

import org.slf4j.Logger;

/**
 * Captures a maid's body silhouette from her rendered model: her height and a half-width for each of
 * 24 height bins.
 *
 * <p>It reads the bedrock model's part map directly: part origins are summed down the child chain
 * and reduced to one lateral-radius sample per part, binned by height.
 */
public final class MaidSilhouette {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Height bins across her body. */
    public static final int BINS = 24;
    private static final float PIXELS = 16f;
    /** Minimum ticks between re-measurements of the same maid. */
    private static final int REFRESH_TICKS = 10;

    /** Cached samples keyed by maid: {@code [height, r0..r(BINS-1)]}. */
    private static final Map<UUID, float[]> CACHE = new HashMap<>();
    /**
     * The tick of her last successful capture; sample() never sets it.
     */
    private static final Map<UUID, Integer> STAMP = new HashMap<>();
    /** One debug print per maid. */
    private static final Map<UUID, Integer> PRINTS = new HashMap<>();

    /**
     * Shared by all maids and never reset, so only the first four failures in total are logged.
     */
    private static int FAILURES;

    private MaidSilhouette() {
    }

    /** Captures (or refreshes) her silhouette from her model. Cheap no-op inside the refresh window. */
    public static void capture(EntityMaid maid) {
        UUID id = maid.m_20148_();
        Integer last = STAMP.get(id);
        // If stamped at tick 100, a call at tick 105 returns early (5 < 10) and a call at tick 110
        // recomputes. A failed compute leaves the stamp alone, so the next call tries again.
        if (last != null && maid.f_19797_ - last < REFRESH_TICKS) return;
        float[] s = compute(maid);
        if (s != null) {
            CACHE.put(id, s);
            STAMP.put(id, maid.f_19797_);
        }
    }

    /**
     * Her cached silhouette, or a live sample if none was captured yet. Null only if her model can't
     * be read at all.
     */
    public static float[] sample(EntityMaid maid) {
        float[] cached = CACHE.get(maid.m_20148_());
        if (cached != null) return cached;
        float[] fresh = compute(maid);
        // No stamp is written here, so the next capture recomputes whatever the cache holds.
        if (fresh != null) CACHE.put(maid.m_20148_(), fresh);
        return fresh;
    }

    /** Drops her cached silhouette, so a switched model is re-read cleanly. */
    public static void forget(UUID maid) {
        CACHE.remove(maid);
        STAMP.remove(maid);
        PRINTS.remove(maid);
    }

    private static float[] compute(EntityMaid maid) {
        try {
            EntityRenderer<?> er = Minecraft.m_91087_().m_91290_().m_114382_(maid);
            // A renderer that is not a LivingEntityRenderer yields null without a log line.
            if (!(er instanceof LivingEntityRenderer<?, ?> living)) return null;
            EntityModel<?> model = living.m_7200_();

            Map<?, ?> parts = bedrockParts(model);
            if (parts == null || parts.isEmpty()) {
                if (FAILURES++ < 4) {
                    LOGGER.info("[sleep_well] no bedrock part map on {}", model.getClass().getName());
                }
                return null;
            }

            Set<Object> isChild = Collections.newSetFromMap(new IdentityHashMap<>());
            // Roots are the parts that no part lists as a child; the set compares by identity.
            for (Object part : parts.values()) isChild.addAll(childrenOf(part));

            List<float[]> pts = new ArrayList<>();
            for (Object part : parts.values()) {
                if (part == null || isChild.contains(part)) continue;
                walk(part, 0f, 0f, 0f, pts);
            }
            // If the root heuristic found nothing, walk everything.
            if (pts.isEmpty()) {
                // If every part is some part's child, all of them are walked, so descendants can
                // add points more than once.
                for (Object part : parts.values()) walk(part, 0f, 0f, 0f, pts);
            }
            if (pts.isEmpty()) return null;

            float h = 0f;
            for (float[] p : pts) h = Math.max(h, p[1]);
            // Profiles under 0.2 blocks tall are rejected.
            if (h < 0.2f) return null;

            // With h = 1.8, binW = 0.075, so a point at y 0.9 falls in bin 12. The topmost point
            // gives 24, which is clamped to 23, and negative heights are clamped to 0.
            float binW = h / BINS;
            float[] rmax = new float[BINS];
            for (float[] p : pts) {
                int b = Math.min(BINS - 1, Math.max(0, (int) (p[1] / binW)));
                rmax[b] = Math.max(rmax[b], p[2]);
            }
            // Smooth across height so sparse bins inherit most of their neighbours' radius.
            for (int i = 1; i < BINS; i++) rmax[i] = Math.max(rmax[i], rmax[i - 1] * 0.85f);
            // The same pass runs downward, so gaps are filled from both sides.
            for (int i = BINS - 2; i >= 0; i--) rmax[i] = Math.max(rmax[i], rmax[i + 1] * 0.85f);

            // The layout is index 0 for height, then one radius per bin at 1..BINS.
            float[] out = new float[BINS + 1];
            out[0] = h;
            System.arraycopy(rmax, 0, out, 1, BINS);
            debug(maid, model, parts, out);
            return out;
        } catch (Throwable t) {
            if (FAILURES++ < 4) LOGGER.info("[sleep_well] silhouette sampling failed: {}", t.toString());
            return null;
        }
    }

    /** Accumulates part origins down the chain, adding one point per part. */
    private static void walk(Object part, float px, float py, float pz, List<float[]> out) {
        float x = px + read(part, "x");
        float y = py + read(part, "y");
        float z = pz + read(part, "z");
        // Lateral distance from the body axis in blocks, padded so thin parts still count.
        float r = (float) Math.sqrt(x * x + z * z) / PIXELS + 0.06f;
        // Only the height and radius are used for binning; x is kept but never read.
        out.add(new float[] { x / PIXELS, y / PIXELS, r });
        // Children start from this part's summed offsets. No visited set is kept, so a cyclic
        // child list recurses until the Throwable catch in compute turns the error into null.
        for (Object child : childrenOf(part)) walk(child, x, y, z, out);
    }

    private static float read(Object part, String field) {
        try {
            // getField only sees public fields; a missing or unreadable one reads as 0, leaving
            // the part at its parent's origin.
            return part.getClass().getField(field).getFloat(part);
        } catch (Throwable t) {
            return 0f;
        }
    }

    private static List<?> childrenOf(Object part) {
        try {
            Object c = part.getClass().getField("children").get(part);
            return c instanceof List<?> list ? list : List.of();
        } catch (Throwable t) {
            return List.of();
        }
    }

    /** One-shot per maid line so the profile can be verified in the log. */
    private static void debug(EntityMaid maid, Object model, Map<?, ?> parts, float[] s) {
        UUID id = maid.m_20148_();
        int n = PRINTS.getOrDefault(id, 0);
        // Prints once per maid until forget clears her entry.
        if (n >= 1) return;
        PRINTS.put(id, n + 1);
        StringBuilder profile = new StringBuilder();
        for (int i = 0; i < BINS; i++) profile.append(String.format("%.2f ", s[1 + i]));
        LOGGER.info("[sleep_well] silhouette maid={} model={} parts={} height={} radius={}",
                id, model.getClass().getSimpleName(), parts.size(),
                String.format("%.2f", s[0]), profile);
    }

    /**
     * The half-width of her body at {@code bodyY} blocks above her feet, from her silhouette.
     */
    public static float radiusAt(float[] silhouette, float bodyY) {
        // Height is floored at 0.5. With h = 1.8 and bodyY 0.9, t is 0.5, the bin is 12, and
        // silhouette[13] is returned.
        float h = Math.max(0.5f, silhouette[0]);
        float t = bodyY / h;
        if (t < 0f) t = 0f;
        // Heights at or above the top map to the last bin, and negative heights map to the first.
        if (t >= 1f) t = 0.999f;
        int bin = (int) (t * BINS);
        return silhouette[1 + Math.min(BINS - 1, bin)];
    }

    /**
     * The model's part map: a non-empty map field whose name contains "modelmap", preferring one
     * named exactly {@code modelMap}.
     */
    private static Map<?, ?> bedrockParts(EntityModel<?> model) throws IllegalAccessException {
        Map<?, ?> fallback = null;
        for (Class<?> c = model.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Map.class.isAssignableFrom(f.getType())) continue;
                if (!f.getName().toLowerCase().contains("modelmap")) continue;
                f.setAccessible(true);
                Object v = f.get(model);
                if (!(v instanceof Map<?, ?> m) || m.isEmpty()) continue;
                // An exact modelMap match returns at once, even if another matching map was
                // already kept as the fallback.
                if ("modelMap".equals(f.getName())) return m;
                if (fallback == null) fallback = m;
            }
        }
        return fallback;
    }
}
