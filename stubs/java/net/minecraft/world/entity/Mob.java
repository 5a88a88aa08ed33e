// Stand-in for Minecraft's Mob: navigation, look control and a home restriction.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

/**
 * This class has no goal or target selectors, unlike Minecraft's Mob.
 */
public class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private BlockPos restrictCenter = BlockPos.f_121853_;
    private int restrictRadius = -1;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public LookControl m_21563_() {
        return lookControl;
    }

    public BlockPos m_21534_() {
        return restrictCenter;
    }

    public void restrictTo(BlockPos center, int radius) {
        restrictCenter = center.m_7949_();
        restrictRadius = radius;
    }

    public boolean hasRestriction() {
        return restrictRadius != -1;
    }

    public void clearRestriction() {
        restrictRadius = -1;
    }
}
