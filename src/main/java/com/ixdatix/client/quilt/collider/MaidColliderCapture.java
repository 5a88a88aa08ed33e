/*
 * Builds collision boxes from the current pose of a maid's model and keeps one collider set per
 * maid UUID in SETS, which other code reads with get and clears with forget. Three paths fill
 * SETS. captureDuringRender walks gecko bones from a matrix built relative to the camera. The
 * beginRenderPass, partRendered and endRenderPass sequence collects cubes handed in with their
 * render matrices. captureFromLayer walks bones under a supplied pose matrix. The last two produce
 * view-space sets flagged pendingWorldMatrix, which stay without a viewToWorld matrix until
 * resolveWorldMatrices runs. store decides whether a new set may replace an existing one, and miss
 * records each failure kind for the diagnostic getters.
 */
package com.ixdatix.client.quilt.collider;

import com.github.tartaricacid.touhoulittlemaid.client.renderer.entity.GeckoEntityMaidRenderer;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.slf4j.Logger;

/** 采集 TLM 女仆当前变换后的骨骼/盒子，作为碰撞体使用。 */
public final class MaidColliderCapture {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Model units per block: positions, pivots and pixel-sized cubes are divided by this to get
     * block units, so 8 units become 0.5.
     */
    private static final float PIXELS = 16f;
    /**
     * Upper clamp on a box's radius; the lower clamp is QuiltBox.MIN_RADIUS.
     */
    private static final float MAX_RADIUS = 0.10f;
    /**
     * Minimum box thickness before unit scaling, so a flat cube still gets a non-zero edge.
     */
    private static final float PLATE = 0.01f;
    /**
     * Substrings tested against a lowercased part name by isHard; "leftArm" matches "arm" and is
     * hard, while a name containing none of these is not.
     */
    private static final String[] HARD_BITS = {"body", "chest", "head", "arm", "hand", "leg", "foot", "breast", "waist", "torso", "hip", "shoulder"};

    /**
     * Latest collider set per maid; replacement rules live in store, except captureFromLayer,
     * which writes here directly.
     */
    private static final Map<UUID, ColliderSet> SETS = new HashMap<>();
    /**
     * Per-maid model cache for captureDuringRender, used only when the animatable gives no model;
     * forget does not touch it.
     */
    private static final Map<UUID, Object> MODELS = new HashMap<>();
    /**
     * Miss keys already logged; each distinct key is logged only the first time miss sees it.
     */
    private static final Set<String> MISSES = new HashSet<>();
    /**
     * Overwritten on every miss, including repeats that are no longer logged.
     */
    private static volatile String LAST_MISS = "";
    private static volatile int hookRuns;
    private static volatile int captures;
    private static volatile int renderRuns;

    /**
     * Resolves the animatable first from the renderer's geckoEntityMaidRenderer field, then from
     * the capability, gets a model from the cache or the animatable, and stores the walked boxes
     * as a non-layer set. Every failure, including any thrown error, ends as a miss entry rather
     * than propagating.
     */
    public static void captureDuringRender(EntityMaid maid) {
        // Walks the gecko model of a sleeping maid in entity space relative to the camera.
        if (!maid.m_5803_()) return;
        // Counted only once the m_5803_ check passes; mixinState reports this value.
        renderRuns++;
        try {
            EntityRenderer<?> renderer = Minecraft.m_91087_().m_91290_().m_114382_(maid);
            // Each step is guarded against a null from the previous step, so a missing renderer or
            // field falls through to the capability path instead of throwing.
            Object geckoRenderer = renderer == null ? null : Reflect.field(renderer, "geckoEntityMaidRenderer");
            Object anim = geckoRenderer == null ? null : Reflect.call(geckoRenderer, "getAnimatableEntity", maid);
            // The capability fallback runs only when the renderer path produced nothing.
            if (anim == null) { anim = animatableViaCapability(maid); }
            // The animatable is asked first, so a switched or rebuilt model is followed; the
            // cached model serves only when neither reflective call gives one.
            Object model = anim == null ? null : Reflect.call(anim, "getGeoModel");
            if (model == null && anim != null) { // fallback: ask the animatable to build its current model
                Reflect.call(anim, "updateModel");
                model = Reflect.call(anim, "getCurrentModel");
            }
            if (model == null) model = MODELS.get(maid.m_20148_());
            // Only a non-null model is cached, so a failed lookup keeps the last one found.
            if (model != null) MODELS.put(maid.m_20148_(), model);
            if (model == null) { miss("render:model", "animatable=" + describe(anim) + " renderer=" + describe(renderer)); return; }
            // No roots or an empty root list records a distinct miss key, so the log shows which
            // stage failed.
            List<?> tops = Reflect.list(model, "topLevelBones");
            if (tops == null || tops.isEmpty()) {
                miss("render:roots", model.getClass().getName());
                return;
            }
            // Camera position is subtracted inside entityMatrix, so the boxes come out
            // camera-relative rather than in world coordinates.
            Vec3 cam = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
            Matrix4f base = entityMatrix(maid, cam, 0);
            List<QuiltBox> boxes = new ArrayList<>();
            for (Object top : tops) {
                // Each root gets its own copy of base because walkBone mutates the matrix it
                // builds from.
                walkBone(top, new Matrix4f(base), boxes, 0);
            }
            if (boxes.isEmpty()) {
                miss("render:empty", "bones walked but no cubes");
                return;
            }
            captures++;
            // Passed to store rather than put directly, so a recent layer set of the same maid is
            // not overwritten.
            store(maid.m_20148_(), new ColliderSet(boxes, bounds(boxes), stamp(boxes), maid.f_19797_, false));
            // getAndIncrement returns 0 only once, so this info line appears for the first
            // successful render capture only.
            if (RENDER_LOGS.getAndIncrement() == 0) {
                LOGGER.info("[sleep_well] render capture boxes={} model={}", boxes.size(), model.getClass().getSimpleName());
            }
        } catch (Throwable error) {
            miss("render:" + error.getClass().getSimpleName(), error.toString());
        }
    }

