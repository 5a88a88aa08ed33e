/*
 * A diagnostic logger. When the system property is set, it finds the maid's entity renderer and
 * builds a key from the renderer class and the maid's type, so each pairing is dumped once. It
 * then logs two views of the model. One follows a named renderer field to an animated model and
 * recurses its topLevelBones tree. The other finds a "modelmap" part map on the living renderer's
 * model and walks it from its roots. Both walks tally bones or parts, cubes and hidden ones into a
 * three-slot int array. Every lookup goes through name-based reflection helpers that turn failure
 * into null, zero, false or NaN.
 */
package com.ixdatix.client.quilt;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

import org.slf4j.Logger;

/**
 * A passive instrument that logs the geometry of the model a maid is rendered with: bone and part
 * counts, names, positions, rotations and a sample of their children.
 *
 * <p>It dumps once per renderer class and entity type, and is gated behind
 * {@code -Dixdatix.quiltProbe=true} so it is off in normal play. Every reflective step is guarded.
 */
public final class ColliderProbe {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Boolean.getBoolean reads the system property once, when the class loads; setting it later
     * has no effect.
     */
    private static final boolean ENABLED = Boolean.getBoolean("ixdatix.quiltProbe");
    /**
     * Never cleared, so each key is dumped at most once while the game runs.
     */
    private static final Set<String> DONE = new HashSet<>();

    private ColliderProbe() {
    }

    /** Dumps {@code maid}'s model geometry once per renderer and type. No-op unless the flag is set. */
    public static void maybeDump(EntityMaid maid) {
        if (!ENABLED) return;
        try {
            Object er = Minecraft.m_91087_().m_91290_().m_114382_(maid);
            if (er == null) return;
            // The key joins the renderer's simple class name with a value taken from the maid's
            // type, so different maid types under one renderer class are dumped separately.
            String key = er.getClass().getSimpleName() + "/" + maid.m_6095_().m_147048_();
            // add returns false when the key is already present, so repeat calls leave before
            // doing any reflection.
            if (!DONE.add(key)) return;
            dump(maid, key, er);
        } catch (Throwable t) {
            // Only the throwable's toString is logged, not its stack trace.
            LOGGER.warn("[sleep_well] quilt probe failed: {}", t.toString());
        }
    }

    private static void dump(EntityMaid maid, String key, Object er) {
        LOGGER.info("[sleep_well] probe start model={} maidsSleeping={} sleeping={}",
                key, maid.getClass().getSimpleName(), maid.m_5803_());

        Object model = null;
        if (er instanceof LivingEntityRenderer<?, ?> living) {
            // If the renderer is not a LivingEntityRenderer, model stays null and the part-map
            // walk below is skipped.
            model = living.m_7200_();
            LOGGER.info("[sleep_well] probe renderer={} model={}", er.getClass().getName(),
                    model.getClass().getName());
        }

        // fieldValue returns null when the field is absent. Each later step checks for null, so
        // the chain logs "null" instead of throwing.
        Object geckoRenderer = fieldValue(er, "geckoEntityMaidRenderer");
        LOGGER.info("[sleep_well] probe geckoRenderer={}", nameOf(geckoRenderer));

        // The maid is passed as the only argument; invoke picks a public method by name and
        // argument count.
        Object animatable = geckoRenderer == null ? null
                : invoke(geckoRenderer, "getAnimatableEntity", maid);
        LOGGER.info("[sleep_well] probe animatableEntity={}", nameOf(animatable));

        Object modelProvider = animatable == null ? null : invoke(animatable, "getGeoModel");
        LOGGER.info("[sleep_well] probe animatedModel={}", nameOf(modelProvider));
        if (modelProvider != null) {
            // Slot 0 counts bones, slot 1 counts cubes and slot 2 counts hidden bones.
            int[] counts = new int[3];
            // The identity map acts as the visited set, so shared or cyclic bone references are
            // counted once and the recursion ends.
            walkAnimatedBones(modelProvider, 0, counts, new IdentityHashMap<>());
            LOGGER.info("[sleep_well] probe gecko bones={} cubes={} hidden={}",
                    counts[0], counts[1], counts[2]);
        }

        Map<?, ?> bedrock = model == null ? null : bedrockParts(model);
        if (bedrock != null && !bedrock.isEmpty()) {
            int[] counts = new int[3];
            StringBuilder sample = walkBedrockParts(bedrock, counts);
            LOGGER.info("[sleep_well] probe bedrock parts={} cubes={} hidden={} childrenSample={}",
                    counts[0], counts[1], counts[2], sample);
        }

        LOGGER.info("[sleep_well] probe done model={}", key);
    }

