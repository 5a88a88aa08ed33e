/*
 * Simulates a quilt over a maid in bed as a 23×31 grid of Verlet particles joined by distance
 * constraints. The grid falls onto the bed and onto collision boxes captured from her model, then
 * the result is frozen and drawn every frame. render drives the whole path: it builds a bed frame
 * from the head and foot blocks, then reuses a frozen shape or a disk-cached one when the model
 * and style key match. Otherwise it waits for a stable pose and spreads an 800-step solve over ten
 * frames. Frozen shapes are kept as along/across/height offsets from the bed centre, so they can
 * be placed on any bed. beginFrame must run once per frame to reset the shared one-solve quota.
 */
package com.ixdatix.client.quilt;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.ixdatix.client.quilt.collider.ColliderSet;
import com.ixdatix.client.quilt.collider.MaidColliderCapture;
import com.ixdatix.client.quilt.collider.QuiltBox;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * 被子：网格 PBD 布料，以女仆模型采集到的碰撞盒做碰撞，解算完成后冻结。
 *
 * <p>冻结后的网格保存为"本地坐标"——along/across/height，相对床的锚点与方向。
 * 落到床上时只给它一个世界位置（锚点+方向），其余全相对锚点算。
 */
public final class PhysicalQuilt {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** 网格列数与行数 */
    private static final int COLS = 23;
    /**
     * COLS*ROWS gives 713 particles, indexed row-major as i = row*COLS + col; row 0 lies at the
     * head end, because reset maps v = 0 to the head-side offset.
     */
    private static final int ROWS = 31;
    /**
     * Each step splits this time into SUBSTEPS equal substeps, so gravity adds GRAVITY*(DT/4)^2,
     * about -1.7e-4, to y per substep before damping.
     */
    private static final float DT = 0.016666668f;
    private static final int SUBSTEPS = 4;
    /**
     * Constraint passes per substep outside the warm-up solve; each pass projects every
     * constraint, then runs collide.
     */
    private static final int ITERATIONS = 6;
    /** 暖机时用较少迭代，重点放在收敛整体形状 */
    private static final int WARMUP_ITERATIONS = 3;
    private static final float GRAVITY = -9.8f;
    /**
     * Scales the implicit Verlet velocity every substep; DAMPING_CALM replaces it once CALM is
     * set, but never while settling.
     */
    private static final float DAMPING = 0.985f;
    private static final float DAMPING_CALM = 0.86f;
    /**
     * Shared by all cloths and rewritten after every non-settling step, so the value read reflects
     * whichever cloth stepped last.
     */
    private static boolean CALM = false;
    /** 被子在床面之上的最小厚度 */
    private static final float THICKNESS = 0.012f;
    /**
     * Upper bound on one particle's displacement in a single substep; larger Verlet moves are
     * scaled back to this length.
     */
    private static final float MAX_STEP = 0.05f;
    /**
     * Cell edge for the spatial hash that buildGrid fills and key() indexes.
     */
    private static final float CELL = 0.5f;
    /** 高度场的格子边长 */
    private static final float HF_CELL = 0.08f;
    /** 接触身体或床面时水平速度保留的比例 */
    private static final float FRICTION = 0.18f;
    /** 被子和身体之间间隙的下限 */
    private static final float MIN_PADDING = 0.008f;
    /**
     * Threshold on the mean per-particle displacement per substep; below it CALM becomes true.
     */
    private static final float CALM_SPEED = 0.0016f;
    /** 离线解算的总步数 */
    private static final int WARMUP = 800;
    /** 解算拆成的分段数与每段步数，一帧只跑一段 */
    private static final int SETTLE_CHUNKS = 10;
    /**
     * SETTLE_CHUNKS × SETTLE_CHUNK = 10 × 80 = 800 = WARMUP, so the solve finishes on exactly the
     * tenth chunk.
     */
    private static final int SETTLE_CHUNK = 80;
    /**
     * 姿态"已经稳了"的判定：连续几帧采集盒子的质心位移、盒数和高度范围都几乎不变。
     */
    private static final int STABLE_FRAMES = 2;
    /**
     * Largest shift of the box centroid, in blocks, between two captures that still counts as a
     * calm frame.
     */
    private static final float STABLE_MOVE = 0.03f;
    private static final int STABLE_BOXES = 2;
    /**
     * Also the tolerance for the after-solve check that the quilt's highest point is not below the
     * body's top.
     */
    private static final float STABLE_RANGE = 0.02f;

    /** 等待姿态稳定的最多帧数，超过就按当前姿态解算 */
    private static final int STABLE_GIVE_UP = 60;
    /** 动态重算的检查间隔（tick） */
    private static final int RECHECK_TICKS = 100;

    /** 被子默认半宽 */
    private static final float HALF_WIDTH = 0.96f;
    /** 被子沿床方向从锚点往枕端、脚端的默认延伸 */
    private static final float HEAD_INSET = 0.35f;
    /**
     * Along the bed axis the quilt spans -HEAD_INSET..FOOT_REACH from the bed centre, 1.43 blocks
     * by default; reset can push the foot side further.
     */
    private static final float FOOT_REACH = 1.08f;
    /** 跨度随身体实测放大的上限 */
    private static final float MAX_HALF_WIDTH = 1.4f;
    private static final float MAX_FOOT_REACH = 1.75f;

    /**
     * One cloth per maid UUID; entries are removed only by clear(), so a cloth keeps its frozen
     * shape across frames and beds.
     */
    private static final java.util.Map<java.util.UUID, Cloth> CLOTHS = new java.util.HashMap<>();
    /**
     * Counts non-settling steps; read only by the periodic log line.
     */
    private static int FRAMES = 0;
    /**
     * Countdown of render calls between diagnostic log lines, reset to 300 after each one.
     */
    private static int TICK_LOGS = 300;
    /**
     * Shared budget for skip and warning logs; it is decremented on each test and never refilled,
     * so at most five such lines are ever printed.
     */
    private static int SKIP_LOGS = 5;
    /** 一帧只允许一床解算；没成型的顺延到下一帧 */
    private static boolean SOLVED_THIS_FRAME = false;

    /**
     * 动态重算：解算后定期取本床盒子的指纹；变化就松弛重算。
     * 默认关，需要时用 -Dixdatix.quiltDynamic=true 打开。
     */
    private static final boolean DYNAMIC = "true".equalsIgnoreCase(System.getProperty("ixdatix.quiltDynamic"));
    /** 指纹变化超过这个值才重算，避免浮动抖动 */
    private static final float FINGERPRINT_EPS = 0.02f;
    /** 重算时松弛的步数 */
    private static final int RELAX_STEPS = 60;

    private PhysicalQuilt() {
    }

    /** 女仆模型 id，取不到时为 unknown */
    private static String modelKey(com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid maid) {
        // A null id maps to "unknown", so every maid whose id can't be read shares the same
        // cache-key prefix.
        Object id = com.ixdatix.client.quilt.collider.Reflect.call(maid, "getModelId");
        return id == null ? "unknown" : id.toString();
    }

    /** 一帧入口：渲染前调用一次，重置本帧解算配额 */
    public static void beginFrame() {
        // render sets this when it starts a new solve; later quilts that are still unsolved return
        // early until the next beginFrame.
        SOLVED_THIS_FRAME = false;
    }

    /** 碰撞集的轻量指纹：包围盒三边长之和 */
    private static float fingerprint(ColliderSet set) {
        // bounds holds min x,y,z then max x,y,z. Extents of 0.6, 1.4 and 0.5 give 2.5. Translation
        // leaves the value unchanged, so only a change in the body's size triggers a dynamic
        // recheck.
        float[] b = set.bounds;
        return (b[3] - b[0]) + (b[4] - b[1]) + (b[5] - b[2]);
    }


    private static String shortId(com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid e) {
        // The first eight characters of the UUID string, enough to tell maids apart in log lines.
        String s = e.m_20148_().toString();
        return s.substring(0, 8);
    }

    private static String fmt(double d) {
        // Locale.ROOT keeps '.' as the decimal separator in logs whatever the system locale is.
        return String.format(java.util.Locale.ROOT, "%.2f", d);
    }

    private static String fmt(net.minecraft.world.phys.Vec3 v) {
        return String.format(java.util.Locale.ROOT, "%.2f,%.2f,%.2f", v.f_82479_, v.f_82480_, v.f_82481_);
    }

    private static String fmt(float f) {
        return String.format(java.util.Locale.ROOT, "%.2f", f);
    }

    /** 清空所有缓存的被子 */
    public static void clear() {
        // Drops every cloth, frozen shapes included; each maid's next render starts again from the
        // disk cache or a fresh solve.
        CLOTHS.clear();
    }