    private static String describe(Object value) {
        return value == null ? "null" : value.getClass().getSimpleName();
    }

    private static final AtomicInteger RENDER_LOGS = new AtomicInteger();
    /**
     * Non-null only between a beginRenderPass for a maid passing m_5803_ and the matching
     * endRenderPass; wantsParts and partRendered key off it.
     */
    private static List<QuiltBox> partBoxes;
    /**
     * Identity set, so the same part object is counted once per pass even if its equals treats
     * other parts as equal.
     */
    private static Set<Object> partSeen;
    /**
     * Counts stored part passes and throttles the debug log in endRenderPass.
     */
    private static int partPasses;

    /** 渲染采集被调用的次数（调试用）。 */
    public static String mixinState() {
        return String.valueOf(renderRuns);
    }

    private MaidColliderCapture() {
    }

    /** 一次女仆渲染 pass 开始：睡眠中才收集部件。 */
    public static void beginRenderPass(EntityMaid maid) {
        // A new list and seen-set per pass discard anything left from a pass that never reached
        // endRenderPass; otherwise both are nulled so partRendered ignores the pass.
        if (maid.m_5803_()) {
            partBoxes = new ArrayList<>();
            partSeen = Collections.newSetFromMap(new IdentityHashMap<>());
        } else {
            partBoxes = null;
            partSeen = null;
        }
    }

    /** 本 pass 是否要采集体块（cube）数据。 */
    public static boolean wantsParts() {
        return partBoxes != null;
    }

    /** 一个部件在本 pass 内渲染：按给定矩阵把它的 cubes 收进盒列表。 */
    public static void partRendered(Object part, Matrix4f matrix) {
        // Read once into a local, so the loop below keeps using the same list even if another pass
        // replaces the static.
        List<QuiltBox> out = partBoxes;
        if (out == null || part == null) {
            return;
        }
        // add returns false for a part already seen, which skips repeat renders of the same part
        // in one pass.
        if (partSeen != null && !partSeen.add(part)) {
            return; // 同 pass 同部件只收一次
        }
        // Only a non-empty list is used; any other value or an empty list contributes nothing.
        Object cubes = Reflect.field(part, "cubes");
        if (!(cubes instanceof List<?> cubeList) || cubeList.isEmpty()) {
            return;
        }
        for (Object cube : cubeList) {
            appendBedrockCube(cube, matrix, "part", out);
        }
    }

    /** pass 结束：收到 8 个以上盒子才替换已存的盒集。 */
    public static void endRenderPass(EntityMaid maid) {
        // The statics are cleared before the size check, so even a rejected pass leaves no
        // collection running.
        List<QuiltBox> boxes = partBoxes;
        partBoxes = null;
        partSeen = null;
        // Fewer than 8 boxes keeps the previously stored set; with 7 cubes collected the pass is
        // dropped.
        if (boxes == null || boxes.size() < 8) {
            return;
        }
        ColliderSet set = new ColliderSet(
            boxes,
            bounds(boxes),
            stamp(boxes),
            maid.f_19797_,
            true
        );
        // The boxes were transformed by render matrices, so they stay in view space until
        // resolveWorldMatrices fills viewToWorld for this set.
        set.fromLayer = true;
        set.viewSpace = true; // 盒子处于 View 空间
        set.captureFrame = frameCounter();
        set.viewToWorld = null; // 由 resolveWorldMatrices 写入当帧 view 逆
        set.pendingWorldMatrix = true;
        set.capsules = Capsules.fit(boxes);
        store(maid.m_20148_(), set);
        captures++;
        // Post-increment makes the log fire on the 1st, 201st, 401st stored pass.
        if (partPasses++ % 200 == 0) {
            float[] b = set.bounds;
            LOGGER.debug("[被子] 模型采集 maid={} boxes={} size={}x{}x{}", maid.m_20148_(),
                boxes.size(),
                String.format(Locale.ROOT, "%.2f", b[3] - b[0]),
                String.format(Locale.ROOT, "%.2f", b[4] - b[1]),
                String.format(Locale.ROOT, "%.2f", b[5] - b[2]));
        }
    }