    // ---- Animated model: topLevelBones tree, bone.geoBone() cube slot -------------------------------

    private static void walkAnimatedBones(Object model, int depth, int[] c, Map<Object, Boolean> seen) {
        List<?> top = listValue(model, "topLevelBones");
        if (top == null) {
            LOGGER.info("[sleep_well] probe no topLevelBones on {}", model.getClass().getName());
            return;
        }
        if (depth == 0) {
            // Runs only on the outer call; bonesOf gives an empty map when there is no bones
            // field, so this logs 0.
            LOGGER.info("[sleep_well] probe gecko roots={} bones={}", top.size(), bonesOf(model).size());
        }
        for (Object bone : top) walkAnimatedBone(bone, depth, c, seen);
    }

    private static void walkAnimatedBone(Object bone, int depth, int[] c, Map<Object, Boolean> seen) {
        // put returns the earlier value, and a non-null result means this bone was already
        // visited.
        if (bone == null || seen.put(bone, Boolean.TRUE) != null) return;
        c[0]++;
        // Either flag marks the bone hidden; a missing field reads as false.
        boolean hidden = boolValue(bone, "isHidden") || boolValue(bone, "areCubesHidden");
        if (hidden) c[2]++;

        Object geoBone = invoke(bone, "geoBone");
        Object slot = geoBone == null ? null : invoke(geoBone, "cubes");
        // The count comes from the slot's cubeCount field and is 0 if there is no geoBone, no slot
        // or no such field.
        int cubes = slot == null ? 0 : intValue(slot, "cubeCount");
        c[1] += cubes;

        // Logs the first six bones visited, then only every 20th bone that has cubes. For example,
        // bone 40 with 3 cubes is logged, but bone 41 is not.
        if (c[0] <= 6 || (cubes > 0 && c[0] % 20 == 0)) {
            // Getters that are missing or fail show as NaN through floatValue.
            LOGGER.info("[sleep_well] probe bone d{} name={} pos=({},{},{}) rot=({},{},{}) scale=({},{},{}) hidden={} cubes={} pivot={}",
                    depth,
                    invoke(bone, "getName"),
                    floatValue(bone, "getPositionX"), floatValue(bone, "getPositionY"), floatValue(bone, "getPositionZ"),
                    floatValue(bone, "getRotationX"), floatValue(bone, "getRotationY"), floatValue(bone, "getRotationZ"),
                    floatValue(bone, "getScaleX"), floatValue(bone, "getScaleY"), floatValue(bone, "getScaleZ"),
                    hidden, cubes, pivotOf(bone));
        }

        List<?> kids = listValue(bone, "children");
        if (kids != null) {
            for (Object k : kids) walkAnimatedBone(k, depth + 1, c, seen);
        }
    }

    private static Object pivotOf(Object bone) {
        Object geo = invoke(bone, "geoBone");
        Object pivot = geo == null ? null : invoke(geo, "pivot");
        // Returns the string "null" so the log shows a marker for a missing pivot.
        return pivot == null ? "null" : String.valueOf(pivot);
    }

    // ---- Bedrock model: part map -------------------------------------------------------------------

