/*
 * Checks the quilt drawn when the physical solve is switched off. Eight beds are tested, each
 * facing twice: once with the maid laid from the head block and once from the foot. In each case
 * the quilt must appear within two rendered frames, use the bed colour's texture, and span the bed
 * from head to foot and across it. For head-laid maids, every captured collider corner must also
 * fall inside the two bed blocks.
 */
package com.ixdatix.client.quilt;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.TestWorld;
import com.ixdatix.client.quilt.collider.ColliderSet;
import com.ixdatix.client.quilt.collider.MaidColliderCapture;
import com.ixdatix.client.quilt.collider.QuiltBox;
import java.nio.file.Path;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Batch;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The quilt with -Dixdatix.physicalQuilt=false: the plain grid, laid on the bed frame found from either half. */
class PlainQuiltTest {
    static {
        // The property is set when the class loads, before the test method builds its world.
        System.setProperty("ixdatix.physicalQuilt", "false");
    }

    @Test
    void plainQuiltLiesAlongEveryBedFromHeadOrFootAndTheCollidersFitInIt(@TempDir Path dir) {
        TestWorld w = TestWorld.client(dir);
        Direction[] facings = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
        // i / 2 picks the facing (0,0,1,1,...,3,3) and i % 2 picks head or foot, so i = 5 is SOUTH
        // laid from the foot; each bed gets its own dye colour and sits 3 blocks further along x,
        // from -12 to 9.
        for (int i = 0; i < 8; i++) {
            Direction facing = facings[i / 2];
            boolean onFoot = i % 2 == 1;
            DyeColor color = DyeColor.values()[i];
            BlockPos head = new BlockPos(-12 + 3 * i, 64, 0);
            EntityMaid maid = Frames.asleep(w, head.m_123341_(), 0, facing, color, onFoot);
            String what = facing + (onFoot ? " on the foot" : " on the head");

            // Two frames are enough here because no solve runs, so a missing quilt at this point
            // is a failure.
            Frames.render(w, 2);
            Batch quilt = Frames.quiltOver(w, head, facing);
            assertNotNull(quilt, what + ": drawn from the first frames, no solve");
            assertEquals("touhou_maid_sleep_well:textures/quilt/" + color.m_7912_() + ".png", quilt.type().texture().toString());
            float[] s = Frames.span(w, quilt, head, facing);
            // As the messages read, s[0]..s[1] is the quilt's extent from head towards foot and
            // s[2]..s[3] its extent across the bed, both relative to the head block and the
            // facing.
            assertTrue(s[0] >= 0.14 && s[0] < 0.5 && s[1] > 1.5 && s[1] < 1.6, what + ": head to foot " + s[0] + ".." + s[1]);
            assertTrue(s[2] > -1.01 && s[2] < -0.9 && s[3] > 0.9 && s[3] < 1.01, what + ": centred across the bed");

            maid.stopSleeping();
            if (onFoot) continue; // a maid lies from the head block down; her colliders are checked there
            ColliderSet set = MaidColliderCapture.get(maid);
            // The foot is one step opposite the facing from the head, and the two blocks' combined
            // x and z range, widened by 0.01, is the box every corner must fall in.
            BlockPos foot = head.m_121945_(facing.m_122424_());
            for (QuiltBox box : set.boxes) {
                for (int c = 0; c < 8; c++) {
                    // Each box's eight corners are mapped to world space by the set's viewToWorld
                    // matrix before the bounds check, and y must stay between 64.4 and 65.3, just
                    // above the bed at y 64.
                    Vector3f p = set.viewToWorld.transformPosition(new Vector3f(box.x(c), box.y(c), box.z(c)));
                    assertTrue(p.x > Math.min(head.m_123341_(), foot.m_123341_()) - 0.01 && p.x < Math.max(head.m_123341_(), foot.m_123341_()) + 1.01
                            && p.z > Math.min(head.m_123343_(), foot.m_123343_()) - 0.01 && p.z < Math.max(head.m_123343_(), foot.m_123343_()) + 1.01
                            && p.y > 64.4 && p.y < 65.3, what + ": collider " + box.name + " in the bed at " + p);
                }
            }
        }
    }
}
