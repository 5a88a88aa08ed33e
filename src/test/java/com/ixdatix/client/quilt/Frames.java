package com.ixdatix.client.quilt;

import com.github.tartaricacid.touhoulittlemaid.block.BlockMaidBed;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.TestWorld;
import com.mojang.blaze3d.vertex.BufferBuilder;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Batch;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Test helper: draws frames as the host does and reads back, in world coordinates, what they drew. */
public final class Frames {
    /** Where the camera stands: within reach of maids laid near the world's origin. */
    public static final Vec3 EYE = new Vec3(0.5, 67, -4);

    private Frames() {
    }

    /** A maid of the test world asleep in a new maid bed whose head is at x/z. */
    public static EntityMaid asleep(TestWorld w, int x, int z, Direction facing, DyeColor color, boolean onFoot) {
        EntityMaid maid = w.maid(x + 0.5, z + 0.5);
        BlockPos head = new BlockPos(x, 64, z);
        BlockMaidBed.place(w.level, head, facing, color);
        maid.startSleeping(onFoot ? head.m_121945_(facing.m_122424_()) : head);
        return maid;
    }

    public static List<Batch> render(TestWorld w, int frames) {
        for (int i = 0; i < frames; i++) w.client.f_91063_.renderFrame(EYE, 0, 30, 0);
        return w.client.m_91269_().m_110104_().drawn();
    }

    /** The quilt the last frame drew over the bed whose head is at head, or null. */
    public static Batch quiltOver(TestWorld w, BlockPos head, Direction facing) {
        for (Batch b : w.client.m_91269_().m_110104_().drawn()) {
            if (b.type().texture() == null || !b.type().texture().m_135827_().equals("touhou_maid_sleep_well")
                    || !b.type().texture().m_135815_().startsWith("textures/quilt/")) continue;
            float[] s = span(w, b, head, facing);
            if (Math.abs(s[2] + s[3]) < 1 && s[0] > -1 && s[1] < 3) return b;
        }
        return null;
    }

    /** Frames drawn until a quilt lies over that bed (-1 if none within max). */
    public static int untilQuilt(TestWorld w, BlockPos head, Direction facing, int max) {
        for (int i = 1; i <= max; i++) {
            render(w, 1);
            if (quiltOver(w, head, facing) != null) return i;
        }
        return -1;
    }

    /** A drawn vertex in world coordinates: the frame draws around the eye, turned by the view rotation. */
    public static Vector3f world(TestWorld w, float x, float y, float z) {
        Quaternionf toWorld = w.client.f_91063_.m_109153_().viewRotation().conjugate();
        return toWorld.transform(new Vector3f(x, y, z)).add((float) EYE.f_82479_, (float) EYE.f_82480_, (float) EYE.f_82481_);
    }

    /**
     * {alongMin, alongMax, acrossMin, acrossMax, yMin, yMax} of a batch in the bed's frame: along runs from the head
     * block's centre towards the foot, across to the side.
     */
    public static float[] span(TestWorld w, Batch batch, BlockPos head, Direction facing) {
        float[] s = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (BufferBuilder.Vertex v : batch.vertices()) {
            Vector3f p = world(w, v.x(), v.y(), v.z());
            float dx = p.x - (head.m_123341_() + 0.5f), dz = p.z - (head.m_123343_() + 0.5f);
            Direction toFoot = facing.m_122424_();
            float along = dx * toFoot.m_122429_() + dz * toFoot.m_122431_();
            float across = dx * toFoot.m_122431_() - dz * toFoot.m_122429_();
            s[0] = Math.min(s[0], along);
            s[1] = Math.max(s[1], along);
            s[2] = Math.min(s[2], across);
            s[3] = Math.max(s[3], across);
            s[4] = Math.min(s[4], p.y);
            s[5] = Math.max(s[5], p.y);
        }
        return s;
    }
}
