/*
 * Scans a box around a maid's block position, four blocks up and down and sixteen blocks each way
 * horizontally, for a maid bed whose OCCUPIED property is false, and returns the first one met in
 * loop order.
 */
package com.ixdatix.liein;

import com.github.tartaricacid.touhoulittlemaid.block.BlockMaidBed;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 在女仆周围找一张空闲的女仆床。
 */
public final class MaidBedFinder {

    private MaidBedFinder() {}

    public static final int RADIUS = 16;     // 水平半径
    private static final int VERTICAL = 4;    // 垂直半径

    /** 按扫描顺序返回半径内第一张空闲（OCCUPIED=false）的女仆床 */
    public static Optional<BlockPos> find(EntityMaid maid) {
        // Only a ServerLevel is searched; any other level yields empty at once.
        if (!(maid.m_9236_() instanceof ServerLevel level)) return Optional.empty();
        BlockPos origin = maid.m_20183_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Layers run from the lowest dy upward, so a free bed four blocks below beats one right
        // beside the maid; at most 9 × 33 × 33 = 9801 positions are read.
        for (int dy = -VERTICAL; dy <= VERTICAL; dy++) {
            for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                    pos.m_122178_(origin.m_123341_() + dx, origin.m_123342_() + dy, origin.m_123343_() + dz);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60734_() instanceof BlockMaidBed
                            && !state.m_61143_(BlockMaidBed.OCCUPIED)) {
                        return Optional.of(pos.m_7949_());
                    }
                }
            }
        }
        return Optional.empty();
    }
}