    /**
     * Four-argument overload with the matrix second, used by partRendered; like the overload with
     * the part name second it divides by PIXELS, and it also keeps a minimum thickness.
     */
    private static void appendBedrockCube(Object cube, Matrix4f matrix, String part, List<QuiltBox> out) {
        float x = Reflect.floatField(cube, "x");
        float y = Reflect.floatField(cube, "y");
        float z = Reflect.floatField(cube, "z");
        float width = Reflect.floatField(cube, "width");
        float height = Reflect.floatField(cube, "height");
        float depth = Reflect.floatField(cube, "depth");
        // A cube is skipped only when all three sizes are non-positive; one positive edge is
        // enough to keep it.
        if (width <= 0f && height <= 0f && depth <= 0f) {
            return;
        }
        // 基岩模型的方块按像素给出，一律换算成米，小到 2 像素以下的零件也一样。
        float scale = 1f / PIXELS;
        // The plate is scaled with the cube. For width 4, height 0, depth 2, scale is 1/16, giving
        // width 0.25, height 0.000625 and depth 0.125.
        float plate = PLATE * scale;
        width = Math.max(width * scale, plate);
        height = Math.max(height * scale, plate);
        depth = Math.max(depth * scale, plate);
        x *= scale;
        y *= scale;
        z *= scale;
        QuiltBox box = new QuiltBox(part);
        // Bit 0 of corner selects the far x face, bit 1 the far y face and bit 2 the far z face;
        // corner 0 is the origin and corner 5 is far in x and z.
        for (int corner = 0; corner < 8; corner++) {
            float sx = (corner & 1) != 0 ? 1 : 0;
            float sy = (corner & 2) != 0 ? 1 : 0;
            float sz = (corner & 4) != 0 ? 1 : 0;
            Vector3f point = new Vector3f(x + width * sx, y + height * sy, z + depth * sz).mulPosition(matrix);
            box.setCorner(corner, point.x, point.y, point.z);
        }
        // Half the shortest edge, clamped to 0.035..MAX_RADIUS: an edge of 0.05 gives 0.025,
        // raised to 0.035, and an edge of 0.5 gives 0.25, cut to 0.10.
        box.radius = Math.max(QuiltBox.MIN_RADIUS, Math.min(MAX_RADIUS, box.shortestEdge() * 0.5f));
        out.add(box);
    }

    /**
     * Builds the model-to-camera-relative matrix: translate by position minus camera, then turn by
     * 180 minus the body yaw. captureDuringRender always passes 0 as partialTick.
     */
    private static Matrix4f entityMatrix(EntityMaid maid, Vec3 camera, float partialTick) {
        // m_82546_ subtracts the camera, so the translation below is camera-relative.
        Vec3 local = maid.m_20318_(partialTick).m_82546_(camera);
        float bodyYaw = Mth.m_14189_(partialTick, maid.f_20884_, maid.f_20883_);
        Matrix4f matrix = new Matrix4f()
            .translate((float) local.f_82479_, (float) local.f_82480_, (float) local.f_82481_)
            .rotateY((float) Math.toRadians(180f - bodyYaw));
        // The bed branch applies only when m_5803_ is true and m_21259_ returns a direction.
        Direction bed = maid.m_21259_();
        if (maid.m_5803_() && bed != null) {
            // Shifts the model down by the standing eye height less 0.1, then applies the bed
            // direction's m_122435_ angle and a -90 degree roll about Z, in that order, after the
            // yaw turn.
            float eyeY = maid.m_20236_(Pose.STANDING) - 0.1f;
            matrix.translate(0f, -eyeY, 0f);
            matrix.rotateY((float) Math.toRadians(-bed.m_122435_()));
            matrix.rotateZ((float) Math.toRadians(-90.0));
        }
        return matrix;
    }

    public static int hookRuns() {
        return hookRuns;
    }

    public static int captures() {
        return captures;
    }

    public static String misses() {
        return MISSES.toString();
    }

    public static ColliderSet get(EntityMaid maid) {
        return SETS.get(maid.m_20148_());
    }

    /**
     * Drops only the collider set; the MODELS entry for the same id stays.
     */
    public static void forget(UUID id) {
        SETS.remove(id);
    }

    
    /**
     * Identity set of gecko renderer instances that already received a QuiltGeckoLayer, so each
     * renderer instance is hooked once.
     */
    private static final Set<Object> LAYERED = Collections.newSetFromMap(new IdentityHashMap<>());
    private static int layerRuns, layerCalls;
    private static String layerMiss = "-";
    private static float[] layerBounds;
    private static long FRAME;

    /** 非层采集的盒集在 3 tick 内不覆盖层采集的盒集。 */
    private static void store(UUID id, ColliderSet set) {
        // Example of the rule: an old layer set at tick 100 blocks a non-layer set at tick 103,
        // but one at tick 104 replaces it. A layer set always replaces.
        ColliderSet old = SETS.get(id);
        if (old != null && old.layerSource && !set.layerSource && set.tick - old.tick <= 3) return;
        SETS.put(id, set);
    }

