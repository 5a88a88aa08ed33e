// Stand-in for Minecraft's BlockPosTracker: tracks the centre of one block.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class BlockPosTracker implements PositionTracker {
    private final BlockPos pos;

    public BlockPosTracker(BlockPos pos) {
        this.pos = pos.m_7949_();
    }

    @Override
    public Vec3 currentPosition() {
        return Vec3.m_82512_(pos);
    }

    @Override
    public BlockPos currentBlockPosition() {
        return pos;
    }
}
