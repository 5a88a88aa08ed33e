/*
 * Gathers the campfire flee constants and value-only checks so the handler and CampfireFleeSpot
 * share one set of thresholds; no method here touches world state.
 */
package com.ixdatix.fire;

/**
 * 篝火逃生的常量与纯判定逻辑。
 * <p>
 * 触发条件：伤害类型带 {@link net.minecraft.tags.DamageTypeTags#f_268745_} 标签，
 * 且女仆脚所在方块或脚下方块是 {@link net.minecraft.world.level.block.CampfireBlock}。
 */
public final class CampfireFleePolicy {

    /** 一次逃跑最多持续的 tick 数，超时即停止。 */
    public static final int FLEE_TICKS = 100;

    /** 每隔 N tick 重算一次目标落点。 */
    public static final int RETARGET_TICKS = 40;

    /** 卡住判定：离起点不到 0.5 格的 tick 数超过该值时，直接把女仆传送到落点。 */
    public static final int STUCK_TICKS = 20;

    /** 到达判定距离平方（1.5 格）。 */
    public static final double ARRIVED_SQR = 1.5 * 1.5;

    /** 候选落点离女仆的最小水平距离。 */
    public static final double MIN_FLEE_DIST = 3.0;

    /** 配置半径的钳制范围。 */
    public static final int MIN_RADIUS = 2;
    public static final int MAX_RADIUS = 12;

    /** 默认逃跑半径。 */
    public static final int DEFAULT_RADIUS = 6;

    private CampfireFleePolicy() {
    }

    /**
     * The lower bound applies first, then the upper: 1 gives 2, 7 stays 7, 15 gives 12.
     */
    public static int clampRadius(int radius) {
        return Math.min(MAX_RADIUS, Math.max(MIN_RADIUS, radius));
    }

    /** 是否为篝火伤害：伤害带火标签，且女仆脚所在或脚下是篝火。 */
    public static boolean isCampfireDamage(boolean fireDamage, boolean standingOnCampfire) {
        return fireDamage && standingOnCampfire;
    }

    /**
     * 总闸门：功能开启、存活、未睡觉、未骑乘/被骑乘，且为篝火伤害时才触发。
     */
    public static boolean eligible(boolean enabled,
                                   boolean alive,
                                   boolean sleeping,
                                   boolean riding,
                                   boolean fireDamage,
                                   boolean standingOnCampfire) {
        // Any blocking flag returns before the damage checks, so a riding maid on a campfire never
        // qualifies.
        if (!enabled || !alive || sleeping || riding) {
            return false;
        }
        return isCampfireDamage(fireDamage, standingOnCampfire);
    }

    public static boolean arrived(double distSqr) {
        // Inclusive: exactly 1.5 blocks away, distSqr 2.25, already counts as arrived.
        return distSqr <= ARRIVED_SQR;
    }

    /** 当前落点已保持 RETARGET_TICKS 个 tick 后需要换点。 */
    public static boolean needsRetarget(int ticksOnTarget) {
        // Inclusive, so a counter reaching 40 triggers; the caller resets it to 0.
        return ticksOnTarget >= RETARGET_TICKS;
    }
}
