/*
 * Saves one quilt shape under a model key, then checks that load returns it unchanged only when
 * the key, the grid and the collider set all match closely, and null otherwise. The set helper
 * varies the two size measures compared: the box count, and six bounds floats whose last three
 * exceed the first three by dx, dy and dz.
 */
package com.ixdatix.client.quilt;

import static org.junit.jupiter.api.Assertions.*;

import com.ixdatix.client.quilt.collider.ColliderSet;
import com.ixdatix.client.quilt.collider.QuiltBox;
import java.nio.file.Path;
import java.util.Collections;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The saved quilt shape is read back only for the same model key, grid and a collider set of about the same size. */
class QuiltCacheTest {
    private static final String KEY = "touhou_little_maid:hakurei_reimu|solid-0.350-0.500";

    private static ColliderSet set(int boxes, float dx, float dy, float dz) {
        return new ColliderSet(Collections.nCopies(boxes, new QuiltBox("body")), new float[] {1, 2, 3, 1 + dx, 2 + dy, 3 + dz}, 0, 0, true);
    }

    @Test
    void savedShapeIsReadBackOnlyWithinTheKeyGridAndSizeTolerances(@TempDir Path dir) {
        new Minecraft(dir.toFile());
        // assertArrayEquals compares floats by their bits, so -0.0f and Float.MIN_VALUE must
        // survive the save and load exactly.
        float[] along = {0.5f, -0.0f, Float.MIN_VALUE, 1.25f, -2f, 3f};
        float[] across = {1, 2, 3, 4, 5, 6};
        float[] height = {0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f};
        // A 2 x 3 grid has six cells, which matches the six values in each array.
        QuiltCache.save(KEY, set(40, 1.0f, 0.6f, 1.7f), 2, 3, along, across, height);

        QuiltCache.Frame frame = QuiltCache.load(KEY, set(40, 1.0f, 0.6f, 1.7f), 2, 3);
        assertArrayEquals(along, frame.along, "bit for bit");
        assertArrayEquals(across, frame.across);
        assertArrayEquals(height, frame.height);

        assertNull(QuiltCache.load("touhou_little_maid:other|solid-0.350-0.500", set(40, 1.0f, 0.6f, 1.7f), 2, 3), "other model");
        assertNull(QuiltCache.load("touhou_little_maid:hakurei_reimu|down-1.000-0.250", set(40, 1.0f, 0.6f, 1.7f), 2, 3), "other style");
        assertNull(QuiltCache.load(KEY, set(40, 1.0f, 0.6f, 1.7f), 3, 2), "other grid");
        assertNull(QuiltCache.load(KEY, null, 2, 3));
        // Box-count tolerance: 40 + 12 = 52 boxes is accepted, and 40 - 13 = 27 is refused.
        assertNotNull(QuiltCache.load(KEY, set(52, 1.0f, 0.6f, 1.7f), 2, 3), "12 boxes more is the same model");
        assertNull(QuiltCache.load(KEY, set(27, 1.0f, 0.6f, 1.7f), 2, 3), "13 fewer is not");
        // Reading the tolerance as 0.12 plus 25% of the saved extent: 1.0 allows up to 1.37, so
        // 1.3 passes. 0.6 allows at most 0.87, so 1.2 fails. 1.7 allows down to about 1.155, so
        // 0.9 fails.
        assertNotNull(QuiltCache.load(KEY, set(40, 1.3f, 0.6f, 1.7f), 2, 3), "1.0 -> 1.3 is within 0.12 + 25%");
        assertNull(QuiltCache.load(KEY, set(40, 1.0f, 1.2f, 1.7f), 2, 3), "0.6 -> 1.2 is not");
        assertNull(QuiltCache.load(KEY, set(40, 1.0f, 0.6f, 0.9f), 2, 3), "1.7 -> 0.9 is not");

        QuiltCache.save(KEY, set(40, 1.0f, 0.6f, 1.7f), 2, 2, along, across, height);
        // A 2 x 2 grid expects four values per array, but six were saved, so load returns null.
        assertNull(QuiltCache.load(KEY, set(40, 1.0f, 0.6f, 1.7f), 2, 2), "arrays not one value a cell");
    }
}
