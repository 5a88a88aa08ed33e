/*
 * Integer arithmetic for speeding up the drowsy effect's decay during sleep; SleepEffectsHandler
 * calls it once per 20 sleeping ticks.
 */
package com.ixdatix.sleep;

/**
 * 睡眠中女仆【困倦】的加速消退：每秒在原版自然流逝的 20 tick 之外再额外扣除一部分，
 * 合计每秒消退 {@code seconds} 秒；{@code seconds <= 1} 时与原版消退一致，不加速。
 */
public final class DrowsySleepDecay {
    public static final int TICKS_PER_SECOND = 20;

    private DrowsySleepDecay() {}

    /** 与 {@link #remainingTicks(int, int)} 配对用；{@code seconds <= 1} 时为 0。 */
    public static int bonusTicksPerSecond(int seconds) {
        if (seconds <= 1) {
            return 0;
        }
        // For seconds = 3 this gives 60 - 20 = 40 extra ticks, which together with the 20 that
        // pass naturally makes three seconds of decay per second.
        return seconds * TICKS_PER_SECOND - TICKS_PER_SECOND;
    }

    /** 当前剩余 tick 在 {@code seconds} 秒消退速度下，扣掉额外消退后的剩余 tick。 */
    public static int remainingTicks(int current, int seconds) {
        // The result can be zero or negative, and callers treat that as the effect running out.
        return current - bonusTicksPerSecond(seconds);
    }
}
