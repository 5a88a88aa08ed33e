// Stand-in for TouhouLittleMaid's TeleportHelper: moves a maid to a standable spot by her restrict centre.
package com.github.tartaricacid.touhoulittlemaid.util;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class TeleportHelper {
    private static final int SPREAD = 2;

    private TeleportHelper() {
    }

    /** Tries the centre, then rings of growing size around it, each at its height, one up and one down. */
    public static boolean teleportToRestrictCenter(EntityMaid maid) {
        if (!maid.hasRestriction()) {
            return false;
        }
        BlockPos centre = maid.m_21534_();
        for (int ring = 0; ring <= SPREAD; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                        continue;
                    }
                    for (int dy : new int[]{0, 1, -1}) {
                        BlockPos feet = centre.m_7918_(dx, dy, dz);
                        if (canStand(maid, feet)) {
                            maid.m_6021_(feet.m_123341_() + 0.5D, feet.m_123342_(), feet.m_123343_() + 0.5D);
                            maid.m_20334_(0.0D, 0.0D, 0.0D);
                            maid.m_21573_().m_26573_();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static boolean canStand(EntityMaid maid, BlockPos feet) {
        Level level = maid.m_9236_();
        if (!level.m_46859_(feet) || !level.m_46859_(feet.m_7494_()) || !level.m_8055_(feet.m_7495_()).m_280296_()) {
            return false;
        }
        return level.m_45756_(maid, maid.m_20191_().m_82386_(feet.m_123341_() + 0.5D - maid.m_20185_(),
                feet.m_123342_() - maid.m_20186_(), feet.m_123343_() + 0.5D - maid.m_20189_()));
    }
}