    /** 确保 GeoLayer 实例已按 renderer 实例挂入。 */
    public static void ensureLayer(EntityMaid maid) {
        EntityRenderer<?> renderer = Minecraft.m_91087_().m_91290_().m_114382_(maid);
        if (renderer != null) installLayer(renderer);
    }

    /**
     * The renderer is taken as Object and its geckoEntityMaidRenderer field read reflectively; the
     * cast below fails for any other type and lands in the catch.
     */
    static void installLayer(Object renderer) {
        Object geckoRenderer = Reflect.field(renderer, "geckoEntityMaidRenderer");
        // A null field or an already hooked renderer returns before any layer is built.
        if (geckoRenderer == null || LAYERED.contains(geckoRenderer)) return;
        try {
            Object layer = new QuiltGeckoLayer((GeckoEntityMaidRenderer) geckoRenderer);
            Reflect.call(geckoRenderer, "addGeoLayerRenderer", layer);
            // Recorded only after the add call returns, so a failed attempt is retried on the next
            // ensureLayer call.
            LAYERED.add(geckoRenderer);
            LOGGER.info("[被子] 已挂载 gecko 采集层 -> {}", geckoRenderer.getClass().getSimpleName());
        } catch (Throwable t) {
            LOGGER.warn("[被子] 挂载采集层失败: {}", t.toString());
        }
    }

    /**
     * Reports successful/total layer calls, the last posed extents and the latest layer miss, with
     * the last two omitted when unset.
     */
    static String layerState() {
        return "layer=" + layerCalls + "/" + layerRuns
            + (layerBounds == null ? "" : String.format(Locale.ROOT, " size=%.2fx%.2fx%.2f", layerBounds[0], layerBounds[1], layerBounds[2]))
            + (layerMiss.equals("-") ? "" : " layerMiss=" + layerMiss);
    }

    /** 当前帧号。 */
    public static long frameCounter() {
        return FRAME;
    }

    public static void nextFrame() {
        FRAME++;
    }

    /** 本帧 view 逆写入所有待定盒集（View 空间盒→World）。 */
    public static void resolveWorldMatrices(Matrix4f poseViewMatrix) {
        // Inverted once per call and copied into each set, so no two sets share one matrix object.
        Matrix4f invView = new Matrix4f(poseViewMatrix).invert();
        // Every set still pending gets this frame's inverse, whatever its captureFrame; sets
        // already resolved keep their earlier matrix.
        for (ColliderSet set : SETS.values()) {
            if (!set.pendingWorldMatrix) continue;
            // Cleared right after, so later calls leave this set's matrix unchanged.
            set.viewToWorld = new Matrix4f(invView);
            set.pendingWorldMatrix = false;
        }
    }

    /** 层采集点：用给定 pose 矩阵遍历当前模型的骨骼，结果为 View 空间盒集。 */
    static void captureFromLayer(EntityMaid maid, Object geoEntity, Matrix4f poseViewMatrix) {
        // Counts every call, including non-sleeping or null maids; layerCalls below counts only
        // successful captures.
        layerRuns++;
        if (maid == null || !maid.m_5803_()) return;
        // getCurrentModel is tried first, then the currentModel field when that returns null.
        Object model = geoEntity == null ? null : Reflect.call(geoEntity, "getCurrentModel");
        if (model == null) model = Reflect.field(geoEntity, "currentModel");
        if (model == null) { layerMiss = "noCurrentModel"; return; }
        List<?> tops = Reflect.list(model, "topLevelBones");
        if (tops == null || tops.isEmpty()) { layerMiss = "noRootBones"; return; }
        Camera cam = Minecraft.m_91087_().f_91063_.m_109153_();
        Vector3f cameraPos = new Vector3f((float) cam.m_90583_().f_82479_, (float) cam.m_90583_().f_82480_, (float) cam.m_90583_().f_82481_);
        List<QuiltBox> boxes = new ArrayList<>();
        // The pose matrix is copied per root, so the caller's matrix is never changed by the walk.
        for (Object top : tops) walkBone(top, new Matrix4f(poseViewMatrix), boxes, 0);
        if (boxes.isEmpty()) { layerMiss = "noCubes"; return; }
        // A success resets layerMiss to "-", which layerState treats as no miss.
        layerCalls++; layerMiss = "-";
        ColliderSet set = new ColliderSet(boxes, bounds(boxes), stamp(boxes), maid.f_19797_, true);
        set.fromLayer = true; set.viewSpace = true;
        // 只记采样帧号，世界逆阵由 resolveWorldMatrices 补上。
        set.captureFrame = frameCounter();
        set.viewToWorld = null; set.pendingWorldMatrix = true;
        // layerSource 置真：store 据此阻止非层快照覆盖本帧。
        set.layerSource = true;
        set.capsules = Capsules.fit(boxes);
        // layerCalls modulo 600 equals 1 on the 1st, 601st and later calls 600 apart, so these
        // three log blocks fire together.
        if (layerCalls % 600 == 1) {
            LOGGER.info("[被子] " + Capsules.summary(set.capsules));
        }
        // Written straight into SETS instead of through store, so a layer capture always replaces
        // the previous set.
        SETS.put(maid.m_20148_(), set);
        // Extents per axis (max minus min), read by layerState.
        float[] b = set.bounds; layerBounds = new float[] { b[3]-b[0], b[4]-b[1], b[5]-b[2] };
        if (layerCalls % 600 == 1) {
            // 对比：未变换（identity）的原始模型尺寸与采集后的尺寸。
            List<QuiltBox> rawBoxes = new ArrayList<>();
            // The same bones walked from an identity matrix give the unposed model size for the
            // comparison log.
            for (Object top : tops) walkBone(top, new Matrix4f(), rawBoxes, 0);
            float[] r = bounds(rawBoxes);
            LOGGER.info("[被子] model size={} min={} yaw={} bedDir={} posedSize={}",
                String.format(Locale.ROOT, "%.2fx%.2fx%.2f", r[3]-r[0], r[4]-r[1], r[5]-r[2]),
                String.format(Locale.ROOT, "%.2f,%.2f,%.2f", r[0], r[1], r[2]),
                maid.f_20883_, maid.m_21259_(),
                String.format(Locale.ROOT, "%.2fx%.2fx%.2f", b[3]-b[0], b[4]-b[1], b[5]-b[2]));
        }
        if (layerCalls % 600 == 1) {
            LOGGER.info("[被子] layer boxes={} size={} min={} maid={} pose={} bed={}", boxes.size(), String.format(Locale.ROOT,"%.2fx%.2fx%.2f", b[3]-b[0], b[4]-b[1], b[5]-b[2]), String.format(Locale.ROOT,"%.2f,%.2f,%.2f", b[0], b[1], b[2]), String.format(Locale.ROOT,"%.2f,%.2f,%.2f", maid.m_20185_(), maid.m_20186_(), maid.m_20189_()), maid.m_20089_(), maid.m_21259_());
        }
    }


