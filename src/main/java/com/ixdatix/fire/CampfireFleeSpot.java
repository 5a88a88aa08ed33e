/*
 * Searches outward from the maid for a standable, hazard-free spot; the handler calls find when a
 * flee starts and on each retarget, and an empty result prevents or ends the flee.
 */
package com.ixdatix.fire;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.sleep.SleepLandingSpot;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * 在女仆周围找一个逃离篝火的落点：水平距离在 {@link CampfireFleePolicy#MIN_FLEE_DIST} 与半径之间，
 * 能站立，且周围 3×3×3 内没有危险方块。
 * <p>
 * 候选按离女仆的水平距离升序排列，每个候选依次尝试高度偏移 {0, +1, -1}，第一个合格的立即返回。
 */
public final class CampfireFleeSpot {

    private CampfireFleeSpot() {
    }

    public static Optional<Vec3> find(ServerLevel level, EntityMaid maid, int radius) {
        // Only a lower bound applies here; the handler already passes a radius clamped to 2..12.
        int r = Math.max(CampfireFleePolicy.MIN_RADIUS, radius);
        BlockPos origin = maid.m_20183_();

        // 候选集：半径 r 的圆内、离女仆至少 MIN_FLEE_DIST 的水平位置。
        List<BlockPos> candidates = new ArrayList<>();
        double minSqr = CampfireFleePolicy.MIN_FLEE_DIST * CampfireFleePolicy.MIN_FLEE_DIST;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double distSqr = (double) dx * dx + (double) dz * dz;
                // Keeps offsets with 9 ≤ dx² + dz² ≤ r²: for r = 6, (3,0) passes, (2,2) gives 8
                // and (5,4) gives 41, so both are dropped.
                if (distSqr > (double) r * r || distSqr < minSqr) {
                    continue;
                }
                candidates.add(origin.m_7918_(dx, 0, dz));
            }
        }
        // List.sort is stable, so offsets at equal distance keep the dx-then-dz loop order and the
        // choice is deterministic.
        candidates.sort(Comparator.comparingDouble(p ->
                (double) (p.m_123341_() - origin.m_123341_()) * (p.m_123341_() - origin.m_123341_())
                        + (double) (p.m_123343_() - origin.m_123343_()) * (p.m_123343_() - origin.m_123343_())));

        // 每个候选依次试同层、上一格、下一格。
        for (BlockPos horizontal : candidates) {
            for (int dy : new int[]{0, 1, -1}) {
                // A null from groundBelow or a failed canStandAt skips only this height offset,
                // not the whole column.
                BlockPos feet = SleepLandingSpot.groundBelow(level, horizontal.m_7918_(0, dy, 0));
                if (feet == null || !SleepLandingSpot.canStandAt(level, maid, feet)) {
                    continue;
                }
                if (!isFreeOfFire(level, feet)) {
                    continue;
                }
                // Centred on the block horizontally, at the height of its bottom face.
                return Optional.of(new Vec3(feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5));
            }
        }
        return Optional.empty();
    }

    /**
     * 落点周围（x±1, y±1, z±1 共 27 格）内没有任何危险方块时才算安全。
     */
    static boolean isFreeOfFire(ServerLevel level, BlockPos feet) {
        // The cube covers the feet block, the one below and every neighbour, so even a diagonally
        // adjacent hazard rejects the spot.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dy = -1; dy <= 1; dy++) {
                    if (isHazard(level, feet.m_7918_(dx, dy, dz))) {
                        return false;
                    }
                }
            }
        }
        return !isHazard(level, feet) && !isHazard(level, feet.m_7495_());
    }

    static boolean isHazard(ServerLevel level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        // Campfires count by block class alone, unlike the handler's own lit check, alongside
        // BaseFireBlock, Blocks.f_50450_ and fluids tagged FluidTags.f_13132_.
        if (s.m_60734_() instanceof CampfireBlock || s.m_60734_() instanceof BaseFireBlock) {
            return true;
        }
        if (s.m_60734_() == Blocks.f_50450_) return true;
        return s.m_60819_().m_205070_(FluidTags.f_13132_);
    }
}
