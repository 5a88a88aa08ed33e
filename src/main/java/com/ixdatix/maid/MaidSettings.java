/*
 * Holds one maid's saved sleep preferences, its sleep counter, a saved task id and its quilt look,
 * and turns them to and from a CompoundTag under the TAG_ keys. Setters and getters replace null
 * input, and an empty style, with defaults, so readers always get a non-null style, border and
 * params. serializeNBT writes through those getters. deserializeNBT fills the fields from a tag,
 * using defaults for keys the tag lacks.
 */
package com.ixdatix.maid;

import com.ixdatix.client.quilt.QuiltParams;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * 每只女仆**可持久化**的偏好数据，经 AttachCapabilitiesEvent 挂在女仆上。
 * 纯数据，不碰运行时实体。
 */
public final class MaidSettings implements INBTSerializable<CompoundTag> {

    /** NBT key。 */
    public static final String TAG_WINTER_SKIP = "WinterSkip";
    public static final String TAG_SAVED_TASK  = "SavedTask";
    public static final String TAG_LIE_IN      = "LieIn";
    /** 该女仆累计入睡次数。 */
    public static final String TAG_SLEEP_COUNT = "SleepCount";
    /** 当前使用的被子样式 id（默认 {@link #DEFAULT_QUILT}）。 */
    public static final String TAG_QUILT_STYLE = "QuiltStyle";
    /** 当前使用的被套样式 id（可空串=不画）。 */
    public static final String TAG_QUILT_BORDER = "QuiltBorder";
    /** 被子的调色参数。 */
    public static final String TAG_QUILT_PARAMS = "QuiltParams";

    /** 默认被子样式 id。 */
    public static final String DEFAULT_QUILT = "solid";

    private boolean winterSkip;
    // 赖床睡默认开
    private boolean lieIn = true;
    /** 累计入睡次数。 */
    private int sleepCount;
    private String savedTaskId = "";
    /** 女仆当前用的被子样式 id（默认 "solid"）。持久化。 */
    private String quiltStyle = DEFAULT_QUILT;
    /** 女仆当前用的被套样式 id（空串=不画外边框）。持久化。 */
    private String quiltBorder = "";
    /** 被子的调色参数。持久化。 */
    private QuiltParams quiltParams = QuiltParams.DEFAULT;

    /**
     * The one-argument form leaves lie-in on; both constructors leave the counter at zero, the
     * task id empty and the quilt at its defaults.
     */
    public MaidSettings(boolean winterSkipDefault) { this(winterSkipDefault, true); }

    public MaidSettings(boolean winterSkipDefault, boolean lieInDefault) {
        this.winterSkip = winterSkipDefault;
        this.lieIn = lieInDefault;
    }

    public boolean winterSkip() { return winterSkip; }
    public void setWinterSkip(boolean v) { this.winterSkip = v; }
    public boolean lieIn() { return lieIn; }
    public void setLieIn(boolean v) { this.lieIn = v; }

    public int sleepCount() { return sleepCount; }
    /** 入睡次数加一，返回新值。 */
    public int incrementSleepCount() { return ++sleepCount; }

    public String savedTaskId() { return savedTaskId; }
    /**
     * Null becomes an empty string, so serializeNBT never writes a null task id.
     */
    public void setSavedTaskId(String v) { this.savedTaskId = v == null ? "" : v; }

    /** 女仆被子样式 id。
     *  空 → 默认 {@link #DEFAULT_QUILT}。 */
    public String quiltStyle() {
        // Checked here as well as in the setter because deserializeNBT writes the field directly;
        // an empty stored style still reads as solid.
        return quiltStyle == null || quiltStyle.isEmpty() ? DEFAULT_QUILT : quiltStyle;
    }

    public void setQuiltStyle(String v) {
        this.quiltStyle = v == null || v.isEmpty() ? DEFAULT_QUILT : v;
    }

    /** 被子调色参数（永不为 null）。 */
    public QuiltParams quiltParams() {
        return quiltParams == null ? QuiltParams.DEFAULT : quiltParams;
    }

    public void setQuiltParams(QuiltParams v) {
        this.quiltParams = v == null ? QuiltParams.DEFAULT : v;
    }

    /** 女仆被套样式 id。空串=不画外边框。 */
    public String quiltBorder() { return quiltBorder == null ? "" : quiltBorder; }

    public void setQuiltBorder(String v) { this.quiltBorder = v == null ? "" : v; }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_(TAG_WINTER_SKIP, winterSkip);
        tag.m_128359_(TAG_SAVED_TASK, savedTaskId);
        tag.m_128379_(TAG_LIE_IN, lieIn);
        tag.m_128405_(TAG_SLEEP_COUNT, sleepCount);
        // Writing through the getters stores solid for a null or empty style, an empty string for
        // a null border and DEFAULT for null params.
        tag.m_128359_(TAG_QUILT_STYLE, quiltStyle());
        tag.m_128359_(TAG_QUILT_BORDER, quiltBorder());
        tag.m_128365_(TAG_QUILT_PARAMS, quiltParams().save());
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // A tag without this key yields true, whatever default the constructor was given; the same
        // rule holds for lie-in below.
        this.winterSkip =
                !tag.m_128441_(TAG_WINTER_SKIP) || tag.m_128471_(TAG_WINTER_SKIP);
        this.savedTaskId = tag.m_128461_(TAG_SAVED_TASK);
        // 赖床没存过 → 默认开
        this.lieIn =
                !tag.m_128441_(TAG_LIE_IN) || tag.m_128471_(TAG_LIE_IN);
        this.sleepCount = tag.m_128451_(TAG_SLEEP_COUNT);
        // A missing key gives the default style; a present but empty one is kept and then mapped
        // to solid by quiltStyle().
        this.quiltStyle = tag.m_128441_(TAG_QUILT_STYLE)
                ? tag.m_128461_(TAG_QUILT_STYLE) : DEFAULT_QUILT;
        this.quiltBorder = tag.m_128441_(TAG_QUILT_BORDER)
                ? tag.m_128461_(TAG_QUILT_BORDER) : "";
        this.quiltParams = QuiltParams.load(tag.m_128469_(TAG_QUILT_PARAMS));
    }
}
