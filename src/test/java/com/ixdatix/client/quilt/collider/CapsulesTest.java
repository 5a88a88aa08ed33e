/*
 * Feeds hand-built boxes to Capsules.fit and checks the capsules it returns. Boxes are grouped by
 * bone name in first-seen order, and a long bone is split into joined pieces. Radius comes from
 * box size and is capped, and a lone box becomes a short upright stub. A bone spread only in z
 * keeps its length along z, and hardness is decided by bone name.
 */
package com.ixdatix.client.quilt.collider;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** The capsules fitted to the captured boxes: one chain along each bone, split when long, trim marked soft. */
class CapsulesTest {
    /**
     * Bits 0, 1 and 2 of c choose whether size is added to x, y and z, so corner 0 is (x, y, z)
     * and corner 7 is (x+size, y+size, z+size).
     */
    private static QuiltBox cube(String bone, float x, float y, float z, float size) {
        QuiltBox box = new QuiltBox(bone);
        for (int c = 0; c < 8; c++) {
            box.setCorner(c, x + ((c & 1) != 0 ? size : 0), y + ((c & 2) != 0 ? size : 0), z + ((c & 4) != 0 ? size : 0));
        }
        return box;
    }

    @Test
    void capsulesFollowEachBoneAndCoverItsBoxes() {
        List<QuiltBox> boxes = new ArrayList<>();
        for (int i = 0; i < 5; i++) boxes.add(cube("armLeft", 0.25f * i, 0, 0, 0.1f)); // centres x 0.05..1.05
        boxes.add(cube("Hair_L", 2, 2, 2, 0.1f));
        boxes.add(cube("body", 5, 5, 5, 1.0f));

        // The arm's centres run from 0.05 to 1.05, a length of 1.0. With pieces of at most 0.45,
        // it needs three pieces, since two would be 0.5 each.
        List<Capsule> capsules = Capsules.fit(boxes);
        assertEquals(List.of("armLeft", "armLeft", "armLeft", "Hair_L", "body"), capsules.stream().map(c -> c.name).toList(),
                "a 1.0 long arm in three pieces of at most 0.45, bones in the order first seen");
        Vector3f start = capsules.get(0).a, end = capsules.get(2).b;
        assertEquals(1.0f, Math.abs(end.x - start.x), 1e-4, "spans the box centres along the arm");
        assertEquals(0.05f, Math.min(start.x, end.x), 1e-4);
        for (int i = 0; i < 3; i++) {
            Capsule c = capsules.get(i);
            assertEquals(0.05f, c.a.y, 1e-4);
            assertEquals(0.05f, c.b.z, 1e-4);
            assertEquals(0.05f, c.radius, 1e-4, "half the box size around the axis");
            assertTrue(c.hard);
            if (i > 0) assertEquals(0f, capsules.get(i - 1).b.distance(c.a), 1e-5, "the pieces join");
        }
        Capsule hair = capsules.get(3);
        assertFalse(hair.hard, "hair is trim");
        // The hair bone has a single box centre, so its capsule is a 0.04 segment with a and b
        // sharing x.
        assertEquals(0.04f, hair.length(), 1e-5, "a lone box gives a short upright capsule");
        assertEquals(hair.a.x, hair.b.x);
        // The 1.0 body cube would give half its size, 0.5, but the radius comes back capped at
        // 0.24.
        assertEquals(0.24f, capsules.get(4).radius, 1e-6, "radius capped");
    }

    @Test
    void aBoneSpreadOnlyAlongZAndArmBonesNamedLikeTrim() {
        List<QuiltBox> boxes = new ArrayList<>();
        // The three tail boxes share x and y, and their centres run 0.3 along z. The fit must
        // follow z rather than fall back to the upright stub a single point gets.
        for (int i = 0; i < 3; i++) boxes.add(cube("tail", 0, 0, 0.15f * i, 0.1f)); // centres z 0.05..0.35, one x
        boxes.add(cube("forearmL", 3, 0, 0, 0.1f));
        boxes.add(cube("elbowR", 4, 0, 0, 0.1f));
        boxes.add(cube("leftEar", 5, 0, 0, 0.1f));

        List<Capsule> capsules = Capsules.fit(boxes);
        Capsule tail = capsules.get(0);
        assertEquals(0.3f, tail.length(), 1e-4, "along the tail, not a short upright stub");
        assertEquals(0.3f, Math.abs(tail.b.z - tail.a.z), 1e-4);
        // tail and leftEar come out as trim, while forearmL and elbowR stay hard despite names
        // close to trim ones.
        assertEquals(List.of(false, true, true, false), capsules.stream().map(c -> c.hard).toList());
    }
}
