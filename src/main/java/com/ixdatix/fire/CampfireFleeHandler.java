/*
 * Makes a maid that takes fire damage while on a campfire run to a nearby fire-free spot. The
 * damage handler checks eligibility, picks a target through CampfireFleeSpot and stores a Flee
 * record in FLEES keyed by the maid's UUID. The tick handler re-drives that record on each tick
 * until arrival, timeout, a failed retarget or a stuck teleport, and stop removes it. Further hits
 * during a flee only renew its timer and radius, keeping the original start point and target.
 */
package com.ixdatix.fire;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.config.IxdaTixConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 篝火逃生：女仆站在篝火上受到火属性伤害时，给她找一个附近无火的落点并驱使她跑过去。
 * <p>
 * 目标同时交给寻路（navigation.moveTo）和 Brain 的 WALK_TARGET 记忆；每 tick 重新驱动，
 * 到达、超时、找不到新落点或长时间原地不动（直接传送到落点）时结束。
 */
@Mod.EventBusSubscriber(modid = "touhou_maid_sleep_well")
public final class CampfireFleeHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger("sleep_well/campfireFlee");

    /** 逃跑时的移动速度。 */
    private static final float FLEE_SPEED = 1.3F;
    /**
     * Passed to WalkTarget as its close-enough distance in blocks.
     */
    private static final int CLOSE_ENOUGH = 1;

    /**
     * Shared by both handlers; an entry existing is the only thing that makes onLivingTick act for
     * a maid.
     */
    private static final Map<UUID, Flee> FLEES = new ConcurrentHashMap<>();

    private CampfireFleeHandler() {
    }

    /**
     * 女仆受到伤害时判断是否为篝火伤害；是则开始（或续期）逃跑，否则在功能关闭时清掉残留的逃跑状态。
     */
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof EntityMaid maid)) {
            return;
        }
        if (!(maid.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (event.getAmount() <= 0F) {
            return;
        }
        boolean enabled = IxdaTixConfig.CAMPFIRE_FLEE_ENABLED.get();
        boolean fireDamage = event.getSource().m_269533_(DamageTypeTags.f_268745_);
        boolean standingOnCampfire = onLitCampfire(level, maid.m_20183_());
        // DAMAGE_LOGS is static and never reset, so only the first six damage events after class
        // load are logged.
        if (DAMAGE_LOGS++ < 6) {
            LOGGER.info("[篝火] 受伤事件 maid={} 伤害={} 火属性={} 站在篝火上={} 开关={} 睡={} 载具={} 位置={}",
                    maid.m_20148_().toString().substring(0, 8), event.getAmount(), fireDamage,
                    standingOnCampfire, enabled, maid.m_5803_(),
                    maid.m_20159_() || maid.m_20160_(), maid.m_20183_());
        }
        if (!CampfireFleePolicy.eligible(enabled, maid.m_6084_(), maid.m_5803_(),
                maid.m_20159_() || maid.m_20160_(), fireDamage, standingOnCampfire)) {
            // With the feature off, a leftover entry is dropped here; with it on but a
            // non-campfire hit, an existing flee keeps running from the tick handler.
            if (!enabled) {
                FLEES.remove(maid.m_20148_());
            }
            return;
        }
        // Out-of-range config values are clamped, e.g. 20 becomes 12 and 0 becomes 2.
        int radius = CampfireFleePolicy.clampRadius(IxdaTixConfig.CAMPFIRE_FLEE_RADIUS.get());
        Flee f = FLEES.get(maid.m_20148_());
        boolean fresh = f == null || f.target == null;
        if (fresh) {
            f = new Flee(maid, radius);
            f.startX = maid.m_20185_();
            f.startY = maid.m_20186_();
            f.startZ = maid.m_20189_();
            f.target = CampfireFleeSpot.find(level, maid, radius).orElse(null);
            // Nothing is stored or driven when no spot exists, so the next campfire hit searches
            // again from scratch.
            if (f.target == null) {
                FLEES.remove(maid.m_20148_());
                LOGGER.warn("[篝火] 找不到安全落点 maid={} 位置={} 半径={}",
                        maid.m_20148_().toString().substring(0, 8), maid.m_20183_(), radius);
                return;
            }
            FLEES.put(maid.m_20148_(), f);
            if (DRIVE_LOGS++ < 6) {
                LOGGER.info("[篝火] 开始逃跑 maid={} 从={} 跑向={} 半径={}",
                        maid.m_20148_().toString().substring(0, 8), maid.m_20183_(),
                        new BlockPos(
                                (int) Math.floor(f.target.f_82479_),
                                (int) Math.floor(f.target.f_82480_),
                                (int) Math.floor(f.target.f_82481_)),
                        radius);
            }
        }
        // Every qualifying hit restarts the 100-tick budget, so a maid hit repeatedly can flee
        // longer than FLEE_TICKS in total.
        f.radius = radius;
        f.ticksLeft = CampfireFleePolicy.FLEE_TICKS;
        drive(maid, f.target);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        if (!(event.getEntity() instanceof EntityMaid maid)) {
            return;
        }
        Flee f = FLEES.get(maid.m_20148_());
        if (f == null) {
            return;
        }
        // Any of these ends the flee; m_6084_ and m_5803_ are the calls the damage handler passes
        // to eligible as alive and sleeping.
        if (maid.m_213877_()
                || !maid.m_6084_()
                || maid.m_5803_()
                || !(maid.m_9236_() instanceof ServerLevel level)
                || !IxdaTixConfig.CAMPFIRE_FLEE_ENABLED.get()
                || f.target == null) {
            stop(maid);
            return;
        }
        // A maid 1.4 blocks from the target gives 1.96, within ARRIVED_SQR of 2.25, so the flee
        // stops.
        if (CampfireFleePolicy.arrived(maid.m_20182_().m_82557_(f.target))) {
            stop(maid);
            return;
        }
        // 判堵：离起点不到 0.5 格的 tick 计数，超过阈值说明寻路无效，直接传送到落点；一旦移动就归零。
        if (maid.m_20182_().m_82531_(f.startX, f.startY, f.startZ) < 0.25) {
            if (++f.stuckTicks > CampfireFleePolicy.STUCK_TICKS) {
                LOGGER.warn("[篝火] 寻路无效，直接把女仆移出火堆 maid={} 从={} 到={}",
                        shortId(maid), maid.m_20183_(), f.target);
                maid.m_6021_(f.target.f_82479_, f.target.f_82480_, f.target.f_82481_);
                maid.m_21573_().m_26573_();
                stop(maid);
                return;
            }
        } else {
            f.stuckTicks = 0;
        }
        // ticks starts at 0, so the first driven tick and every tenth after it is logged, with no
        // overall cap.
        if ((f.ticks % 10) == 0) {
            LOGGER.info("[篝火] 逃跑中 maid={} 位置={} 起点={} 卡住={} 剩余={} 目标={}",
                    shortId(maid), maid.m_20183_(),
                    new BlockPos((int) Math.floor(f.startX), (int) Math.floor(f.startY), (int) Math.floor(f.startZ)),
                    f.stuckTicks, f.ticksLeft,
                    new BlockPos((int) Math.floor(f.target.f_82479_), (int) Math.floor(f.target.f_82480_), (int) Math.floor(f.target.f_82481_)));
        }
        f.ticks++;
        // Checked after decrementing, so a fresh budget of 100 allows 99 drive calls here before
        // the flee ends.
        if (--f.ticksLeft <= 0) {
            stop(maid);
            return;
        }
        // 周期换点：每 RETARGET_TICKS 个 tick 重新找一次落点，找不到就结束逃跑。
        if (CampfireFleePolicy.needsRetarget(++f.ticksOnTarget)) {
            f.ticksOnTarget = 0;
            Vec3 fresh = CampfireFleeSpot.find(level, maid, f.radius).orElse(null);
            if (fresh == null) {
                stop(maid);
                return;
            }
            f.target = fresh;
        }
        drive(maid, f.target);
    }

    private static int DAMAGE_LOGS, DRIVE_LOGS;

    private static String shortId(EntityMaid maid) {
        return maid.m_20148_().toString().substring(0, 8);
    }

    /**
     * Sends the target to m_21573_ at FLEE_SPEED, stores a WalkTarget for BlockPos.m_274446_ of it
     * in the brain, and gives m_21563_ the same coordinates, so both movement routes aim at one
     * spot.
     */
    private static void drive(EntityMaid maid, Vec3 target) {
        maid.m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, FLEE_SPEED);
        maid.m_6274_().m_21879_(MemoryModuleType.f_26370_,
                new WalkTarget(
                        new BlockPosTracker(
                                BlockPos.m_274446_(target)),
                        FLEE_SPEED, CLOSE_ENOUGH));
        maid.m_21563_().m_24946_(target.f_82479_, target.f_82480_, target.f_82481_);
    }

    /**
     * The entry goes first so later ticks return early; the two calls after it undo the path and
     * the WALK_TARGET memory that drive set.
     */
    private static void stop(EntityMaid maid) {
        FLEES.remove(maid.m_20148_());
        maid.m_21573_().m_26573_();
        maid.m_6274_().m_21936_(MemoryModuleType.f_26370_);
    }

    /**
     * 判定女仆脚所在方块或脚下方块是否为篝火。
     */
    static boolean onLitCampfire(ServerLevel level, BlockPos feet) {
        // A campfire at the feet position or directly beneath it both count.
        return isLitCampfire(level, feet) || isLitCampfire(level, feet.m_7495_());
    }

    private static boolean isLitCampfire(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60734_() instanceof CampfireBlock && state.m_61143_(CampfireBlock.f_51227_);
    }

    /**
     * Per-maid flee state; start coordinates are fixed at creation, while target, radius and the
     * counters change in the handlers.
     */
    private static final class Flee {
        private final EntityMaid maid;
        private int radius;
        private int ticksLeft;
        private int ticksOnTarget;
        private int stuckTicks;
        private int ticks;
        private double startX, startY, startZ;
        private Vec3 target;

        private Flee(EntityMaid maid, int radius) {
            this.maid = maid;
            this.radius = radius;
        }
    }
}