    /**
     * Recursive bone walk: builds this bone's matrix from the parent, adds the geoBone's cubes and
     * recurses into children. Depth above 64 stops the recursion.
     */
    private static void walkBone(Object bone, Matrix4f parent, List<QuiltBox> boxes, int depth) {
        // A hidden bone skips its whole subtree, cubes and children alike.
        if (bone == null || depth > 64 || Reflect.flag(bone, "isHidden")) {
            return;
        }
        // Hides only this bone's cubes; its children are still walked.
        boolean cubesHidden = Reflect.flag(bone, "areCubesHidden");
        String part = String.valueOf(Reflect.call(bone, "getName"));
        Object geoBone = Reflect.call(bone, "geoBone");

        // Positions are converted from model units to blocks; orZero turns a NaN or infinite
        // reading into 0, and defaultOne turns one into scale 1.
        float px = orZero(Reflect.number(bone, "getPositionX")) / PIXELS;
        float py = orZero(Reflect.number(bone, "getPositionY")) / PIXELS;
        float pz = orZero(Reflect.number(bone, "getPositionZ")) / PIXELS;
        // Rotations are used as given, with no degree conversion, unlike the bedrock paths, which
        // call toRadians.
        float rx = orZero(Reflect.number(bone, "getRotationX"));
        float ry = orZero(Reflect.number(bone, "getRotationY"));
        float rz = orZero(Reflect.number(bone, "getRotationZ"));
        float sx = defaultOne(Reflect.number(bone, "getScaleX"));
        float sy = defaultOne(Reflect.number(bone, "getScaleY"));
        float sz = defaultOne(Reflect.number(bone, "getScaleZ"));

        // pivot 全为零时退回 geoBone 的 pivot。
        float ox = orZero(Reflect.number(bone, "getPivotX")) / PIXELS;
        float oy = orZero(Reflect.number(bone, "getPivotY")) / PIXELS;
        float oz = orZero(Reflect.number(bone, "getPivotZ")) / PIXELS;
        // The fallback is used only when all three pivot values read as zero and a geoBone exists;
        // a pivot that is not a Vector3f leaves the zeros.
        if (ox == 0f && oy == 0f && oz == 0f && geoBone != null) {
            Object pivot = Reflect.call(geoBone, "pivot");
            if (pivot instanceof Vector3f v) {
                ox = v.x / PIXELS;
                oy = v.y / PIXELS;
                oz = v.z / PIXELS;
            }
        }

        // X position is negated, then rotation ZYX and scale are applied about the pivot by moving
        // to it and back. For a pivot at 8 units, that is translate 0.5, rotate, scale, translate
        // -0.5.
        Matrix4f m = new Matrix4f(parent).translate(-px, py, pz).translate(ox, oy, oz).rotateZYX(rz, ry, rx).scale(sx, sy, sz).translate(-ox, -oy, -oz);

        // Hidden cubes or a missing geoBone give null here, which skips cube collection without
        // skipping children.
        Object cubes = !cubesHidden && geoBone != null ? Reflect.call(geoBone, "cubes") : null;
        if (cubes != null) {
            int count = Reflect.integer(cubes, "cubeCount");
            for (int index = 0; index < count; index++) {
                appendCube(cubes, index, part, m, boxes);
            }
        }
        // Children receive m itself; each call copies its parent before transforming, so m is not
        // changed by the recursion.
        List<?> children = Reflect.list(bone, "children");
        if (children != null) {
            for (Object child : children) {
                walkBone(child, m, boxes, depth + 1);
            }
        }
    }

