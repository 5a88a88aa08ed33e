/*
 * Per-maid counters behind the fallback: a cooldown clock, a sampling window that keeps the best
 * squared distance to the bed and how many later samples failed to beat it, and a teleport count
 * for the current rest period. The handler calls tick once per game tick before reading
 * stalledSamples, then onTeleported or onFellAsleep after acting, and both of these reset the
 * window.
 */
package com.ixdatix.sleep;

/**
 * 单个女仆的睡姿兜底追踪状态。纯 JDK、无 Minecraft 依赖——每 tick 由
 * {@code SleepFallbackHandler} 调 {@link #tick} 喂入两个事实：当前是否在休息日程、当前到床的距离²。
 * 每 {@link SleepFallbackPolicy#SAMPLE_INTERVAL_TICKS} tick 采样一次：距离比已知最小值收窄足够即重置停滞计数，
 * 否则累计连续停滞采样数。
 *
 * <p>{@link #onTeleported} 记一次传送并重启冷却，{@link #clearWindow} 清零采样进度。</p>
 */
public final class SleepFallbackTracker {

    /** 自上次传送后经历的 tick 数（刚传送时=0）。满 {@link SleepFallbackPolicy#TELEPORT_COOLDOWN_TICKS} 才放行下一次。 */
    private int ticksSinceLastTeleport;

    /** 距上次采样的 tick 计数，满 {@code SleepFallbackPolicy.SAMPLE_INTERVAL_TICKS} 则采样并清零。 */
    private int ticksSinceSample;
    /** 连续无进展的采样数；到 samplesNeeded 判为卡。 */
    private int stalledSamples;
    /** 本窗口已采样到的最小到床距离²。 */
    private double bestDistSqr = Double.MAX_VALUE;
    /** 本窗口是否已采样过（首采设基线）。 */
    private boolean sampled;
    /** 上次 tick 时是否在休息日程。 */
    private boolean resting;
    /** 本趟休息已传送次数。达 {@code maxTeleports} 后 {@link SleepFallbackPolicy#eligible} 不再放行。 */
    private int teleportsThisNap;

    /**
     * 每 tick 调用。不在休息时清窗口并清零传送次数；刚进入休息时清窗口；休息中每到采样边界采样一次。
     *
     * @param restingNow 当前 tick 是否在休息日程
     * @param distSqr   当前到床距离²
     */
    public void tick(boolean restingNow, double distSqr) {
        // Counted even outside rest, so the cooldown keeps running while the maid is awake.
        ticksSinceLastTeleport++;

        if (!restingNow) {
            resting = false;
            clearWindow();
            // Leaving rest ends the nap, so the teleport budget is restored for the next one.
            teleportsThisNap = 0;
            return;
        }
        if (!resting) {
            resting = true;
            clearWindow();  // 刚进入休息：从头开始采样
        }
        // 每 SAMPLE_INTERVAL_TICKS tick 采样一次。
        if (++ticksSinceSample < SleepFallbackPolicy.SAMPLE_INTERVAL_TICKS) {
            return;
        }
        ticksSinceSample = 0;
        sample(distSqr);
    }

    /**
     * 首采设基线；之后距离² 至少收窄 {@link SleepFallbackPolicy#MIN_PROGRESS_SQR} 即更新基线并清零停滞数，否则停滞数 +1。
     */
    private void sample(double distSqr) {
        if (!sampled) {
            sampled = true;
            bestDistSqr = distSqr;
            stalledSamples = 0;
            return;
        }
        // Progress is measured against the best distance so far, not the previous sample: best
        // 100, then 99.5 is a stall (0.5 < 1), then 98 becomes the new baseline. Moving away from
        // the bed also counts as a stall.
        if (bestDistSqr - distSqr >= SleepFallbackPolicy.MIN_PROGRESS_SQR) {
            bestDistSqr = distSqr;
            stalledSamples = 0;
        } else {
            stalledSamples++;
        }
    }

    /** 本窗口已累计的停滞采样数。仅读。 */
    public int stalledSamples() {
        return stalledSamples;
    }

    /** 本趟已传送次数。仅读（判上限用）。 */
    public int teleportsThisNap() {
        return teleportsThisNap;
    }

    /** 自上次传送后的 tick 数。仅读（判冷却用）。 */
    public int ticksSinceLastTeleport() {
        return ticksSinceLastTeleport;
    }

    /**
     * 记一次传送：传送次数 +1、距上次传送清零（开始新一轮冷却）、清采样窗口重判。
     * 由 Handler 在成功搬女仆后调。
     */
    public void onTeleported() {
        teleportsThisNap++;
        ticksSinceLastTeleport = 0;
        clearWindow();
    }

    /** 女仆已自然入睡 → 清零这趟的传送次数，顺手清采样窗口。 */
    public void onFellAsleep() {
        // The cooldown is not reset here, so it keeps counting from the last teleport.
        teleportsThisNap = 0;
        clearWindow();
    }

    /** 从零重开采样窗口（计数=0、基线=∞、下一次采样重设基线）。 */
    public void clearWindow() {
        ticksSinceSample = 0;
        stalledSamples = 0;
        sampled = false;
        bestDistSqr = Double.MAX_VALUE;
    }
}
