/*
 * Debug overlay for the collider capture. Each frame, draw looks up each maid's ColliderSet from
 * MaidColliderCapture and emits a marker, the box edges and, if enabled, the capsule outlines into
 * one line buffer with depth testing off. It then finishes the batch, restores depth testing and
 * builds a diagnostics string. The volatile enabled flag and the ANNOUNCED flag are shared state:
 * setEnabled clears ANNOUNCED, so the next draw reports once to the log and chat, and further
 * reports only come every 200 ticks.
 */
package com.ixdatix.client.quilt.collider;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * Debug overlay: draws the captured collider boxes (and optionally the fitted capsules)
 * as line wireframes, plus a marker at each maid.
 * <p>
 * Gated by {@code -Dixdatix.quiltWireframe=true} or {@link #setEnabled(boolean)};
 * capsules additionally by {@code -Dixdatix.quiltCapsules=true}.
 */
public final class QuiltWireframe {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Volatile, so a change from setEnabled on any thread is seen by the next draw.
     */
    private static volatile boolean enabled = "true".equalsIgnoreCase(System.getProperty("ixdatix.quiltWireframe"));

    public static void setEnabled(boolean value) {
        enabled = value;
        // Clearing this makes the next draw report once, whether it draws or returns early.
        ANNOUNCED.set(false);
    }

    public static boolean isEnabled() {
        return enabled;
    }
    /**
     * Read once when the class loads, so capsule drawing cannot be switched at runtime.
     */
    private static final boolean CAPSULES = "true".equalsIgnoreCase(System.getProperty("ixdatix.quiltCapsules"));
    private static final AtomicBoolean ANNOUNCED = new AtomicBoolean();

    private QuiltWireframe() {
    }

    /**
     * Overwritten by every draw that gets past the early return; only draw reads it.
     */
    private static String drawDiagnostics = "";

    public static boolean enabled() {
        return enabled;
    }

    /**
     * Vertices are emitted in pairs, one pair per segment, using a copy of the pose matrix taken
     * at entry. Boxes drawn with this matrix are expected in the coordinate frame that the pose
     * maps.
     */
    public static void draw(PoseStack pose, MultiBufferSource.BufferSource buffers,
                            List<EntityMaid> maids, Vec3 camera, float partialTick) {
        // The early-exit report fires only once, because ANNOUNCED stays set until setEnabled
        // clears it. When drawing later resumes, reports therefore come only on the 200-tick
        // cadence.
        if (!enabled || maids.isEmpty()) {
            if (ANNOUNCED.compareAndSet(false, true)) {
                report("flag=" + enabled + " sleeping=" + maids.size() + " hook=" + MaidColliderCapture.hookRuns());
            }
            return;
        }
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110504_());
        // A copy, so later pushes or pops on the pose stack do not alter the matrix used for this
        // frame.
        Matrix4f transform = new Matrix4f(pose.m_85850_().m_252922_());
        // Draw through geometry so boxes hidden inside the model stay visible.
        RenderSystem.disableDepthTest();
        int boxes = 0;
        int missing = 0;
        // If no box is drawn, these stay at plus or minus Float.MAX_VALUE and are printed that
        // way.
        float vminX = Float.MAX_VALUE, vminY = Float.MAX_VALUE, vminZ = Float.MAX_VALUE;
        float vmaxX = -Float.MAX_VALUE, vmaxY = -Float.MAX_VALUE, vmaxZ = -Float.MAX_VALUE;
        Vector3f firstBoxWorld = null;
        Vector3f firstBoxView = null;
        StringBuilder maidRefs = new StringBuilder();
        EntityMaid nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        // Every maid gets a marker, and the one with the smallest d to the camera becomes nearest,
        // even if it has no usable set.
        for (EntityMaid maid : maids) {
            double d = maid.m_20182_().m_82554_(camera);
            if (d < nearestDistance) {
                nearestDistance = d;
                nearest = maid;
            }
            ColliderSet set = MaidColliderCapture.get(maid);
            marker(consumer, transform, maid);
            // Only sets captured from the render layer are drawn; the rest count as missing.
            if (set != null && set.fromLayer) {
                boxes += set.boxes.size();
                // Appending stops once the text reaches 700 characters; the last entry may push it
                // slightly past.
                if (maidRefs.length() < 700) {
                    maidRefs.append(String.format(Locale.ROOT, " [n=%d %.1f,%.1f,%.1f]",
                            set.boxes.size(), maid.m_20185_(), maid.m_20186_(), maid.m_20189_()));
                }
            } else {
                missing++;
                continue;
            }
            // View-space boxes are already transformed, so they are drawn with an identity matrix.
            Matrix4f frameToLocal = set.viewSpace
                    ? new Matrix4f()
                    : transform;
            for (QuiltBox box : set.boxes) {
                // Hard boxes are reddish (1, 0.25, 0.25) and soft boxes bluish (0.3, 0.6, 1).
                float red = box.hard ? 1.0F : 0.3F;
                float green = box.hard ? 0.25F : 0.6F;
                float blue = box.hard ? 0.25F : 1.0F;
                // Each of the twelve EDGES emits its two corner vertices. The index pairs differ
                // by 1, 2 or 4, four pairs each, matching the neighbours used by QuiltBox's edge
                // helpers.
                for (int[] edge : EDGES) {
                    line(consumer, frameToLocal, box, edge[0], red, green, blue, 0, 0, 0);
                    line(consumer, frameToLocal, box, edge[1], red, green, blue, 0, 0, 0);
                }
                // Track the transformed bounds of all corners for the diagnostics line.
                for (int c = 0; c < 8; c++) {
                    // The bounds always use the pose transform. firstBoxWorld keeps the raw
                    // coordinates of the first corner processed this frame, and firstBoxView keeps
                    // that corner after the transform.
                    Vector3f v = transform.transformPosition(new Vector3f(box.x(c), box.y(c), box.z(c)));
                    vminX = Math.min(vminX, v.x); vminY = Math.min(vminY, v.y); vminZ = Math.min(vminZ, v.z);
                    vmaxX = Math.max(vmaxX, v.x); vmaxY = Math.max(vmaxY, v.y); vmaxZ = Math.max(vmaxZ, v.z);
                    if (firstBoxWorld == null) {
                        firstBoxWorld = new Vector3f(box.x(c), box.y(c), box.z(c));
                        firstBoxView = new Vector3f(v);
                    }
                }
            }
            // Capsules use the same matrix as the boxes of their set, so both stay in one frame.
            if (CAPSULES) {
                for (Capsule capsule : set.capsules) {
                    capsule(consumer, frameToLocal, capsule);
                }
            }
        }
        // The batch is finished while depth testing is still disabled, and only then re-enabled,
        // so the buffered lines are drawn through geometry.
        buffers.m_109912_(RenderType.m_110504_());
        RenderSystem.enableDepthTest();
        // liveTick is 0 when f_91074_ is null, which also suppresses the periodic report below.
        int liveTick = Minecraft.m_91087_().f_91074_ == null ? 0 : Minecraft.m_91087_().f_91074_.f_19797_;
        String nearInfo = "-";
        // n=-1 marks a nearest maid with no set, and min prints the first three entries of its
        // bounds.
        if (nearest != null) {
            ColliderSet nearestSet = MaidColliderCapture.get(nearest);
            float[] nb = nearestSet == null ? null : nearestSet.bounds;
            nearInfo = String.format(Locale.ROOT, "%.2f@%.2f,%.2f,%.2f n=%d min=%s",
                    nearestDistance, nearest.m_20185_(), nearest.m_20186_(), nearest.m_20189_(),
                    nearestSet == null ? -1 : nearestSet.boxes.size(),
                    nb == null ? "-" : String.format(Locale.ROOT, "%.2f,%.2f,%.2f", nb[0], nb[1], nb[2]));
        }
        drawDiagnostics = " maids=" + maidRefs + " near=" + nearInfo + String.format(Locale.ROOT,
                " cam=%.2f,%.2f,%.2f viewBox=[%.2f,%.2f,%.2f..%.2f,%.2f,%.2f] firstWorld=%s firstView=%s",
                camera.f_82479_, camera.f_82480_, camera.f_82481_, vminX, vminY, vminZ,
                vmaxX, vmaxY, vmaxZ,
                firstBoxWorld == null ? "-" : firstBoxWorld.toString(),
                firstBoxView == null ? "-" : firstBoxView.toString());
        // Reports on the first draw after a reset and then whenever liveTick is a multiple of 200,
        // for example at ticks 200 and 400, but never while liveTick is 0.
        if ((ANNOUNCED.compareAndSet(false, true) || liveTick % 200 == 0) && liveTick > 0) {
            // dispatch is the simple class name of the object returned for the first maid; the
            // empty case is already excluded by the early return.
            String dispatch = maids.isEmpty() ? "?"
                    : Minecraft.m_91087_().m_91290_().m_114382_(maids.get(0)).getClass().getSimpleName();
            report("boxes=" + boxes + " missing=" + missing + " mixin=" + MaidColliderCapture.mixinState()
                    + " captured=" + MaidColliderCapture.captures() + " " + MaidColliderCapture.layerState()
                    + " renderer=" + dispatch + drawDiagnostics
                    + " miss=" + MaidColliderCapture.misses() + " | " + MaidColliderCapture.lastMiss());
        }
    }

    /**
     * Always logs the status. The chat copy is sent only when f_91074_ is present.
     */
    private static void report(String status) {
        LOGGER.info("[sleep_well] quilt wireframe {}", status);
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ != null) {
            client.f_91074_.m_5661_(Component
                    .m_237113_("[\u88ab\u5b50] \u7ebf\u6846 " + status)
                    .m_130940_(ChatFormatting.AQUA), false);
        }
    }

    // Yellow cross and vertical line at the maid's position, independent of the captured boxes.
    private static void marker(VertexConsumer consumer, Matrix4f transform, EntityMaid maid) {
        // Draws six yellow vertices as three segments: a vertical line from 0.05 to 3.0 above the
        // maid, and 1.2-long bars along x and z. These are in the same coordinates as the maid's
        // position and pass through the shared transform.
        float x = (float) maid.m_20185_();
        float y = (float) maid.m_20186_();
        float z = (float) maid.m_20189_();
        vertex(consumer, transform, x, y + 0.05F, z, 1.0F, 1.0F, 0.0F);
        vertex(consumer, transform, x, y + 3.0F, z, 1.0F, 1.0F, 0.0F);
        vertex(consumer, transform, x - 0.6F, y + 0.05F, z, 1.0F, 1.0F, 0.0F);
        vertex(consumer, transform, x + 0.6F, y + 0.05F, z, 1.0F, 1.0F, 0.0F);
        vertex(consumer, transform, x, y + 0.05F, z - 0.6F, 1.0F, 1.0F, 0.0F);
        vertex(consumer, transform, x, y + 0.05F, z + 0.6F, 1.0F, 1.0F, 0.0F);

        // Green vertical probe two blocks along +X.
        vertex(consumer, transform, x + 2.0F, y + 0.05F, z, 0.35F, 1.0F, 0.35F);
        vertex(consumer, transform, x + 2.0F, y + 2.0F, z, 0.35F, 1.0F, 0.35F);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f transform,
                               float x, float y, float z, float red, float green, float blue) {
        // Every vertex gets full alpha and the same fixed normal, so colour alone tells shapes
        // apart.
        consumer.m_252986_(transform, x, y, z).m_85950_(red, green, blue, 1.0F).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
    }

    /** Two end rings plus four trace lines — enough to read the axis and radius. */
    private static void capsule(VertexConsumer consumer, Matrix4f transform, Capsule c) {
        // Hard capsules are cyan-like (0.15, 0.95, 0.95) and soft ones yellow-green (0.6, 0.85,
        // 0.2).
        float red = c.hard ? 0.15F : 0.6F;
        float green = c.hard ? 0.95F : 0.85F;
        float blue = c.hard ? 0.95F : 0.2F;
        Vector3f axis = new Vector3f(c.b).sub(c.a);
        float length = axis.length();
        // Segments shorter than 1e-5 have no usable direction and draw nothing.
        if (length < 1e-5F) {
            return;
        }
        axis.div(length);
        // The helper must not be nearly parallel to the axis, or the cross product would vanish.
        // For axis (0, 1, 0), the helper is x, which gives u = (0, 0, -1) and v = (-1, 0, 0).
        Vector3f helper = Math.abs(axis.y) > 0.9F ? new Vector3f(1.0F, 0.0F, 0.0F) : new Vector3f(0.0F, 1.0F, 0.0F);
        Vector3f u = axis.cross(helper, new Vector3f()).normalize();
        Vector3f v = axis.cross(u, new Vector3f()).normalize();
        int sides = 8;
        // Ring 0 is drawn at a and ring 1 at b, each an octagon of radius c.radius in the u-v
        // plane, giving 16 vertices per ring.
        for (int ring = 0; ring < 2; ring++) {
            Vector3f centre = ring == 0 ? c.a : c.b;
            for (int i = 0; i < sides; i++) {
                // a0 and a1 are consecutive eighths of a turn. For example, i = 0 gives 0 and
                // pi/4.
                float a0 = (float) (Math.PI * 2.0 * i / sides);
                float a1 = (float) (Math.PI * 2.0 * (i + 1) / sides);
                Vector3f p0 = new Vector3f(centre).fma((float) Math.cos(a0) * c.radius, u).fma((float) Math.sin(a0) * c.radius, v);
                Vector3f p1 = new Vector3f(centre).fma((float) Math.cos(a1) * c.radius, u).fma((float) Math.sin(a1) * c.radius, v);
                raw(consumer, transform, p0, red, green, blue);
                raw(consumer, transform, p1, red, green, blue);
            }
        }
        // Four trace lines at 0, 90, 180 and 270 degrees join matching points on the two rings.
        for (int i = 0; i < 4; i++) {
            float a = (float) (Math.PI / 2.0 * i);
            Vector3f off = new Vector3f().fma((float) Math.cos(a) * c.radius, u).fma((float) Math.sin(a) * c.radius, v);
            raw(consumer, transform, new Vector3f(c.a).add(off), red, green, blue);
            raw(consumer, transform, new Vector3f(c.b).add(off), red, green, blue);
        }
    }

    /**
     * Same vertex layout as vertex(), taking a Vector3f instead of separate floats.
     */
    private static void raw(VertexConsumer consumer, Matrix4f transform, Vector3f p, float red, float green, float blue) {
        consumer.m_252986_(transform, p.x, p.y, p.z).m_85950_(red, green, blue, 1.0F).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
    }

    private static void line(VertexConsumer consumer, Matrix4f transform, QuiltBox box, int corner,
                             float red, float green, float blue, float ox, float oy, float oz) {
        // The offsets let a box be shifted; draw always passes zero.
        consumer.m_252986_(transform, box.x(corner) + ox, box.y(corner) + oy, box.z(corner) + oz)
                .m_85950_(red, green, blue, 1.0F).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
    }

    // The twelve edges of a box as corner index pairs.
    private static final int[][] EDGES = {
            { 0, 1 }, { 2, 3 }, { 4, 5 }, { 6, 7 },
            { 0, 2 }, { 1, 3 }, { 4, 6 }, { 5, 7 },
            { 0, 4 }, { 1, 5 }, { 2, 6 }, { 3, 7 }
    };
}