    /**
     * Builds a box from the cube's origin and three edge vectors, so sheared or pre-rotated cubes
     * keep their shape; any missing vector drops the cube.
     */
    private static void appendCube(Object cubes, int index, String part, Matrix4f matrix, List<QuiltBox> out) {
        Vector3f w = callVector(cubes, "position", index);
        Vector3f dx = callVector(cubes, "dx", index);
        Vector3f dy = callVector(cubes, "dy", index);
        Vector3f dz = callVector(cubes, "dz", index);
        if (w == null || dx == null || dy == null || dz == null) {
            return;
        }
        QuiltBox box = new QuiltBox(part);
        box.hard = isHard(part);
        // Corner = origin plus each edge vector whose bit is set; corner 3 is position + dx + dy.
        for (int corner = 0; corner < 8; corner++) {
            float sx = (corner & 1) != 0 ? 1 : 0;
            float sy = (corner & 2) != 0 ? 1 : 0;
            float sz = (corner & 4) != 0 ? 1 : 0;
            float x = w.x + dx.x * sx + dy.x * sy + dz.x * sz;
            float y = w.y + dx.y * sx + dy.y * sy + dz.y * sz;
            float z = w.z + dx.z * sx + dy.z * sy + dz.z * sz;
            Vector3f point = new Vector3f(x, y, z).mulPosition(matrix);
            box.setCorner(corner, point.x, point.y, point.z);
        }
        box.radius = Math.max(QuiltBox.MIN_RADIUS, Math.min(MAX_RADIUS, box.shortestEdge() * 0.5f));
        out.add(box);
    }

    /**
     * Recursive part walk where the root uses matrix unchanged and each child adds its own local
     * transform through applyLocal. A part with visible false skips its subtree, and depth above
     * 32 stops the walk.
     */
    private static void appendPartTree(Object part, Matrix4f matrix, List<QuiltBox> out, int depth) {
        if (part == null || depth > 32) {
            return;
        }
        // Only an explicit Boolean false hides the part; a missing or non-Boolean field keeps it.
        Object visible = Reflect.field(part, "visible");
        if (visible instanceof Boolean flag && !flag) {
            return;
        }
        Object cubes = Reflect.field(part, "cubes");
        // Resolves to the overload with the name second, which always divides by PIXELS.
        if (cubes instanceof Iterable<?> list) {
            for (Object cube : list) {
                appendBedrockCube(cube, "part", matrix, out);
            }
        }
        List<?> children = Reflect.list(part, "children");
        if (children != null) {
            for (Object child : children) {
                // The child's own offset, rotation and scale are applied before its cubes, so the
                // top part's own transform is never applied.
                appendPartTree(child, applyLocal(matrix, child), out, depth + 1);
            }
        }
    }