    public static void render(PoseStack pose,
                              MultiBufferSource.BufferSource buffers, QuiltRenderer.Bed bed, EntityMaid maid) {
        // Block positions shifted by half a block to the centres of the head and foot blocks.
        var head = Vec3.m_82528_(bed.head()).m_82520_(0.5, 0.0, 0.5);
        var foot = Vec3.m_82528_(bed.foot()).m_82520_(0.5, 0.0, 0.5);
        // 沿床方向（头→脚）与横向：整床共用的局部坐标系
        var along = new Vec3(foot.f_82479_ - head.f_82479_, 0.0, foot.f_82481_ - head.f_82481_).m_82541_();
        // across is along turned a quarter turn in the horizontal plane. Head (0,y,0) and foot
        // (0,y,1) give along (0,0,1) and across (-1,0,0).
        var across = new Vec3(-along.f_82481_, 0.0, along.f_82479_);
        double bedTop = bedTop(bed);
        // The anchor lies midway between the two block centres at bed-top height and is the origin
        // of every local coordinate.
        var center = new Vec3((head.f_82479_ + foot.f_82479_) * 0.5, bedTop, (head.f_82481_ + foot.f_82481_) * 0.5);
        // 模型+花样决定缓存键；换色不重算
        QuiltStyle style = com.ixdatix.client.ClientQuiltStyles.styleFor(maid);
        // The style's clothKey is part of the key but the dye colour is not, because colour only
        // tints vertices in draw.
        String modelKey = modelKey(maid) + "|" + style.clothKey();
        // The cloth is created lazily; style and border are refreshed on every call, so draw
        // always uses the current ones.
        Cloth cloth = CLOTHS.computeIfAbsent(maid.m_20148_(), k -> new Cloth());
        cloth.style = style;
        cloth.border = com.ixdatix.client.ClientQuiltStyles.borderOf(maid);
        // 同模型且已成型：跳过采集与解算，只按床位摆放
        if (cloth.initialised && modelKey.equals(cloth.modelKey) && cloth.hasLocalFrame()) {
            // Fast path: a frozen shape with local coordinates for the same key needs no collider
            // capture, only placement. A null bedKey or a different head block counts as a move.
            boolean moved = cloth.bedKey == null || !cloth.bedKey.equals(bed.head());
            cloth.anchor = center;
            cloth.along = along;
            cloth.across = across;
            cloth.bedTop = bedTop;
            cloth.bedHead = new Vec3(head.f_82479_, bedTop, head.f_82481_);
            cloth.bedFoot = new Vec3(foot.f_82479_, bedTop, foot.f_82481_);
            // retarget rewrites every particle from the stored local coordinates, so the shape
            // follows the bed without a new solve.
            if (moved) {
                // 床移动了才重摆
                cloth.retarget(center, along, across, bedTop);
                cloth.bedKey = bed.head();
                LOGGER.info("[被子] 复用上次解算 maid={} model={} 床={}（跳过解算）",
                        shortId(maid), modelKey, bed.head());
            }
            cloth.draw(pose, buffers, bed.color());
            return;
        }
        ColliderSet set = MaidColliderCapture.get(maid);
        // Without collider boxes nothing can be solved, so nothing is drawn here, not even a
        // frozen cloth that missed the fast path.
        if (set == null || set.boxes.isEmpty()) {
            if (SKIP_LOGS-- > 0) {
                LOGGER.warn("[被子] 布料跳过 maid={} set={} boxes={}", shortId(maid),
                        set == null ? "null" : "ok", set == null ? -1 : set.boxes.size());
            }
            return;
        }
        // 碰撞集落后超过 1 帧就不用；已成型的照画
        if (MaidColliderCapture.frameCounter() - set.captureFrame > 1) {
            // A set captured more than one frame ago may show another pose. Frozen cloths still
            // draw, while unfrozen ones wait for a fresh capture.
            Cloth old = CLOTHS.get(maid.m_20148_());
            if (old != null && old.initialised) {
                old.draw(pose, buffers, bed.color());
            } else if (SKIP_LOGS-- > 0) {
                LOGGER.info("[被子] 碰撞集不是本帧的 maid={} setFrame={} now={}（等本帧采集）",
                        shortId(maid), set.captureFrame, MaidColliderCapture.frameCounter());
            }
            return;
        }
        // Only a warning; the solve still goes ahead with whatever boxes are present.
        if (set.boxes.size() < 100 && SKIP_LOGS-- > 0) {
            LOGGER.warn("[被子] 碰撞盒偏少 maid={} boxes={}（采集可能漏骨骼，被子会穿透）",
                    shortId(maid), set.boxes.size());
        }
        // refreshBoxes uses this matrix to put box corners into world space. It is the capture's
        // own matrix when present, otherwise the inverse of the current pose matrix.
        Matrix4f viewToWorld = set.viewToWorld != null
                ? new Matrix4f(set.viewToWorld)
                : new Matrix4f(pose.m_85850_().m_252922_()).invert();

        // 换了模型：作废重算
        if (cloth.initialised && !modelKey.equals(cloth.modelKey)) {
            // Reaching here with initialised set means the fast path failed; a key change discards
            // the frozen shape so a new one is loaded or solved.
            LOGGER.info("[被子] 布料失效重算 maid={} 原因=模型变化 {} -> {} {}",
                    shortId(maid), cloth.modelKey, modelKey, bedInfo(maid, bed));
            cloth.initialised = false;
        }
        // 床位置变化：作废重算
        if (cloth.initialised && cloth.bedKey != null && !cloth.bedKey.equals(bed.head())) {
            // A frozen cloth that reaches here has no local coordinates to re-place, so a bed
            // change forces a new solve.
            LOGGER.info("[被子] 布料失效重算 maid={} 原因=床位置变化 旧床={} {}",
                    shortId(maid), cloth.bedKey, bedInfo(maid, bed));
            cloth.initialised = false;
        }
        cloth.modelKey = modelKey;
        cloth.bedKey = bed.head();
        // 每帧都更新世界变换
        cloth.anchor = center;
        // The bed frame is written before adoption or solving because reset, adopt, retarget and
        // captureLocalFrame all read it.
        cloth.along = along;
        cloth.across = across;
        cloth.bedTop = bedTop;
        cloth.bedHead = new Vec3(head.f_82479_, bedTop, head.f_82481_);
        cloth.bedFoot = new Vec3(foot.f_82479_, bedTop, foot.f_82481_);
        // 先试磁盘缓存
        if (!cloth.initialised && cloth.adopt(QuiltCache.load(modelKey, set, COLS, ROWS))) {
            cloth.fingerprint = fingerprint(set);
            cloth.frozenAt = maid.f_19797_;
            LOGGER.info("[被子] 磁盘缓存命中 maid={} model={}（跳过解算）{}",
                    shortId(maid), modelKey, bedInfo(maid, bed));
        }
        // 一帧只解算一床，其余顺延到下一帧
        if (!cloth.initialised && SOLVED_THIS_FRAME) {
            // Once a solve has started this frame, every other unsolved cloth returns without
            // drawing, including one part-way through its own chunks.
            return;
        }
        if (!cloth.initialised) {
            // Boxes are refreshed every waiting frame, so the stability test compares consecutive
            // captures.
            cloth.refreshBoxes(set, viewToWorld);
            // 采集闸门：姿态稳定才进解算，等太久就按当前姿态解算
            Vec3 c = cloth.boxCentroid();
            int boxCount = set.boxes.size();
            float maxY = cloth.boxMaxY(), minY = cloth.boxMinY();
            // With no earlier capture the move is infinite, so the first frame is never calm.
            float move = cloth.haveLast ? (float) c.m_82554_(cloth.lastCentre) : Float.MAX_VALUE;
            boolean calmFrame = cloth.haveLast
                    && move < STABLE_MOVE
                    && Math.abs(boxCount - cloth.lastBoxes) <= STABLE_BOXES
                    && Math.abs(maxY - cloth.lastMaxY) < STABLE_RANGE
                    && Math.abs(minY - cloth.lastMinY) < STABLE_RANGE;
            cloth.haveLast = true;
            cloth.lastCentre = c;
            cloth.lastBoxes = boxCount;
            cloth.lastMaxY = maxY;
            cloth.lastMinY = minY;
            // Any frame that isn't calm resets the streak; two calm frames in a row open the gate.
            cloth.stableFrames = calmFrame ? (cloth.stableFrames + 1) : 0;
            // waitFrames only rises while the gate is closed. With stableFrames 1 and waitFrames
            // 59, the increment gives 60, which is not below 60, so the solve starts with the
            // current pose.
            if (cloth.stableFrames < STABLE_FRAMES && ++cloth.waitFrames < STABLE_GIVE_UP) {
                return;
            }
            if (cloth.stableFrames < STABLE_FRAMES) {
                LOGGER.warn("[被子] 采集姿态始终未稳定 maid={} 帧间位移={} 盒数={} 高度范围={}..{}，仍然按当前姿态解算",
                        shortId(maid), fmt(move), boxCount, fmt(minY), fmt(maxY));
            }
            // 分段解算中断过久就放弃，从头再来；姿态不稳时先重新等稳定
            if (cloth.abandoned(maid.f_19797_) && cloth.stableFrames < STABLE_FRAMES) {
                return;
            }
            // abandoned may first clear settling when the last chunk ran over 40 ticks ago. A
            // cloth not settling then claims the frame's quota, is laid out again above bed and
            // body, and gets a full step budget.
            if (!cloth.settling) {
                SOLVED_THIS_FRAME = true;
                cloth.reset();
                LOGGER.info("[被子] 布料新建 maid={} model={} grid={}x{} anchor={} bedTop={} "
                        + "boxes={} {}", shortId(maid), modelKey, COLS, ROWS, fmt(cloth.anchor),
                        fmt(cloth.bedTop), set.boxes.size(), bedInfo(maid, bed));
                cloth.beginSettle(set, viewToWorld);
            }
            // Runs one 80-step chunk per frame; the unfinished cloth is not drawn until the last
            // chunk returns true.
            if (!cloth.settleChunk(set, viewToWorld)) {
                return;
            }
            // Freezing records the tick and fingerprint for dynamic rechecks, then writes the
            // local coordinates to the disk cache under this key.
            cloth.initialised = true;
            // A later solve (model change, NaN reset) waits for a stable pose afresh, as an
            // abandoned one does.
            cloth.waitFrames = 0;
            cloth.frozenAt = maid.f_19797_;
            cloth.fingerprint = fingerprint(set);
            cloth.storeToDisk(modelKey, set);
            LOGGER.info("[被子] 布料解算完成并冻结 maid={} steps={} 分段={} 总耗时={}ms yRange={}..{} 沿床覆盖={} 逐行={}",
                    shortId(maid), WARMUP, SETTLE_CHUNKS,
                    String.format(java.util.Locale.ROOT, "%.1f", (float) cloth.settleMillis()),
                    fmt(cloth.minY()), fmt(cloth.maxY()), cloth.alongSpan(),
                    cloth.rowHeights());
            float yMax = cloth.maxY();
            float bodyY = cloth.boxMaxY();
            // Diagnostic only: a quilt top more than STABLE_RANGE below the body top is logged,
            // not corrected.
            if (yMax < bodyY - STABLE_RANGE) {
                LOGGER.warn("[被子] 校验失败 maid={} 被子最高={} 低于身体顶面={}，她会穿出被子（高度图或采样偏低）",
                        shortId(maid), fmt(yMax), fmt(bodyY));
            }
        } else if (DYNAMIC && maid.f_19797_ - cloth.frozenAt >= RECHECK_TICKS) {
            cloth.frozenAt = maid.f_19797_;
            float fp = fingerprint(set);
            // Differences up to FINGERPRINT_EPS are ignored: 2.50 vs 2.51 is skipped, while 2.50
            // vs 2.55 runs 60 relax steps.
            if (Math.abs(fp - cloth.fingerprint) > FINGERPRINT_EPS) {
                float moved = cloth.relax(set, viewToWorld, RELAX_STEPS);
                LOGGER.info("[被子] 动态重算 maid={} 位移={}格 指纹={} -> {}",
                        shortId(maid), fmt(moved), fmt(cloth.fingerprint), fmt(fp));
                cloth.fingerprint = fp;
            }
        }
        cloth.draw(pose, buffers, bed.color());
        // Because the countdown is static, this fires once every 300 render calls across all
        // maids, not per maid.
        if (--TICK_LOGS <= 0) {
            TICK_LOGS = 300;
            float yMin = cloth.minY();
            float yMax = cloth.maxY();
            // Distance of the quilt centroid from 0.15 above the bed top; over 1.5 blocks it is
            // reported as floating.
            float drift = (float) Math.abs(cloth.centroid().f_82480_ - (cloth.bedTop + 0.15));
            LOGGER.info("[被子] 布料 frame={} p={} boxes={} yRange={}..{} 床面={} 质心高度差={} 悬浮={} 沿床覆盖={} 静止={}",
                    FRAMES, cloth.count, set.boxes.size(), fmt(yMin), fmt(yMax), fmt(cloth.bedTop), fmt(drift),
                    drift > 1.5f ? "是" : "否", cloth.alongSpan(), CALM ? "是" : "否");
            if (drift > 1.5f) {
                LOGGER.warn("[被子] 布料整体离床 {} 格（床面 {}，质心 {}）：坐标换算或碰撞盒方向有问题",
                        fmt(drift), fmt(cloth.bedTop), fmt(cloth.centroid().f_82480_));
            }
            // NaN 检测：解算发散时重置这床
            if (Float.isNaN(yMin) || Float.isNaN(yMax)) {
                // Clearing initialised sends the next call back through the disk cache and the
                // stability gate instead of drawing the diverged shape again.
                LOGGER.error("[被子] 布料出现 NaN，重置 maid={}", shortId(maid));
                cloth.initialised = false;
            }
        }
    }

