// Stand-in for TouhouLittleMaid's SchedulePos: a maid's configured sleep point and its dimension.
package com.github.tartaricacid.touhoulittlemaid.entity.passive;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class SchedulePos {
    private BlockPos sleepPos;
    private ResourceLocation dimension;

    /** Host-only: sets (or, with a null point, clears) the sleep point in a dimension. */
    public void setSleepPos(BlockPos sleep, ResourceLocation dimension) {
        this.sleepPos = sleep;
        this.dimension = sleep == null ? null : dimension;
    }

    public boolean isConfigured() {
        return sleepPos != null && dimension != null;
    }

    public BlockPos getSleepPos() {
        return sleepPos;
    }

    public ResourceLocation getDimension() {
        return dimension;
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        if (isConfigured()) {
            tag.m_128405_("SleepX", sleepPos.m_123341_());
            tag.m_128405_("SleepY", sleepPos.m_123342_());
            tag.m_128405_("SleepZ", sleepPos.m_123343_());
            tag.m_128359_("Dimension", dimension.toString());
        }
        return tag;
    }

    void load(CompoundTag tag) {
        boolean set = tag.m_128441_("Dimension");
        setSleepPos(set ? new BlockPos(tag.m_128451_("SleepX"), tag.m_128451_("SleepY"), tag.m_128451_("SleepZ")) : null,
                set ? ResourceLocation.m_135820_(tag.m_128461_("Dimension")) : null);
    }
}
