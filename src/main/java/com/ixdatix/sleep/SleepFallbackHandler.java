/*
 * Runs on every living-entity tick and, for maids on the server only, feeds the rest state and
 * squared distance to the bed into a per-maid SleepFallbackTracker. It then asks
 * SleepFallbackPolicy whether a teleport is allowed now and whether the maid has stalled. When
 * both answers are yes, teleport moves the maid near the sleep position, first through
 * TouhouLittleMaid's TeleportHelper and then through SleepLandingSpot's own search, and the
 * tracker is told so it restarts its cooldown. Tracker state lives in a shared UUID-keyed map and
 * is dropped on every early exit, so a maid that comes back starts with a fresh tracker.
 */
package com.ixdatix.sleep;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.SchedulePos;
import com.ixdatix.config.IxdaTixConfig;
import com.ixdatix.liein.LieInHandler;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 睡姿兜底的执行侧：每 tick 跑 {@link LivingEvent.LivingTickEvent}，把"想睡却卡着的"女仆传送到床边。
 *
 * <p>这是个侧路，不是新睡眠逻辑——只在 {@link SleepFallbackPolicy#eligible} 放行且
 * {@link SleepFallbackPolicy#stuck} 判卡住后，把它搬到床附近，让原版 sleep AI 自己触发入睡。
 */
@Mod.EventBusSubscriber(modid = "touhou_maid_sleep_well")
public final class SleepFallbackHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger("sleep_well/sleepFallback");

    /** 每个女仆一份追踪状态（会话内）。 */
    private static final Map<UUID, SleepFallbackTracker> TRACKERS = new ConcurrentHashMap<>();

    private SleepFallbackHandler() {
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // 只服务端。
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        if (!(event.getEntity() instanceof EntityMaid maid) || !(maid.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        UUID id = maid.m_20148_();
        // When this check fails the tracker is discarded, so no entry stays in TRACKERS for this
        // maid.
        if (maid.m_213877_() || !maid.m_6084_()) {
            TRACKERS.remove(id);
            return;
        }
        if (LieInHandler.suppressesScheduleChase(maid)) {
            TRACKERS.remove(id);
            return;
        }
        if (!IxdaTixConfig.SLEEP_FALLBACK_ENABLED.get()) {
            TRACKERS.remove(id);
            return;
        }
        // clampMaxTeleports turns any negative setting into 0, so 0 or below switches the fallback
        // off and discards the tracker; values above 5 act as 5.
        int maxTeleports = SleepFallbackPolicy.clampMaxTeleports(IxdaTixConfig.SLEEP_FALLBACK_MAX_TELEPORTS.get());
        if (maxTeleports <= 0) {
            TRACKERS.remove(id);
            return;
        }

        // —— 读取当前状态 ——
        boolean resting = maid.getScheduleDetail() == Activity.f_37982_;
        boolean sleeping = maid.m_5803_();
        SchedulePos pos = maid.getSchedulePos();
        BlockPos sleepPos = pos.getSleepPos();
        // configured already requires a non-null sleepPos, which is why it is passed to eligible
        // for both configured and hasSleepPos below.
        boolean configured = pos.isConfigured() && sleepPos != null;
        boolean sameDim = configured && level.m_46472_().m_135782_().equals(pos.getDimension());
        boolean inVehicle = maid.m_20159_() || maid.m_20160_();
        // 到床方块中心的距离²；无床位或不在同一维度时为 Double.MAX_VALUE。
        double distSqr = (configured && sameDim)
                ? Vec3.m_82512_(sleepPos).m_82557_(maid.m_20182_())
                : Double.MAX_VALUE;

        SleepFallbackTracker tracker = TRACKERS.computeIfAbsent(id, k -> new SleepFallbackTracker());
        // tick runs before the sleeping check so the cooldown counter and sampling window advance
        // on every tick, asleep or not.
        tracker.tick(resting, distSqr);

        // 已入睡：说明原版自己睡着了，无需兜底，顺手清窗口。
        if (sleeping) {
            tracker.onFellAsleep();
            return;
        }

        // With the default 5 seconds this yields 5, so five 20-tick samples without progress after
        // the baseline are needed.
        int samplesNeeded = SleepFallbackPolicy.samplesNeeded(IxdaTixConfig.SLEEP_FALLBACK_SECONDS.get());
        // enabled is passed as true and sleeping as false because the returns above already
        // settled both; a missing bed gives distSqr Double.MAX_VALUE, which the tracker counts as
        // a stall, but this call rejects it on configured first.
        if (!SleepFallbackPolicy.eligible(true, resting, /*sleeping*/false, inVehicle,
                configured, configured, sameDim, distSqr,
                tracker.teleportsThisNap(), maxTeleports, tracker.ticksSinceLastTeleport())) {
            return;
        }
        if (!SleepFallbackPolicy.stuck(tracker.stalledSamples(), samplesNeeded)) {
            return;
        }

        // —— 走到这里：判定真卡住，执行兜底瞬移 ——
        if (!teleport(level, maid, sleepPos)) {
            return;
        }
        // Only a successful move counts toward maxTeleports and restarts the 200-tick cooldown and
        // the sampling window.
        tracker.onTeleported();
    }

    /**
     * 把女仆搬到 sleepPos 附近一个能站稳的点，并清掉在走的路。
     *
     * <p>优先用 TouhouLittleMaid 自带的传送到活动中心（{@link SleepLandingSpot#teleportVanillaOnce}），
     * 失败再回落到本 mod 的 {@link SleepLandingSpot#find} 搜索。
     */
    private static boolean teleport(ServerLevel level, EntityMaid maid, BlockPos sleepPos) {
        // The helper targets the restrict center, not sleepPos; the branch below logs when the two
        // differ.
        if (SleepLandingSpot.teleportVanillaOnce(maid)) {
            clearPathing(maid);
            if (!maid.m_21534_().equals(sleepPos)) {
                LOGGER.debug("Sleep fallback: moved maid {} to restrict center {} (sleep point {} differs; home mode off?)",
                        maid.m_20148_(), maid.m_21534_(), sleepPos);
            } else {
                LOGGER.debug("Sleep fallback: moved maid {} to vanilla landing near {}", maid.m_20148_(), sleepPos);
            }
            return true;
        }

        Optional<Vec3> spot = SleepLandingSpot.find(level, maid, sleepPos);
        if (spot.isEmpty()) {
            LOGGER.debug("Sleep fallback: no safe landing for maid {} around {}", maid.m_20148_(), sleepPos);
            return false;
        }
        Vec3 dest = spot.get();
        // The destination's X and Z are block centers and its Y is the block's bottom face, as
        // returned by find.
        maid.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
        // 瞬移后清速度，防带着下坠/向前速度飞偏。
        maid.m_20334_(0.0D, 0.0D, 0.0D);
        clearPathing(maid);
        LOGGER.debug("Sleep fallback: moved maid {} to searched landing {}", maid.m_20148_(), dest);
        return true;
    }

    /**
     * Stops the current navigation and erases two brain memories so the maid does not keep
     * following a route planned before she was moved.
     */
    private static void clearPathing(EntityMaid maid) {
        maid.m_21573_().m_26573_();
        maid.m_6274_().m_21936_(MemoryModuleType.f_26370_);
        maid.m_6274_().m_21936_(MemoryModuleType.f_26371_);
    }
}
