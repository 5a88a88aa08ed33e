// Stand-in for Minecraft's VoxelShape: a block's shape as boxes in block-local coordinates.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    private final List<AABB> boxes;

    private VoxelShape(List<AABB> boxes) {
        this.boxes = boxes;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape of(AABB... boxes) {
        return boxes.length == 0 ? EMPTY : new VoxelShape(List.of(boxes));
    }

    /**
     * Takes sixteenths of a block like Minecraft's Block.box; Minecraft keeps these factories in
     * Shapes, whose box takes 0 to 1.
     */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return of(new AABB(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16));
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> boxes() {
        return boxes;
    }

    public double m_83297_(Direction.Axis axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) {
            max = Math.max(max, axis.choose(b.f_82291_, b.f_82292_, b.f_82293_));
        }
        return max;
    }

    public double min(Direction.Axis axis) {
        double min = Double.POSITIVE_INFINITY;
        for (AABB b : boxes) {
            min = Math.min(min, axis.choose(b.f_82288_, b.f_82289_, b.f_82290_));
        }
        return min;
    }
}