    private static StringBuilder walkBedrockParts(Map<?, ?> parts, int[] c) {
        StringBuilder sample = new StringBuilder();
        // Top-level = parts no other part lists as a child.
        Set<Object> children = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Object p : parts.values()) {
            List<?> kids = listValue(p, "children");
            if (kids != null) children.addAll(kids);
        }
        for (Map.Entry<?, ?> e : parts.entrySet()) {
            // Only roots start a walk and keep their map key as the name; descendants are labelled
            // "?".
            if (!children.contains(e.getValue())) walkBedrockPart(e.getKey(), e.getValue(), 0, c, sample);
        }
        return sample;
    }

    private static void walkBedrockPart(Object name, Object part, int depth, int[] c, StringBuilder sample) {
        if (part == null) return;
        c[0]++;
        // Hidden here means exactly the isEmpty flag; no separate visibility field is read.
        boolean hidden = boolValue(part, "isEmpty");
        Object cubeList = fieldValue(part, "cubes");
        // Cubes are counted only when the field holds a List; any other value counts as 0.
        int cubes = cubeList instanceof List<?> l ? l.size() : 0;
        c[1] += cubes;
        if (hidden) c[2]++;

        // Names are recorded down to depth 2. Appending stops once the sample passes 300
        // characters, so the last entry may run slightly past that.
        if (depth <= 2 && sample.length() < 300) {
            sample.append(name).append(':').append(cubes).append(' ');
        }
        List<?> kids = listValue(part, "children");
        if (kids != null) {
            // No visited set is kept here, so a part listed under two parents is counted once for
            // each parent.
            for (Object k : kids) walkBedrockPart("?", k, depth + 1, c, sample);
        }
    }

    /** The model's {@code bones} map, or an empty map. */
    private static Map<?, ?> bonesOf(Object model) {
        Map<?, ?> bones = mapValue(model, "bones");
        return bones == null ? Map.of() : bones;
    }

    /** Finds the first non-empty map field whose name contains "modelmap". */
    private static Map<?, ?> bedrockParts(Object model) {
        for (Class<?> c = model.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Map.class.isAssignableFrom(f.getType())) continue;
                // The name test ignores case, so modelMap, ModelMapping and similar names all
                // pass.
                if (!f.getName().toLowerCase().contains("modelmap")) continue;
                try {
                    f.setAccessible(true);
                    Object v = f.get(model);
                    // The first non-empty map wins, with subclass fields before superclass fields;
                    // access failures just move on to the next field.
                    if (v instanceof Map<?, ?> m && !m.isEmpty()) return m;
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    // ---- Reflection helpers (guarded; every step may fail) ------------------------------------------

    private static Object fieldValue(Object target, String name) {
        if (target == null) return null;
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                // getDeclaredField only sees the current class. NoSuchFieldException moves on to
                // the superclass, while any other failure ends the search with null.
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException ignored) {
            } catch (Throwable ignored) {
                return null;
            }
        }
        return null;
    }

    private static List<?> listValue(Object target, String name) {
        Object v = fieldValue(target, name);
        return v instanceof List<?> l ? l : null;
    }

    private static Map<?, ?> mapValue(Object target, String name) {
        Object v = fieldValue(target, name);
        return v instanceof Map<?, ?> m ? m : null;
    }

    private static boolean boolValue(Object target, String name) {
        Object v = fieldValue(target, name);
        return v instanceof Boolean b && b;
    }

    private static int intValue(Object target, String name) {
        Object v = fieldValue(target, name);
        return v instanceof Number n ? n.intValue() : 0;
    }

    private static Object invoke(Object target, String name, Object... args) {
        if (target == null) return null;
        // getMethods lists only public methods, inherited ones included. Overloads with the same
        // count are tried in turn. A call that throws moves on to the next candidate, and a void
        // method yields null.
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            try {
                return m.invoke(target, args);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    private static float floatValue(Object target, String getter) {
        Object v = invoke(target, getter);
        // NaN marks a missing or non-numeric getter in the bone log.
        return v instanceof Number n ? n.floatValue() : Float.NaN;
    }

    private static String nameOf(Object o) {
        return o == null ? "null" : o.getClass().getName();
    }
}
