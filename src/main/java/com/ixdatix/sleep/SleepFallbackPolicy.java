/*
 * Pure decision rules for the sleep fallback: clamping of config values, turning a seconds setting
 * into a sample count, the eligibility gate checked each tick, and the stall test.
 * SleepFallbackTracker produces the counts fed in here and SleepFallbackHandler combines the
 * answers; nothing here holds state.
 */
package com.ixdatix.sleep;

/**
 * 睡姿兜底的"决策"侧——纯 JDK，无 Minecraft/Forge 依赖。
 *
 * <p>设计：女仆在休息日程里迟迟走不到床（到床距离长期不收窄），就把她传送到床边兜底。
 */
public final class SleepFallbackPolicy {

    private SleepFallbackPolicy() {
    }

    /** 采样间隔（tick）：追踪器每 20 tick 采样一次到床距离。 */
    public static final int SAMPLE_INTERVAL_TICKS = 20;

    /** 默认判卡秒数。 */
    public static final int DEFAULT_SECONDS = 5;
    /** 判卡秒数下限（config 夹取用）。 */
    public static final int MIN_SECONDS = 2;
    /** 判卡秒数上限（config 夹取用）。 */
    public static final int MAX_SECONDS = 60;

    /** 默认每趟休息最多传送次数。 */
    public static final int DEFAULT_MAX_TELEPORTS = 2;
    /** 传送次数上限（config 夹取用，超过即夹到此值）。 */
    public static final int MAX_TELEPORTS_CAP = 5;

    /** 近床阈值平方（3 格）：到床距离² 不大于此值时不传送。 */
    public static final double MIN_DIST_SQR = 9.0D;

    /** 相邻采样之间到床距离² 至少收窄这么多才算有进展。 */
    public static final double MIN_PROGRESS_SQR = 1.0D;

    /** 传送冷却（tick）：两次传送的最小间隔。 */
    public static final int TELEPORT_COOLDOWN_TICKS = 200;

    /** 把配置秒数夹到 [MIN_SECONDS, MAX_SECONDS]。 */
    public static int clampSeconds(int seconds) {
        return Math.min(MAX_SECONDS, Math.max(MIN_SECONDS, seconds));
    }

    /** 把配置的单趟传送次数夹到 [0, MAX_TELEPORTS_CAP]。0 即禁用兜底。 */
    public static int clampMaxTeleports(int maxTeleports) {
        return Math.min(MAX_TELEPORTS_CAP, Math.max(0, maxTeleports));
    }

    /**
     * 由配置秒数算出"连续 N 次采样无进展才算卡"所需的采样次数。
     * 每 {@link #SAMPLE_INTERVAL_TICKS} tick 采样一次；至少 1 次。
     */
    public static int samplesNeeded(int seconds) {
        // ticks is seconds × 20 and is then divided by 20 again, so the result equals the clamped
        // seconds: 1 becomes 2, 90 becomes 60. The max(1, …) floor cannot bind while MIN_SECONDS
        // is 2.
        int ticks = clampSeconds(seconds) * SAMPLE_INTERVAL_TICKS;
        return Math.max(1, ticks / SAMPLE_INTERVAL_TICKS);
    }

    /**
     * 当前 tick 是否允许兜底传送。需同时满足：
     * <ul>
     *   <li>{@code enabled} 开启。</li>
     *   <li>{@code resting} 处于休息日程，且未 {@code sleeping}、未 {@code inVehicle}。</li>
     *   <li>{@code configured}、{@code hasSleepPos}、{@code sameDimension} 床位合法。</li>
     *   <li>{@code distSqr} &gt; {@link #MIN_DIST_SQR}。</li>
     *   <li>{@code maxTeleports} &gt; 0 且 {@code teleportsThisNap} &lt; {@code maxTeleports}。</li>
     *   <li>{@code ticksSinceLastTeleport} &ge; {@link #TELEPORT_COOLDOWN_TICKS}。</li>
     * </ul>
     */
    public static boolean eligible(boolean enabled, boolean resting, boolean sleeping, boolean inVehicle,
                                   boolean configured, boolean hasSleepPos, boolean sameDimension, double distSqr,
                                   int teleportsThisNap, int maxTeleports, int ticksSinceLastTeleport) {
        if (!enabled) {
            return false;
        }
        if (!resting || sleeping || inVehicle) {
            return false;
        }
        if (!configured || !hasSleepPos || !sameDimension) {
            return false;
        }
        // Written as a negation so a NaN distance is rejected too. Double.MAX_VALUE, used for a
        // missing bed, passes here and relies on the checks above. Example: 3.5 blocks gives 12.25
        // > 9, allowed; exactly 3 blocks gives 9, rejected.
        if (!(distSqr > MIN_DIST_SQR)) {
            return false;
        }
        // A maxTeleports of 0 or less always rejects, even if the caller skipped
        // clampMaxTeleports.
        if (maxTeleports <= 0 || teleportsThisNap >= maxTeleports) {
            return false;
        }
        // 200 ticks is 10 seconds at 20 ticks per second.
        return ticksSinceLastTeleport >= TELEPORT_COOLDOWN_TICKS;
    }

    /**
     * 连续 {@code samplesNeeded} 次采样无进展 → 卡住。
     */
    public static boolean stuck(int stalledSamples, int samplesNeeded) {
        // A non-positive samplesNeeded never counts as stuck, so a zero threshold cannot cause a
        // teleport on every tick.
        return samplesNeeded > 0 && stalledSamples >= samplesNeeded;
    }
}
