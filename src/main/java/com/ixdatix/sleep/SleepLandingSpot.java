/*
 * Finds a spot near the bed for a stalled maid. teleportVanillaOnce hands the move to
 * TouhouLittleMaid's TeleportHelper. find is the fallback: it scans a 5×5 square around the bed
 * nearest-first, at bed height and one block up, drops each probe to the ground with groundBelow
 * and accepts the first spot canStandAt approves. hasSupport is the ground test shared by the drop
 * and the standing check.
 */
package com.ixdatix.sleep;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.util.TeleportHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 兜底传送的"落脚点搜索"侧：在床附近找一个女仆能站稳的位置。
 */
public final class SleepLandingSpot {

    private SleepLandingSpot() {
    }

    /** 由 {@link #horizontalCandidates} 用：以床为中心水平搜索的半径（格）。 */
    static final int HORIZONTAL_SPREAD = 2;

    /** 由 {@link #groundBelow} 用：从候选 Y 往下最多掉几格找支撑面。 */
    static final int MAX_DROP = 4;

    /**
     * 用 TouhouLittleMaid 自带传送器把女仆搬到活动中心（{@code maid.m_21534_()}）。
     *
     * @return 自带传送器是否成功（false 即走 {@link #find} 本地搜索）
     */
    public static boolean teleportVanillaOnce(EntityMaid mob) {
        return TeleportHelper.teleportToRestrictCenter(mob);
    }

    /**
     * 在 sleepPos 周边搜一个安全落脚点。
     *
     * @param level    服务端世界
     * @param maid     女仆（用于碰撞检测）
     * @param sleepPos 床位方块位置
     * @return 安全落脚点（方块水平中心、脚在方块底面）；搜不到返回 empty
     */
    public static Optional<Vec3> find(ServerLevel level, EntityMaid maid, BlockPos sleepPos) {
        // Returns on the first hit, so candidate order decides which spot wins.
        for (BlockPos base : horizontalCandidates(sleepPos)) {
            // 先试床位同高，再试高一格。
            for (int dy = 0; dy <= 1; dy++) {
                BlockPos feet = groundBelow(level, base.m_7918_(0, dy, 0));
                if (feet != null && canStandAt(level, maid, feet)) {
                    // Example: feet (10, 64, -3) gives (10.5, 64.0, -2.5).
                    return Optional.of(new Vec3(feet.m_123341_() + 0.5D, feet.m_123342_(), feet.m_123343_() + 0.5D));
                }
            }
        }
        return Optional.empty();
    }

    /**
     * 以床为中心、按水平距离从近到远排列的候选位置（y 同床位）。
     */
    static List<BlockPos> horizontalCandidates(BlockPos sleepPos) {
        // With spread 2, side is 5 and 25 candidates are listed, the bed column included.
        int side = HORIZONTAL_SPREAD * 2 + 1;
        List<BlockPos> out = new ArrayList<>(side * side);
        for (int dx = -HORIZONTAL_SPREAD; dx <= HORIZONTAL_SPREAD; dx++) {
            for (int dz = -HORIZONTAL_SPREAD; dz <= HORIZONTAL_SPREAD; dz++) {
                out.add(sleepPos.m_7918_(dx, 0, dz));
            }
        }
        // 按曼哈顿距离近者优先，命中即早停。
        out.sort(Comparator.comparingInt(
                p -> Math.abs(p.m_123341_() - sleepPos.m_123341_())
                        + Math.abs(p.m_123343_() - sleepPos.m_123343_())));
        // List.sort is stable, so positions at equal Manhattan distance keep their dx-then-dz
        // insertion order; the bed column (distance 0) always comes first.
        return out;
    }

    /**
     * 从起始 Y 往下最多 {@link #MAX_DROP} 格，找一个「脚下有支撑、脚位开放」的位置。
     * 碰到世界底部，或脚位不空且脚下无支撑时放弃。
     */
    public static BlockPos groundBelow(ServerLevel level, BlockPos start) {
        BlockPos.MutableBlockPos cursor = start.m_122032_();
        // drop runs from 0 to MAX_DROP, so five positions are checked: the start and up to four
        // blocks below it.
        for (int drop = 0; drop <= MAX_DROP; drop++) {
            if (cursor.m_123342_() <= level.m_141937_()) {
                return null;  // 到达世界底部
            }
            // Success needs an empty feet block with solid, non-lava ground directly under it.
            if (hasSupport(level, cursor) && level.m_46859_(cursor)) {
                return cursor.m_7949_();
            }
            // Only a non-empty block with no support under it stops the search; a blocked block
            // that does have support, or an empty one without, moves the cursor down.
            if (!level.m_46859_(cursor) && !hasSupport(level, cursor)) {
                return null; // 撞上非坐立固体（如屋顶/树干），不再下扎
            }
            cursor.m_122184_(0, -1, 0); // 脚位当空 / 脚下无支撑：继续下落探底
        }
        // Running out of drops without finding ground also gives null, which find treats as a
        // miss.
        return null;
    }

    /**
     * {@code feet} 是否允许落脚：脚与头位为空气，脚下有支撑，且女仆包围盒移到该处（方块水平中心）后不撞任何东西。
     */
    public static boolean canStandAt(ServerLevel level, EntityMaid maid, BlockPos feet) {
        if (!level.m_46859_(feet) || !level.m_46859_(feet.m_7494_())) {
            return false;
        }
        if (!hasSupport(level, feet)) {
            return false;
        }
        // The maid's current box is shifted by the gap between the target point and her current
        // position, so it keeps its size and sits centered on the block with its bottom at feet Y.
        AABB box = maid.m_20191_().m_82386_(feet.m_123341_() + 0.5D - maid.m_20185_(),
                feet.m_123342_() - maid.m_20186_(), feet.m_123343_() + 0.5D - maid.m_20189_());
        if (!level.m_45756_(maid, box)) {
            return false;
        }
        return true;
    }

    /** 脚下方块不含岩浆且为坚实方块。 */
    private static boolean hasSupport(ServerLevel level, BlockPos feet) {
        BlockState ground = level.m_8055_(feet.m_7495_());
        // Ground whose fluid is tagged as lava is rejected before the solid test.
        if (ground.m_60819_().m_205070_(FluidTags.f_13132_)) {
            return false;
        }
        return ground.m_280296_();
    }
}