    /** 日志用：女仆位置与床的相对关系 */
    private static String bedInfo(EntityMaid maid, QuiltRenderer.Bed bed) {
        BlockPos head = bed.head();
        BlockPos foot = bed.foot();
        // Bed centre from block coordinates plus 0.5, matching the anchor in render; the distance
        // is horizontal only.
        double centreX = (head.m_123341_() + foot.m_123341_()) * 0.5 + 0.5;
        double centreZ = (head.m_123343_() + foot.m_123343_()) * 0.5 + 0.5;
        double dx = maid.m_20185_() - centreX, dz = maid.m_20189_() - centreZ;
        return String.format(Locale.ROOT, "她=%.2f,%.2f,%.2f 所在格=%s 床头=%s 床尾=%s 到床中心=%.2f",
                maid.m_20185_(), maid.m_20186_(), maid.m_20189_(), maid.m_20183_(), head, foot,
                Math.sqrt(dx * dx + dz * dz));
    }

    /** 床面高度：取床头、床尾碰撞形状顶面的较低者，取不到或不合理时按 0.5125 */
    private static double bedTop(QuiltRenderer.Bed bed) {
        // With no client level there is no collision shape to read, so the fallback height above
        // the head block is used.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return bed.head().m_123342_() + 0.5125;
        }
        BlockState headState = level.m_8055_(bed.head());
        BlockState footState = level.m_8055_(bed.foot());
        double headTop = headState.m_60808_(level, bed.head()).m_83297_(Direction.Axis.Y);
        double footTop = footState.m_60808_(level, bed.foot()).m_83297_(Direction.Axis.Y);
        // The lower of the two collision tops gives one height for the whole bed; zero or less, or
        // above 0.6, falls back to 0.5125.
        double local = Math.min(headTop, footTop);
        if (local <= 0.0 || local > 0.6) {
            local = 0.5125;
        }
        return bed.head().m_123342_() + local;
    }

    /**
     * 一块被子：质点、约束与碰撞数据。
     */
    private static final class Cloth {
        /**
         * The implicit Verlet velocity is the difference between now and prev, so setting both to
         * the same point stops a particle.
         */
        private final org.joml.Vector3f[] now = new org.joml.Vector3f[COLS * ROWS];
        private final org.joml.Vector3f[] prev = new org.joml.Vector3f[COLS * ROWS];
        /**
         * Parallel lists: for the same index c, constraints holds the two particle indices and
         * rests holds {rest length, stiffness}.
         */
        private final java.util.List<int[]> constraints = new java.util.ArrayList<>();
        private final java.util.List<float[]> rests = new java.util.ArrayList<>();
        private final int count = COLS * ROWS;
        /**
         * Set when a solve finishes or a cached shape is adopted; cleared on a key or bed change,
         * on NaN, or when a solve is abandoned.
         */
        private boolean initialised;
        /** 姿态已经稳住的连续帧数 */
        private int stableFrames;
        /** 是否已有上次采集的姿态 */
        private boolean haveLast;
        /** 上次采集的盒子质心、盒数和高度范围，用来判断姿态是否稳定 */
        private Vec3 lastCentre;
        private int lastBoxes;
        private float lastMinY;
        private float lastMaxY;
        /**
         * Frames spent waiting for a stable pose, counted toward STABLE_GIVE_UP; cleared when a
         * solve freezes or is abandoned.
         */
        private int waitFrames;
        /** 缓存键：模型 id + 花样 */
        private String modelKey = "";
        /** 以哪张床为基准解算的 */
        private BlockPos bedKey;
        /** 被子花样 */
        private QuiltStyle style = QuiltStyle.THICK_GINGHAM;
        private String border = "";
        /** 冻结时的 tick 与碰撞集指纹，供动态重算比较 */
        private int frozenAt;
        private float fingerprint;
        /**
         * With a border texture the whole quilt maps onto the texture once; without one, the
         * style's repeat counts apply.
         */
        private float tileU() { return border.isEmpty() ? style.tileU() : 1.0f; }
        private float tileV() { return border.isEmpty() ? style.tileV() : 1.0f; }
        /**
         * The gap kept above the body, never smaller than MIN_PADDING whatever the style asks for.
         */
        private float padding() { return Math.max(MIN_PADDING, style.padding()); }

        /**
         * The bed frame is written by render before any use and stays zero vectors until then.
         */
        private Vec3 anchor = Vec3.f_82478_;
        private Vec3 along = Vec3.f_82478_;
        private Vec3 across = Vec3.f_82478_;
        private double bedTop;
        private Vec3 bedHead = Vec3.f_82478_;
        private Vec3 bedFoot = Vec3.f_82478_;
        /** 碰撞盒在世界坐标下的 AABB */
        private float[] boxMin = new float[0];
        /**
         * Flattened world AABBs with three floats per box; length/3 is the box count used
         * throughout the class.
         */
        private float[] boxMax = new float[0];
        /** 高度场：每格记录覆盖它的盒子的最高顶面 */
        private float[] height;
        /**
         * Height field size in cells and its world-space origin in x and z.
         */
        private int hfNx, hfNz;
        private float hfX0, hfZ0;
        /** 碰撞盒在世界坐标下的 OBB：中心、归一化轴、半边长 */
        private float[] obbCentre = new float[0];
        private float[] obbAxes = new float[0];
        private float[] obbHalf = new float[0];
        // 空间哈希格：格键到落在其中的盒子编号
        private final java.util.HashMap<Long, int[]> grid = new java.util.HashMap<>();

        private void reset() {
            // Default half width, widened by a third for wide styles: 0.96 becomes 1.28.
            float halfWidthX = HALF_WIDTH * (style.wideAcross ? 1.3333334f : 1.0f);
            float footReachZ = FOOT_REACH;
            float headInsetZ = HEAD_INSET;
            int boxCount = boxMin.length / 3;
            // 按身体实测把覆盖跨度撑到盒子范围
            if (boxCount > 0) {
                float maxAX = 0, minAlong = -HEAD_INSET, maxAlong = FOOT_REACH;
                // Every corner of each box AABB is projected onto the bed axes. Bits 1 and 2 of
                // the corner index pick min or max x and z, so each xz corner is visited twice.
                for (int i = 0; i < boxCount; i++) {
                    int o = i * 3;
                    for (int corner = 0; corner < 8; corner++) {
                        float cx = ((corner & 1) == 0) ? boxMin[o] : boxMax[o];
                        float cz = ((corner & 2) == 0) ? boxMin[o + 2] : boxMax[o + 2];
                        double dx = cx - anchor.f_82479_, dz = cz - anchor.f_82481_;
                        double au = dx * along.f_82479_ + dz * along.f_82481_;
                        double ac = dx * across.f_82479_ + dz * across.f_82481_;
                        maxAX = (float) Math.max(maxAX, Math.abs(ac));
                        minAlong = (float) Math.min(minAlong, au);
                        maxAlong = (float) Math.max(maxAlong, au);
                    }
                }
                // 留一点余量，并限制上限
                halfWidthX = Math.min(MAX_HALF_WIDTH, Math.max(halfWidthX, maxAX + 0.1f));
                // Spans widen to cover the body plus a margin, then are capped. A body reaching
                // 1.0 across gives a half width of max(0.96, 1.10) = 1.10, and 1.5 across hits the
                // 1.4 cap. Reaching 1.4 along the bed gives a foot reach of max(1.08, 1.52) =
                // 1.52, capped at 1.75.
                footReachZ = Math.min(MAX_FOOT_REACH, Math.max(footReachZ, maxAlong + 0.12f));
                headInsetZ = Math.max(0, Math.min(headInsetZ, -minAlong + 0.1f));
            }
            LOGGER.info("[被子] 覆盖范围 半宽={} 枕端={} 脚端={}（盒数={}）",
                    fmt(halfWidthX), fmt(headInsetZ), fmt(footReachZ), boxCount);
            // 从床面和身体顶面之上开始下落
            double bedY = Math.max(bedTop + 0.14, boxMaxY() + 0.12);
            // The flat sheet starts 0.14 above the bed or 0.12 above the highest box, whichever is
            // higher, so it begins clear of the body.
            for (int row = 0; row < ROWS; row++) {
                for (int col = 0; col < COLS; col++) {
                    // u and v run from 0 to 1 over columns and rows; col 11 gives u 0.5 and a = 0,
                    // the centre line.
                    float u = col / (float) (COLS - 1), v = row / (float) (ROWS - 1);
                    // across: -halfWidthX..+halfWidthX
                    double a = (u - 0.5) * 2.0 * halfWidthX;
                    // along: -headInsetZ..footReachZ
                    double w = -headInsetZ + (headInsetZ + footReachZ) * v;
                    var p = new Vec3(anchor.f_82479_ + across.f_82479_ * a + along.f_82479_ * w, bedY,
                            anchor.f_82481_ + across.f_82481_ * a + along.f_82481_ * w);
                    int i = row * COLS + col;
                    // prev is set to the same point, so the first step has zero velocity and the
                    // sheet simply drops.
                    now[i] = new org.joml.Vector3f((float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_);
                    // prev=now：初速度为零
                    prev[i] = new org.joml.Vector3f((float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_);
                }
            }
            // Rest lengths are measured from the flat sheet just built, so every constraint starts
            // satisfied and only bends under gravity and collision.
            constraints.clear();
            rests.clear();
            for (int row = 0; row < ROWS; row++) {
                for (int col = 0; col < COLS; col++) {
                    int i = row * COLS + col;
                    // Full-stiffness structural edges, two shear diagonals per cell at 0.6, and
                    // two-apart bend links scaled by the style. For 23×31 that is 682 + 690 + 1320
                    // + 651 + 667 = 4010 constraints.
                    if (col + 1 < COLS) {
                        add(i, i + 1, 1.0f);
                    }
                    if (row + 1 < ROWS) {
                        add(i, i + COLS, 1.0f);
                    }
                    if (col + 1 < COLS && row + 1 < ROWS) {
                        add(i, i + COLS + 1, 0.6f);
                        add(i + 1, i + COLS, 0.6f);
                    }
                    // 弯曲约束：隔一格的弱约束
                    if (col + 2 < COLS) {
                        add(i, i + 2, 0.07f * style.bendScale());
                    }
                    if (row + 2 < ROWS) {
                        add(i, i + 2 * COLS, 0.05f * style.bendScale());
                    }
                }
            }
        }

        private void add(int i, int j, float k) {
            // The rest length is the current distance, so add is only meaningful after the
            // particle positions are set.
            float rest = now[i].distance(now[j]);
            constraints.add(new int[]{i, j});
            rests.add(new float[]{rest, k});
        }

        /** 从当前形状继续跑若干步，返回最大位移 */
        private float relax(ColliderSet set, Matrix4f viewToWorld, int steps) {
            // Snapshots positions, runs non-settling steps that re-read the boxes each step, then
            // returns the largest single-particle move in blocks.
            float[] before = new float[count * 3];
            for (int i = 0; i < count; i++) {
                before[i * 3] = now[i].x;
                before[i * 3 + 1] = now[i].y;
                before[i * 3 + 2] = now[i].z;
            }
            for (int s = 0; s < steps; s++) {
                step(set, viewToWorld, false);
            }
            float moved = 0;
            for (int i = 0; i < count; i++) {
                float dx = now[i].x - before[i * 3];
                float dy = now[i].y - before[i * 3 + 1];
                float dz = now[i].z - before[i * 3 + 2];
                moved = Math.max(moved, (float) Math.sqrt(dx * dx + dy * dy + dz * dz));
            }
            return moved;
        }

        // ---- 渐进求解：一帧只跑一段，跑完总步数再冻结 ----
        private int settleStepsLeft;
        private long settleStartNanos;

        private boolean settling;
        private int settleTick;
        /**
         * Starts the step budget and the timer; settleTick 0 makes the next abandoned call record
         * its tick as the first checkpoint.
         */
        private void beginSettle(ColliderSet set, Matrix4f viewToWorld) {
            this.settleStartNanos = System.nanoTime();
            this.settleStepsLeft = WARMUP;

            this.settling = true;
            this.settleTick = 0;
            // 用本次解算的同一帧盒子量质心
            refreshBoxes(set, viewToWorld);
            refreshBoxes(set, viewToWorld);
            // 布质心与盒质心相差过大说明盒子到世界的映射有误
            LOGGER.info("[被子] 碰撞校验 布质心={} 盒质心={} 间距={} 盒数={} 盒Y范围={}..{}",
                    fmt(centroid()), fmt(boxCentroid()), fmt(centroid().m_82554_(boxCentroid())),
                    boxMin.length / 3, fmt(boxMinY()), fmt(boxMaxY()));
        }

        /** 解算一段。返回 true 表示算完。 */
        private boolean settleChunk(ColliderSet set, Matrix4f viewToWorld) {
            // The last chunk takes whatever remains; with 800 steps and chunks of 80, every chunk
            // is full.
            int chunk = Math.min(SETTLE_CHUNK, settleStepsLeft);
            for (int i = 0; i < chunk; i++) {
                step(set, viewToWorld, true);
            }
            settleStepsLeft -= chunk;
            if (settleStepsLeft > 0) {
                return false;
            }
            // After the final chunk it logs a contact probe, then converts positions to local bed
            // coordinates for freezing and caching.
            settling = false;
            probeContact();
            captureLocalFrame();
            return true;
        }

        /** 分段解算中断超过 40 tick 就放弃，下次重新解算 */
        private boolean abandoned(int tick) {
            // Called once per solving frame; the first call, or one within 40 ticks of the last,
            // only records the tick.
            if (!settling) {
                return false;
            }
            if (settleTick == 0 || tick - settleTick <= 40) {
                settleTick = tick;
                return false;
            }
            // A gap over 40 ticks discards the partial solve; render then sees settling false and
            // starts again with reset, at once on a calm pose, else after a fresh wait.
            settling = false;
            settleStepsLeft = 0;
            initialised = false;
            waitFrames = 0;
            LOGGER.info("[被子] 解算中断 断点={}t 现在={}t，下次重新解算", settleTick, tick);
            return true;
        }

        /**
         * Wall-clock time since beginSettle, covering every chunk and the frames between them.
         */
        private long settleMillis() {
            return (System.nanoTime() - settleStartNanos) / 1_000_000L;
        }

        /**
         * 校验用：只记录日志，不做补救。
         */
        private void probeContact() {
            // Finds the particle horizontally nearest the box centroid and logs its height against
            // the height field there.
            Vec3 c = boxCentroid();
            float surface = surfaceAt((float) c.f_82479_, (float) c.f_82481_);
            int best = 0;
            float dist2 = Float.MAX_VALUE;
            for (int i = 0; i < count; i++) {
                float dx = now[i].x - (float) c.f_82479_, dz = now[i].z - (float) c.f_82481_;
                float d2 = dx * dx + dz * dz;
                if (d2 < dist2) {
                    dist2 = d2;
                    best = i;
                }
            }
            LOGGER.info("[被子] 贴面校验 她XZ={},{} 高度场={} 她盒顶={} 最近质点={} 质点Y={} 水平距={} 被子最高={}",
                    fmt(c.f_82479_), fmt(c.f_82481_), surface == Float.NEGATIVE_INFINITY ? "无表面" : fmt(surface),
                    fmt(boxMaxY()), best, fmt(now[best].y), fmt(Math.sqrt(dist2)), fmt(maxY()));
        }

        /** 解算完成后的本地坐标：沿床、横向、高出床面 */
        private float[] localAlong, localAcross, localHeight;

        private void captureLocalFrame() {
            if (localAlong == null) {
                localAlong = new float[count];
                localAcross = new float[count];
                localHeight = new float[count];
            }
            for (int i = 0; i < count; i++) {
                // A particle at anchor + 0.5·along + 0.2·across, 0.1 above the bed, stores (0.5,
                // 0.2, 0.1).
                double dx = now[i].x - anchor.f_82479_, dz = now[i].z - anchor.f_82481_;
                localAlong[i] = (float) (dx * along.f_82479_ + dz * along.f_82481_);
                localAcross[i] = (float) (dx * across.f_82479_ + dz * across.f_82481_);
                localHeight[i] = (float) (now[i].y - bedTop);
            }
        }

        private boolean hasLocalFrame() {
            return localAlong != null;
        }

        /**
         * Particles may not exist yet when a cached shape is adopted before any reset; this gives
         * retarget vectors to write into.
         */
        private void ensureVectors() {
            for (int i = 0; i < count; i++) {
                if (now[i] == null) {
                    now[i] = new org.joml.Vector3f();
                    prev[i] = new org.joml.Vector3f();
                }
            }
        }

        /** 采用缓存的本地坐标并摆到当前床上 */
        private boolean adopt(QuiltCache.Frame frame) {
            // Rejects a missing frame or one saved for a different grid size.
            if (frame == null || frame.along.length != count) {
                return false;
            }
            ensureVectors();
            // The cached arrays are assigned directly as the local coordinates.
            localAlong = frame.along;
            localAcross = frame.across;
            localHeight = frame.height;
            retarget(anchor, along, across, bedTop);
            initialised = true;
            return true;
        }

        /** 成型后存盘，同模型下次直接取 */
        private void storeToDisk(String modelKey, ColliderSet set) {
            if (localAlong != null) {
                QuiltCache.save(modelKey, set, COLS, ROWS, localAlong, localAcross, localHeight);
            }
        }

        /**
         * 把冻结的形状挪到新的基准：只改世界坐标，不动本地坐标。
         */
        private void retarget(Vec3 anchor, Vec3 along, Vec3 across, double bedTop) {
            // Nothing can be placed before a solve or adoption has produced local coordinates.
            if (localAlong == null) {
                return;
            }
            for (int i = 0; i < count; i++) {
                float a = localAlong[i], c = localAcross[i];
                // Inverse of captureLocalFrame: world = anchor + a·along + c·across, y = bedTop +
                // height. prev is set equal, so the placed shape carries no velocity.
                float x = (float) (anchor.f_82479_ + along.f_82479_ * a + across.f_82479_ * c);
                float z = (float) (anchor.f_82481_ + along.f_82481_ * a + across.f_82481_ * c);
                float y = (float) (bedTop + localHeight[i]);
                now[i].set(x, y, z);
                prev[i].set(x, y, z);
            }
        }

        /**
         * Shorthand for a non-settling step.
         */
        private void step(ColliderSet set, Matrix4f viewToWorld) {
            step(set, viewToWorld, false);
        }

        private void step(ColliderSet set, Matrix4f viewToWorld, boolean settling) {
            // While settling, the boxes read before the solve stay fixed; other steps re-read them
            // from the set every time.
            if (!settling) {
                // 暖机时盒子已在解算前刷新，不再逐步刷新
                refreshBoxes(set, viewToWorld);
            }
            float dt = DT / SUBSTEPS;
            // 暖机期不用静止阻尼
            float damp = (settling || !CALM) ? DAMPING : DAMPING_CALM;
            for (int sub = 0; sub < SUBSTEPS; sub++) {
                for (int i = 0; i < count; i++) {
                    var p = now[i];
                    var o = prev[i];
                    // Verlet integration: velocity is the last displacement scaled by damping, and
                    // prev takes the old position before the move.
                    float vx = (p.x - o.x) * damp;
                    float vy = (p.y - o.y) * damp;
                    float vz = (p.z - o.z) * damp;
                    o.set(p);
                    p.x += vx;
                    p.y += vy + GRAVITY * dt * dt;
                    p.z += vz;
                    // 速度限幅：单步位移不超过 MAX_STEP
                    float mx = p.x - o.x, my = p.y - o.y, mz = p.z - o.z;
                    float mag = (float) Math.sqrt(mx * mx + my * my + mz * mz);
                    // A move of 0.08 is scaled by 0.05/0.08 = 0.625 back to 0.05 along the same
                    // direction.
                    if (mag > MAX_STEP) {
                        float k = MAX_STEP / mag;
                        p.set(o.x + mx * k, o.y + my * k, o.z + mz * k);
                    }
                    // 防飞天：离床面太远或一步太大就放回床中心上方
                    if (Math.abs(p.y - (float) bedTop) > 4.0f || p.distanceSquared(o) > 4.0f) {
                        // A particle more than 4 blocks from the bed top, or moved over 2 blocks,
                        // is put 0.4 above the bed centre with zero velocity.
                        p.set((float) anchor.f_82479_, (float) (bedTop + 0.4), (float) anchor.f_82481_);
                        o.set(p);
                    }
                }
                // Warm-up uses 3 passes and later steps use 6; each pass projects every constraint
                // in list order and then runs collide.
                int iters = settling ? WARMUP_ITERATIONS : ITERATIONS;
                for (int iter = 0; iter < iters; iter++) {
                    for (int c = 0; c < constraints.size(); c++) {
                        int[] pair = constraints.get(c);
                        var rest = rests.get(c);
                        project(pair[0], pair[1], rest[0], rest[1]);
                    }
                    collide();
                }
            }
            if (!settling) {
                FRAMES++;
                float speed = 0;
                for (int i = 0; i < count; i++) {
                    speed += now[i].distance(prev[i]);
                }
                // Mean displacement per particle per substep. A total of 3.0 over 713 particles
                // and 4 substeps is about 0.00105, below 0.0016, so CALM turns on.
                CALM = (speed / count / SUBSTEPS) < CALM_SPEED;
            }
        }

        private void project(int ia, int ib, float rest, float stiffness) {
            var a = now[ia];
            var b = now[ib];
            float dx = b.x - a.x, dy = b.y - a.y, dz = b.z - a.z;
            float dist = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Coincident particles give no direction, and skipping them avoids a division by zero.
            if (dist < 1.0e-5f) {
                return;
            }
            // Each end moves half the scaled error. With rest 0.10, dist 0.12 and stiffness 1,
            // diff is 0.0833, so each point moves 0.01 and the gap returns to 0.10; stiffness 0.6
            // closes 60% of it.
            float diff = (dist - rest) / dist * 0.5f * stiffness;
            a.x += dx * diff;
            a.y += dy * diff;
            a.z += dz * diff;
            b.x -= dx * diff;
            b.y -= dy * diff;
            b.z -= dz * diff;
        }

        private void collide() {
            for (int i = 0; i < count; i++) {
                var p = now[i];
                // 先垫床面，再由高度场把点抬到身体之上
                float surface = surfaceAt(p.x, p.z);
                // Only the bed plane and the height field are used here. A particle inside the bed
                // footprint is raised to bedTop + THICKNESS, and anywhere the height field covers,
                // to the body surface plus padding.
                float floor = surface + padding();
                boolean onBody = surface > Float.NEGATIVE_INFINITY;
                if (p.y < bedTop + THICKNESS && insideBed(p)) {
                    p.y = (float) (bedTop + THICKNESS);
                }
                if (onBody && p.y < floor) {
                    p.y = floor;
                }
                // 接触身体或床面时削减水平速度（摩擦）
                if (onBody || (p.y <= bedTop + THICKNESS && insideBed(p))) {
                    // Friction keeps FRICTION of the horizontal velocity by pulling prev toward
                    // now, so a prev.x 0.01 behind ends 0.0018 behind.
                    var o = prev[i];
                    o.x = p.x + (o.x - p.x) * FRICTION;
                    o.z = p.z + (o.z - p.z) * FRICTION;
                }
            }
        }

        /** 嵌在盒内的点：从上方落入的沿盒子上轴推出，否则沿穿透最浅的轴推出 */
        private void collideWith(org.joml.Vector3f p, int[] boxIds, org.joml.Vector3f o) {
            // Each listed box is tested as an OBB with padding added to every half extent; a point
            // outside on any axis skips that box.
            for (int b : boxIds) {
                int oc = b * 3, oa = b * 9;
                float dx = p.x - obbCentre[oc], dy = p.y - obbCentre[oc + 1], dz = p.z - obbCentre[oc + 2];
                float depth = Float.MAX_VALUE;
                int bestAxis = -1;
                float bestSign = 1;
                boolean inside = true;

                // The axis with the shallowest overlap, and the side of the centre the point lies
                // on, set the default push-out direction and distance.
                for (int ax = 0; ax < 3; ax++) {
                    float axisX = obbAxes[oa + ax * 3], axisY = obbAxes[oa + ax * 3 + 1], axisZ = obbAxes[oa + ax * 3 + 2];
                    float proj = dx * axisX + dy * axisY + dz * axisZ;
                    float overlap = obbHalf[oc + ax] + padding() - Math.abs(proj);
                    if (overlap < 0) {
                        inside = false;
                        break;
                    }
                    if (overlap < depth) {
                        depth = overlap;
                        bestAxis = ax;
                        bestSign = proj >= 0 ? 1 : -1;
                    }
                }
                if (!inside || bestAxis < 0) {
                    continue;
                }

                // 上一位置在盒顶之上：视为从上方落入
                if (o.y > obbCentre[oc + 1] + obbHalf[oc + 1]) {
                    // When the previous position was above the box, the push goes along the box's
                    // first axis, flipped to point up, by the amount embedded. The point ends
                    // above the face instead of being shoved sideways.
                    var up = new org.joml.Vector3f(obbAxes[oa], obbAxes[oa + 1], obbAxes[oa + 2]);
                    if (up.y < 0) {
                        up.negate();
                    }
                    // 按嵌入量直接抬到盒面外
                    float tnow = (p.x - obbCentre[oc]) * up.x + (p.y - obbCentre[oc + 1]) * up.y
                            + (p.z - obbCentre[oc + 2]) * up.z;
                    if (tnow < obbHalf[oc + 1] + padding()) {
                        float shove = obbHalf[oc + 1] + padding() - tnow;
                        p.x += up.x * shove;
                        p.y += up.y * shove;
                        p.z += up.z * shove;
                    }
                } else {
                    // Otherwise the point is pushed out along the shallowest axis by exactly its
                    // overlap.
                    float nx = obbAxes[oa + bestAxis * 3], ny = obbAxes[oa + bestAxis * 3 + 1], nz = obbAxes[oa + bestAxis * 3 + 2];
                    p.x += nx * bestSign * depth;
                    p.y += ny * bestSign * depth;
                    p.z += nz * bestSign * depth;
                }
            }
        }

        /** 粗判定：点在床的水平范围内 */
        private boolean insideBed(org.joml.Vector3f p) {
            // Rough footprint around the bed centre: within 1.05 along the bed and 0.52 across it.
            double alongD = (p.x - anchor.f_82479_) * along.f_82479_ + (p.z - anchor.f_82481_) * along.f_82481_;
            double acrossD = (p.x - anchor.f_82479_) * across.f_82479_ + (p.z - anchor.f_82481_) * across.f_82481_;
            return Math.abs(alongD) <= 1.05 && Math.abs(acrossD) <= 0.52;
        }

        private void refreshBoxes(ColliderSet set, Matrix4f viewToWorld) {
            int n = set.boxes.size();
            // The arrays are reallocated only when the box count changes and are reused otherwise.
            if (boxMin.length != n * 3) {
                boxMin = new float[n * 3];
                boxMax = new float[n * 3];
                obbCentre = new float[n * 3];
                obbAxes = new float[n * 9];
                obbHalf = new float[n * 3];
            }
            for (int i = 0; i < n; i++) {
                var b = set.boxes.get(i);
                float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
                float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
                // The world AABB encloses all eight transformed corners, so a rotated box gets a
                // looser box than its OBB.
                for (int corner = 0; corner < 8; corner++) {
                    var local = new org.joml.Vector3f(b.x(corner), b.y(corner), b.z(corner));
                    var world = viewToWorld.transformPosition(local);
                    minX = Math.min(minX, world.x);
                    minY = Math.min(minY, world.y);
                    minZ = Math.min(minZ, world.z);
                    maxX = Math.max(maxX, world.x);
                    maxY = Math.max(maxY, world.y);
                    maxZ = Math.max(maxZ, world.z);
                }
                int o = i * 3;
                boxMin[o] = minX;
                boxMin[o + 1] = minY;
                boxMin[o + 2] = minZ;
                boxMax[o] = maxX;
                boxMax[o + 1] = maxY;
                boxMax[o + 2] = maxZ;
                // 顺便构建 OBB
                buildObb(i, b, viewToWorld);
            }
            // The height field is rebuilt from the fresh AABBs on every refresh, so collide always
            // reads the latest boxes.
            buildHeightField(n);
        }

        /** 高度场：每格记录覆盖它的盒子的最高顶面 */
        private void buildHeightField(int n) {
            // With no boxes there is no height field, and surfaceAt reports no surface everywhere.
            if (n == 0) {
                height = null;
                return;
            }
            float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minZ = Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
            for (int i = 0; i < n; i++) {
                int o = i * 3;
                minX = Math.min(minX, boxMin[o]);
                maxX = Math.max(maxX, boxMax[o]);
                minZ = Math.min(minZ, boxMin[o + 2]);
                maxZ = Math.max(maxZ, boxMax[o + 2]);
            }
            float pad = 0.3f;
            hfX0 = minX - pad;
            hfZ0 = minZ - pad;
            // The cells cover the union of boxes plus 0.3 on each side. A span 1.0 wide gives
            // ceil(1.6/0.08) + 1 = 21 columns, and never fewer than 2.
            hfNx = Math.max(2, (int) Math.ceil((maxX - minX + pad * 2) / HF_CELL) + 1);
            hfNz = Math.max(2, (int) Math.ceil((maxZ - minZ + pad * 2) / HF_CELL) + 1);
            height = new float[hfNx * hfNz];
            java.util.Arrays.fill(height, Float.NEGATIVE_INFINITY);
            for (int i = 0; i < n; i++) {
                int o = i * 3;
                // 只取盒子顶面
                float top = boxMax[o + 1];
                // cellIndex clamps, so a box edge beyond the grid still marks the border cell.
                int cx0 = cellIndex(boxMin[o] - hfX0, hfNx), cx1 = cellIndex(boxMax[o] - hfX0, hfNx);
                int cz0 = cellIndex(boxMin[o + 2] - hfZ0, hfNz), cz1 = cellIndex(boxMax[o + 2] - hfZ0, hfNz);
                for (int gz = cz0; gz <= cz1; gz++) {
                    for (int gx = cx0; gx <= cx1; gx++) {
                        int id = gz * hfNx + gx;
                        if (top > height[id]) {
                            height[id] = top;
                        }
                    }
                }
            }
            // 空格填为所有格里最低顶面再往下 1 格
            float underY = Float.MAX_VALUE;
            // Uncovered cells get one block below the lowest box top, so every cell holds a finite
            // height and only covered cells rise to body level.
            for (float f : height) {
                if (f != Float.NEGATIVE_INFINITY) {
                    underY = Math.min(underY, f);
                }
            }
            if (underY == Float.MAX_VALUE) {
                height = null;
                return;
            }
            for (int i = 0; i < height.length; i++) {
                if (height[i] == Float.NEGATIVE_INFINITY) {
                    height[i] = underY - 1.0f;
                }
            }
        }

        private static int cellIndex(float localCoord, int dim) {
            // Floors to a cell and clamps into 0..dim-1; 0.17 / 0.08 gives cell 2.
            int c = (int) Math.floor(localCoord / HF_CELL);
            return Math.max(0, Math.min(dim - 1, c));
        }

        /** 取所在格四角的最大高度；超出高度场返回负无穷 */
        private float surfaceAt(float x, float z) {
            if (height == null) {
                return Float.NEGATIVE_INFINITY;
            }
            // Takes the highest of the four corner cells rather than interpolating, so a particle
            // near a body edge is lifted to the higher side. gx must stay below hfNx-1 because
            // gx+1 is read.
            float fx = (x - hfX0) / HF_CELL, fz = (z - hfZ0) / HF_CELL;
            int gx = (int) Math.floor(fx), gz = (int) Math.floor(fz);
            if (gx < 0 || gz < 0 || gx >= hfNx - 1 || gz >= hfNz - 1) {
                return Float.NEGATIVE_INFINITY;
            }
            float h00 = height[gz * hfNx + gx];
            float h01 = height[gz * hfNx + gx + 1];
            float h10 = height[(gz + 1) * hfNx + gx];
            float h11 = height[(gz + 1) * hfNx + gx + 1];
            return Math.max(Math.max(h00, h01), Math.max(h10, h11));
        }

        /** 8 个角变到世界坐标后构建 OBB：中心=全角平均，轴=角 0 到三个相邻角的方向（归一化），半边长=各角沿该轴的最大偏移 */
        private void buildObb(int boxIndex, QuiltBox b, Matrix4f viewToWorld) {
            // The axes run from corner 0 to corners 1, 2 and 4, which fixes their order.
            org.joml.Vector3f[] c = new org.joml.Vector3f[8];
            org.joml.Vector3f centre = new org.joml.Vector3f();
            for (int i = 0; i < 8; i++) {
                c[i] = viewToWorld.transformPosition(new org.joml.Vector3f(b.x(i), b.y(i), b.z(i)));
                centre.add(c[i]);
            }
            centre.mul(0.125f);
            org.joml.Vector3f[] axes = {
                    new org.joml.Vector3f(c[1]).sub(c[0]),
                    new org.joml.Vector3f(c[2]).sub(c[0]),
                    new org.joml.Vector3f(c[4]).sub(c[0])
            };
            int oc = boxIndex * 3;
            obbCentre[oc] = centre.x;
            obbCentre[oc + 1] = centre.y;
            obbCentre[oc + 2] = centre.z;
            int oa = boxIndex * 9;
            for (int ax = 0; ax < 3; ax++) {
                // A zero-length edge is replaced by the matching world axis, so normalize never
                // sees a zero vector.
                if (axes[ax].lengthSquared() < 1.0e-9f) {
                    axes[ax].set(ax == 0 ? 1 : 0, ax == 1 ? 1 : 0, ax == 2 ? 1 : 0);
                }
                axes[ax].normalize();
                obbAxes[oa + ax * 3] = axes[ax].x;
                obbAxes[oa + ax * 3 + 1] = axes[ax].y;
                obbAxes[oa + ax * 3 + 2] = axes[ax].z;
            }
            for (int ax = 0; ax < 3; ax++) {
                // The half extent on each axis is the largest projected distance of any corner
                // from the centre.
                float half = 0;
                for (int i = 0; i < 8; i++) {
                    var d = new org.joml.Vector3f(c[i]).sub(centre);
                    half = Math.max(half, Math.abs(d.dot(axes[ax])));
                }
                obbHalf[oc + ax] = half;
            }
        }

        /**
         * Every CELL-sized cell touched by a box's AABB lists that box; the lists are then copied
         * into int arrays in the grid.
         */
        private void buildGrid(int n) {
            grid.clear();
            java.util.HashMap<Long, java.util.ArrayList<Integer>> buckets = new java.util.HashMap<>();
            for (int i = 0; i < n; i++) {
                int o = i * 3;
                int x0 = cell(boxMin[o]), x1 = cell(boxMax[o]);
                int y0 = cell(boxMin[o + 1]), y1 = cell(boxMax[o + 1]);
                int z0 = cell(boxMin[o + 2]), z1 = cell(boxMax[o + 2]);
                for (int cx = x0; cx <= x1; cx++) {
                    for (int cy = y0; cy <= y1; cy++) {
                        for (int cz = z0; cz <= z1; cz++) {
                            buckets.computeIfAbsent(key(cx, cy, cz), k -> new java.util.ArrayList<>()).add(i);
                        }
                    }
                }
            }
            for (var entry : buckets.entrySet()) {
                int[] a = new int[entry.getValue().size()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = entry.getValue().get(i);
                }
                grid.put(entry.getKey(), a);
            }
        }

        private static int cell(float v) {
            return (int) Math.floor(v / CELL);
        }

        private static long key(int cx, int cy, int cz) {
            // Each cell coordinate is masked to 21 bits and packed into bits 42–62, 21–41 and
            // 0–20. Negative coordinates wrap, so -1 becomes 0x1FFFFF.
            return ((long) (cx & 0x1FFFFF) << 42) | ((long) (cy & 0x1FFFFF) << 21) | (cz & 0x1FFFFF);
        }


        /**
         * With no boxes this returns Float.MAX_VALUE, and boxMaxY returns -Float.MAX_VALUE.
         */
        private float boxMinY() {
            float m = Float.MAX_VALUE;
            for (int i = 0; i < boxMin.length / 3; i++) {
                m = Math.min(m, boxMin[i * 3 + 1]);
            }
            return m;
        }

        private float boxMaxY() {
            float m = -Float.MAX_VALUE;
            for (int i = 0; i < boxMin.length / 3; i++) {
                m = Math.max(m, boxMax[i * 3 + 1]);
            }
            return m;
        }

        /** 沿床方向每 4 行中间列质点的高度 */
        private String rowHeights() {
            // Samples the middle column (col 11) on rows 0, 4, …, 28 for the log.
            var sb = new StringBuilder();
            for (int r = 0; r < ROWS; r += 4) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(fmt(now[r * COLS + COLS / 2].y));
            }
            return sb.toString();
        }

        private Vec3 boxCentroid() {
            int n = boxMin.length / 3;
            if (n == 0) {
                return Vec3.f_82478_;
            }
            double sx = 0, sy = 0, sz = 0;
            for (int i = 0; i < n; i++) {
                int o = i * 3;
                sx += (boxMin[o] + boxMax[o]) * 0.5;
                sy += (boxMin[o + 1] + boxMax[o + 1]) * 0.5;
                sz += (boxMin[o + 2] + boxMax[o + 2]) * 0.5;
            }
            return new Vec3(sx / n, sy / n, sz / n);
        }

        /** 所有点沿床方向的投影范围 */
        private String alongSpan() {
            // Range of particle positions projected onto the bed axis, formatted for logs.
            float mi = Float.MAX_VALUE, ma = -Float.MAX_VALUE;
            for (var p : now) {
                double a = (p.x - anchor.f_82479_) * along.f_82479_ + (p.z - anchor.f_82481_) * along.f_82481_;
                mi = (float) Math.min(mi, a);
                ma = (float) Math.max(ma, a);
            }
            return String.format(java.util.Locale.ROOT, "%.2f..%.2f", mi, ma);
        }

        private Vec3 centroid() {
            double sx = 0, sy = 0, sz = 0;
            for (var p : now) {
                sx += p.x;
                sy += p.y;
                sz += p.z;
            }
            return new Vec3(sx / count, sy / count, sz / count);
        }

        private float minY() {
            float m = Float.MAX_VALUE;
            for (var p : now) {
                m = Math.min(m, p.y);
            }
            return m;
        }

        private float maxY() {
            float m = -Float.MAX_VALUE;
            for (var p : now) {
                m = Math.max(m, p.y);
            }
            return m;
        }

        /**
         * A tint shared by all cloths; draw sets it before emitting vertices, and vertex
         * multiplies each shade by it.
         */
        private static float quiltTintR = 1, quiltTintG = 1, quiltTintB = 1;

        private void draw(PoseStack pose, MultiBufferSource.BufferSource buffers, DyeColor color) {
            // 染色花样乘床的染料色，其余花样不染
            if (style.dyeTinted) {
                // Unpacks the dye's packed RGB: 0xFF8000 gives 1.0, 0.502 and 0.0.
                int rgb = color.m_41071_();
                quiltTintR = ((rgb >> 16) & 0xFF) / 255f;
                quiltTintG = ((rgb >> 8) & 0xFF) / 255f;
                quiltTintB = (rgb & 0xFF) / 255f;
            } else {
                quiltTintR = 1;
                quiltTintG = 1;
                quiltTintB = 1;
            }
            var consumer = buffers.m_6299_(RenderType.m_110458_(QuiltTextures.texture(style, border)));
            var p = pose.m_85850_();
            var level = Minecraft.m_91087_().f_91073_;
            int[] sky = new int[count];
            // Light is sampled per particle at a block just above it; without a level a fixed
            // value is used.
            for (int i = 0; i < count; i++) {
                sky[i] = level == null ? 0xF000F0
                        : LevelRenderer.m_109541_(level, BlockPos.m_274561_(now[i].x, now[i].y + 0.05f, now[i].z));
            }
            // 每点法线：用于明暗和内衬壳
            float[] nx = new float[count], ny = new float[count], nz = new float[count];
            // Normals are the cross product of central differences along the row and the column,
            // one-sided at the edges. Degenerate or downward normals are replaced by straight up.
            for (int r = 0; r < ROWS; r++) {
                for (int c = 0; c < COLS; c++) {
                    int i = r * COLS + c;
                    var a = now[r * COLS + Math.max(0, c - 1)];
                    var b = now[r * COLS + Math.min(COLS - 1, c + 1)];
                    var cA = now[Math.max(0, r - 1) * COLS + c];
                    var cB = now[Math.min(ROWS - 1, r + 1) * COLS + c];
                    float ux = b.x - a.x, uy = b.y - a.y, uz = b.z - a.z;
                    float vx = cB.x - cA.x, vy = cB.y - cA.y, vz = cB.z - cA.z;
                    float cx = uy * vz - uz * vy, cy = uz * vx - ux * vz, cz = ux * vy - uy * vx;
                    float len = (float) Math.sqrt(cx * cx + cy * cy + cz * cz);
                    if (len < 1.0e-6f || cy < 0) {
                        cx = 0;
                        cy = 1;
                        cz = 0;
                        len = 1;
                    }
                    nx[i] = cx / len;
                    ny[i] = cy / len;
                    nz[i] = cz / len;
                }
            }
            for (int r = 0; r + 1 < ROWS; r++) {
                for (int c = 0; c + 1 < COLS; c++) {
                    int a = r * COLS + c, b = a + 1, cc = a + COLS + 1, d = a + COLS;
                    float u0 = c / (float) (COLS - 1) * tileU(), u1 = (c + 1) / (float) (COLS - 1) * tileU();
                    float v0 = r / (float) (ROWS - 1) * tileV(), v1 = (r + 1) / (float) (ROWS - 1) * tileV();
                    // One shade per cell from its first corner's normal: ny 1 gives 1.0 and ny 0
                    // gives 0.55.
                    float shade = 0.55f + 0.45f * Math.min(1, Math.max(0, ny[a]));
                    vertex(consumer, p, now[a].x, now[a].y, now[a].z, u0, v0, sky[a], shade);
                    vertex(consumer, p, now[b].x, now[b].y, now[b].z, u1, v0, sky[b], shade);
                    vertex(consumer, p, now[cc].x, now[cc].y, now[cc].z, u1, v1, sky[cc], shade);
                    vertex(consumer, p, now[d].x, now[d].y, now[d].z, u0, v1, sky[d], shade);
                    // 背面=内衬：沿点法线内缩壳厚，反向绕序
                    float ground = shade * style.underShade;
                    vertex(consumer, p, now[d].x - nx[d] * style.shell, now[d].y - ny[d] * style.shell, now[d].z - nz[d] * style.shell, u0, v1, sky[d], ground);
                    vertex(consumer, p, now[cc].x - nx[cc] * style.shell, now[cc].y - ny[cc] * style.shell, now[cc].z - nz[cc] * style.shell, u1, v1, sky[cc], ground);
                    vertex(consumer, p, now[b].x - nx[b] * style.shell, now[b].y - ny[b] * style.shell, now[b].z - nz[b] * style.shell, u1, v0, sky[b], ground);
                    vertex(consumer, p, now[a].x - nx[a] * style.shell, now[a].y - ny[a] * style.shell, now[a].z - nz[a] * style.shell, u0, v0, sky[a], ground);
                }
            }
            // 边缘：沿四边立一圈壳
            float edge = style.rimShade;
            // Each of the four edges gets a strip joining the top surface to the shell, which
            // forms the quilt's visible thickness.
            for (int c = 0; c + 1 < COLS; c++) {
                rim(consumer, p, edge, sky, c, 0, c + 1, 0, nx, ny, nz); // 枕边
                rim(consumer, p, edge, sky, c, ROWS - 1, c + 1, ROWS - 1, nx, ny, nz); // 床尾
            }
            for (int r = 0; r + 1 < ROWS; r++) {
                rim(consumer, p, edge, sky, 0, r, 0, r + 1, nx, ny, nz); // 左侧
                rim(consumer, p, edge, sky, COLS - 1, r, COLS - 1, r + 1, nx, ny, nz); // 右侧
            }
            buffers.m_109912_(RenderType.m_110458_(QuiltTextures.texture(style, border)));
        }

        private void rim(VertexConsumer consumer, com.mojang.blaze3d.vertex.PoseStack.Pose p, float shade,
                         int[] sky, int i0, int r0, int i1, int r1, float[] nx, float[] ny, float[] nz) {
            // The whole strip uses the first point's light. V runs from 0 on the top edge to rimV
            // on the shell edge, and U follows the column, so it stays constant on the side
            // strips.
            int sk = sky[r0 * COLS + i0];
            int a0 = r0 * COLS + i0, b0 = r1 * COLS + i1;
            float aU0 = i0 / (float) (COLS - 1) * tileU(), aU1 = i1 / (float) (COLS - 1) * tileU();
            vertex(consumer, p, now[a0].x, now[a0].y, now[a0].z, aU0, 0, sk, shade);
            vertex(consumer, p, now[b0].x, now[b0].y, now[b0].z, aU1, 0, sk, shade);
            vertex(consumer, p, now[b0].x - nx[b0] * style.shell, now[b0].y - ny[b0] * style.shell, now[b0].z - nz[b0] * style.shell, aU1, style.rimV, sk, shade);
            vertex(consumer, p, now[a0].x - nx[a0] * style.shell, now[a0].y - ny[a0] * style.shell, now[a0].z - nz[a0] * style.shell, aU0, style.rimV, sk, shade);
        }

        private static void vertex(com.mojang.blaze3d.vertex.VertexConsumer consumer,
                                   com.mojang.blaze3d.vertex.PoseStack.Pose p,
                                   float x, float y, float z, float u, float v, int sky, float shade) {
            // The normal is always straight up; variation in brightness comes only from the shade
            // baked into the vertex colour.
            consumer.m_252986_(p.m_252922_(), x, y, z)
                    .m_85950_(shade * quiltTintR, shade * quiltTintG, shade * quiltTintB, 1.0f).m_7421_(u, v)
                    .m_86008_(net.minecraft.client.renderer.texture.OverlayTexture.f_118083_)
                    .m_85969_(sky)
                    .m_252939_(p.m_252943_(), 0, 1, 0)
                    .m_5752_();
        }
    }
}