    /**
     * Lists up to max instance fields across the class chain, stopping at Object; collections and
     * maps show their size, and other objects show their class name.
     */
    static String dumpFields(Object o, int max) {
        if (o == null) return "null";
        StringBuilder sb = new StringBuilder(o.getClass().getSimpleName()).append('{');
        Class<?> c = o.getClass();
        int n = 0;
        // The n < max check here and in the loop caps output across all superclasses, not per
        // class.
        while (c != null && c != Object.class && n < max) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || n >= max) continue;
                n++;
                Object v;
                try { f.setAccessible(true); v = f.get(o); } catch (Throwable t) { v = "?"; }
                String vs;
                // Unreadable fields show "?" instead of aborting the dump.
                if (v instanceof Collection<?> col) vs = "size=" + col.size();
                else if (v instanceof Map<?, ?> map) vs = "size=" + map.size();
                else if (v instanceof Number || v instanceof Boolean || v instanceof String) vs = String.valueOf(v);
                else vs = v == null ? "null" : v.getClass().getSimpleName();
                sb.append(f.getName()).append(':').append(vs).append(' ');
            }
            c = c.getSuperclass();
        }
        return sb.append('}').toString();
    }

    /**
     * Translates by x/y/z in model units, rotates XYZ from degrees and scales, with NaN or
     * infinite readings replaced by 0 or 1.
     */
    private static Matrix4f applyLocal(Matrix4f parent, Object part) {
        return new Matrix4f(parent)
            .translate(orZero(Reflect.floatField(part, "x")) / PIXELS, orZero(Reflect.floatField(part, "y")) / PIXELS, orZero(Reflect.floatField(part, "z")) / PIXELS)
            .rotateXYZ(
                (float) Math.toRadians(orZero(Reflect.floatField(part, "xRot"))),
                (float) Math.toRadians(orZero(Reflect.floatField(part, "yRot"))),
                (float) Math.toRadians(orZero(Reflect.floatField(part, "zRot")))
            )
            .scale(
                defaultOne(Reflect.floatField(part, "xScale")),
                defaultOne(Reflect.floatField(part, "yScale")),
                defaultOne(Reflect.floatField(part, "zScale"))
            );
    }

    /**
     * Scans subclass fields before superclass fields for a non-empty Map whose lowercased name
     * contains "modelmap". A field named exactly modelMap returns at once; otherwise the first
     * non-empty match is kept.
     */
    private static Map<?, ?> bedrockParts(Object model) {
        Map<?, ?> fallback = null;
        for (Class<?> type = model.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Map.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                String name = field.getName().toLowerCase(Locale.ROOT);
                // The lowercase check admits names like partModelMap; empty maps and unreadable
                // fields are skipped.
                if (!name.contains("modelmap")) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(model);
                    if (value instanceof Map<?, ?> map && !map.isEmpty()) {
                        // The exact name wins even if a looser match was found earlier in a
                        // subclass.
                        if ("modelMap".equals(field.getName())) {
                            return map;
                        }
                        if (fallback == null) {
                            fallback = map;
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return fallback;
    }

    /**
     * Like appendPartTree, but this part's own transform is applied to its cubes too, and the top
     * name is passed to every descendant, so all their boxes share one name and hardness.
     */
    private static void walkBedrockPart(String name, Object part, Matrix4f parent, List<QuiltBox> out, int depth) {
        if (part == null || depth > 32) {
            return;
        }
        Object visible = Reflect.field(part, "visible");
        if (visible instanceof Boolean flag && !flag) {
            return;
        }
        float px = orZero(Reflect.floatField(part, "x")) / PIXELS;
        float py = orZero(Reflect.floatField(part, "y")) / PIXELS;
        float pz = orZero(Reflect.floatField(part, "z")) / PIXELS;
        // Bedrock rotations are read in degrees and converted; there is no pivot step, unlike
        // walkBone.
        float rx = (float) Math.toRadians(orZero(Reflect.floatField(part, "xRot")));
        float ry = (float) Math.toRadians(orZero(Reflect.floatField(part, "yRot")));
        float rz = (float) Math.toRadians(orZero(Reflect.floatField(part, "zRot")));
        float sx = defaultOne(Reflect.floatField(part, "xScale"));
        float sy = defaultOne(Reflect.floatField(part, "yScale"));
        float sz = defaultOne(Reflect.floatField(part, "zScale"));

        // Order: translate, rotate XYZ, scale; changing the order moves the cubes.
        Matrix4f m = new Matrix4f(parent).translate(px, py, pz).rotateXYZ(rx, ry, rz).scale(sx, sy, sz);

        Object cubes = Reflect.field(part, "cubes");
        if (cubes instanceof Iterable<?> list) {
            for (Object cube : list) {
                appendBedrockCube(cube, name, m, out);
            }
        }
        List<?> children = Reflect.list(part, "children");
        if (children != null) {
            for (Object child : children) {
                // Each child copies m at its own transform line, so m is not changed by the
                // recursion.
                walkBedrockPart(name, child, m, out, depth + 1);
            }
        }
    }

    /**
     * Overload for parts in pixel units: always divides by PIXELS and has no minimum thickness;
     * the name sets hardness.
     */
    private static void appendBedrockCube(Object cube, String part, Matrix4f matrix, List<QuiltBox> out) {
        float x = Reflect.floatField(cube, "x");
        float y = Reflect.floatField(cube, "y");
        float z = Reflect.floatField(cube, "z");
        float width = Reflect.floatField(cube, "width");
        float height = Reflect.floatField(cube, "height");
        float depth = Reflect.floatField(cube, "depth");
        // Only width and x are checked; a cube with zero height or depth still becomes a flat box.
        if (Float.isNaN(x) || Float.isNaN(width) || width <= 0) {
            return;
        }
        QuiltBox box = new QuiltBox(part);
        box.hard = isHard(part);
        for (int corner = 0; corner < 8; corner++) {
            float sx = (corner & 1) != 0 ? 1 : 0;
            float sy = (corner & 2) != 0 ? 1 : 0;
            float sz = (corner & 4) != 0 ? 1 : 0;
            // Width 4 at x 2 gives corner x values 2/16 = 0.125 and 6/16 = 0.375 before the
            // matrix.
            Vector3f point = new Vector3f((x + width * sx) / PIXELS, (y + height * sy) / PIXELS, (z + depth * sz) / PIXELS).mulPosition(matrix);
            box.setCorner(corner, point.x, point.y, point.z);
        }
        box.radius = Math.max(QuiltBox.MIN_RADIUS, Math.min(MAX_RADIUS, box.shortestEdge() * 0.5f));
        out.add(box);
    }

    /**
     * A case-insensitive substring match: "RightHand" is hard because it contains "hand".
     */
    private static boolean isHard(String part) {
        String lower = part.toLowerCase(Locale.ROOT);
        for (String bit : HARD_BITS) {
            if (lower.contains(bit)) {
                return true;
            }
        }
        return false;
    }

    private static Vector3f callVector(Object cubes, String method, int index) {
        Object out = Reflect.call(cubes, method, index);
        return out instanceof Vector3f v ? v : null;
    }

    /**
     * Only NaN and infinities are replaced; any finite value, negatives included, passes through.
     */
    private static float orZero(float value) {
        return Float.isNaN(value) || Float.isInfinite(value) ? 0f : value;
    }

    private static float defaultOne(float value) {
        return Float.isNaN(value) || Float.isInfinite(value) ? 1f : value;
    }

    /**
     * Returns {minX, minY, minZ, maxX, maxY, maxZ} over all eight corners of every box.
     */
    private static float[] bounds(List<QuiltBox> boxes) {
        // An empty list leaves these sentinels, giving a min above the max on every axis.
        float[] out = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (QuiltBox box : boxes) {
            for (int i = 0; i < 8; i++) {
                out[0] = Math.min(out[0], box.x(i));
                out[1] = Math.min(out[1], box.y(i));
                out[2] = Math.min(out[2], box.z(i));
                out[3] = Math.max(out[3], box.x(i));
                out[4] = Math.max(out[4], box.y(i));
                out[5] = Math.max(out[5], box.z(i));
            }
        }
        return out;
    }

    /**
     * Cheap fingerprint from the box count and corner 0 of the first 16 boxes at 0.01 resolution.
     * One box with corner 0 at (0.5, 1.0, 0) gives 31*31 + 50 + 100*17 + 0 = 2711.
     */
    private static long stamp(List<QuiltBox> boxes) {
        long out = boxes.size() * 31L;
        for (int i = 0; i < Math.min(boxes.size(), 16); i++) {
            QuiltBox box = boxes.get(i);
            // Later boxes change the value only through the count term.
            out = out * 31L + (long) (box.x(0) * 100f) + (long) (box.y(0) * 100f) * 17L + (long) (box.z(0) * 100f) * 31L;
        }
        return out;
    }

    /**
     * Looks up the provider class by name and its static CAP field, then asks the maid for that
     * capability; a missing class or field lands in the catch as a miss.
     */
    private static Object animatableViaCapability(EntityMaid maid) {
        try {
            Class<?> cls = Class.forName("com.github.tartaricacid.touhoulittlemaid.capability.GeckoMaidEntityCapabilityProvider");
            // get(null) reads a static field; a non-static field would throw and be caught below.
            Object cap = cls.getField("CAP").get(null);
            if (cap instanceof Capability<?> capability) {
                LazyOptional<?> opt = maid.getCapability(capability);
                Object value = opt != null && opt.isPresent() ? opt.orElse(null) : null;
                // Recorded as a miss even on success, so the value's class name is logged once and
                // becomes LAST_MISS.
                miss("cap:value", value == null ? "capability absent" : value.getClass().getSimpleName());
                return value;
            }
            miss("cap:token", "CAP is not a Capability");
            return null;
        } catch (Throwable error) {
            miss("cap:" + error.getClass().getSimpleName(), error.toString());
            return null;
        }
    }

    /**
     * Lists up to 20 declared fields with their type and the runtime class of their value, static
     * fields included; unreadable values show "=?".
     */
    private static String dumpFields(Object o) {
        StringBuilder s = new StringBuilder(o.getClass().getSimpleName()).append('{');
        Class<?> c = o.getClass();
        int n = 0;
        while (c != null && n < 20) {
            for (Field f : c.getDeclaredFields()) {
                if (n++ >= 20) break;
                s.append(f.getName()).append(':').append(f.getType().getSimpleName());
                try { f.setAccessible(true); Object v = f.get(o); s.append(v == null ? "=null" : "=" + v.getClass().getSimpleName()); } catch (Throwable t) { s.append("=?"); }
                s.append(' ');
            }
            c = c.getSuperclass();
        }
        return s.append('}').toString();
    }

    /**
     * Always updates LAST_MISS, but logs only when the key is new; keys built from exception class
     * names therefore log once per exception type.
     */
    private static void miss(String key, String detail) {
        LAST_MISS = key + ":" + detail;
        // Set.add returns false for a known key, which suppresses the repeat log.
        if (MISSES.add(key)) LOGGER.info("[sleep_well] collider miss {}: {}", key, detail);
    }

    /**
     * Cut to 110 characters plus an ellipsis.
     */
    public static String lastMiss() { String s = LAST_MISS; return s.length() > 110 ? s.substring(0, 110) + "…" : s; }

    /** 诊断：GeckoLibCache 的模型缓存里是否有这个 key。 */
    private static String geoCache(Object loc) {
        // Any reflective failure returns a "cache error" string instead of throwing; a cache that
        // is not a Map returns "no cache".
        try {
            Class<?> cacheCls = Class.forName("com.github.tartaricacid.touhoulittlemaid.geckolib3.resource.GeckoLibCache");
            Object inst = cacheCls.getMethod("getInstance").invoke(null);
            Object map = cacheCls.getMethod("getGeoModels").invoke(inst);
            if (!(map instanceof Map<?, ?> m)) return "no cache";
            return "size=" + m.size() + " has=" + (loc != null && m.containsKey(loc)) + " key=" + loc;
        } catch (Throwable t) { return "cache error " + t; }
    }

}
