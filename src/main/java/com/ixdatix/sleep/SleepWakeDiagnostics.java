/*
 * Logs sleep diagnostics and leaves maid behavior unchanged. A per-UUID Track in a shared map
 * remembers whether the maid was asleep on the previous tick, when she fell asleep and last woke,
 * how many wakes fell inside the repeat window, her last position, whether she jumped while
 * asleep, and the latest damage taken while asleep. onDamage fills in the damage. onTick detects
 * the asleep/awake transitions and writes the lines: one when she lies down again soon after a
 * wake, and two when she wakes.
 */
package com.ixdatix.sleep;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 睡姿唤醒/重躺诊断：记录女仆睡眠被打断、刚起身又躺下的情况。
 *
 * <p><b>只记录，不干预原版 AI。</b>
 *
 * <p>日志均带 {@code [诊断]} 前缀：
 * <ul>
 *   <li>{@code [诊断] 重新躺下} name gap（上次起身后窗口内又躺下）</li>
 *   <li>{@code [诊断] 入睡} name activity task dist（起身时输出）</li>
 *   <li>{@code [诊断] 起身} name slept activity task dist teleported damage wakeIdx（起身时输出）</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "touhou_maid_sleep_well")
public final class SleepWakeDiagnostics {

    private static final Logger LOGGER = LoggerFactory.getLogger("sleep_well/wake");

    /** 睡眠中位移大于此视为被传送/瞬移。 */
    private static final double TELEPORT_JUMP = 1.5D;
    /** "重新躺下"窗口：上次起身后这么久内又躺下即记录（秒 × 20）。 */
    private static final long REPEAT_WINDOW = 60L * DrowsySleepDecay.TICKS_PER_SECOND;

    private SleepWakeDiagnostics() {
    }

    private static final class Track {
        private boolean sleeping;
        private long sleptFrom;
        /**
         * -1 means she has never woken; the lastWake > 0 checks in onTick depend on this.
         */
        private long lastWake = -1L;
        private int wakesInWindow;

        private String damage = "";

        private Vec3 lastPos = Vec3.f_82478_;
        private boolean teleported;
    }

    private static final Map<UUID, Track> TRACKS = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof EntityMaid mob) || mob.m_9236_().m_5776_()) return;
        Track t = TRACKS.get(mob.m_20148_());
        if (t == null || !t.sleeping) return;
        // Only the latest hit is kept; an earlier one in the same sleep is overwritten. The amount
        // is formatted with one decimal in Locale.ROOT, so the decimal separator does not follow
        // the server locale.
        t.damage = event.getSource().m_19385_() + " ("
                + String.format(Locale.ROOT, "%.1f", event.getAmount()) + ")";
    }

    @SubscribeEvent
    public static void onTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof EntityMaid mob) || !(mob.m_9236_() instanceof ServerLevel level)) return;
        // An entry is created for every maid that ticks on the server, asleep or not.
        Track t = TRACKS.computeIfAbsent(mob.m_20148_(), k -> new Track());
        long now = level.m_46467_();
        boolean sleeping = mob.m_5803_();

        // The jump test compares against the previous tick's position, so it only counts a move of
        // more than 1.5 blocks within a single tick, and only while she is already marked asleep.
        if (t.sleeping && mob.m_20182_().m_82554_(t.lastPos) > TELEPORT_JUMP) t.teleported = true;
        t.lastPos = mob.m_20182_();

        if (sleeping && !t.sleeping) {
            // Example: she woke at game time 1000 and lies down at 1900; 900 ≤ 1200, so this logs
            // 45 seconds.
            if (t.lastWake > 0 && now - t.lastWake <= REPEAT_WINDOW) {
                LOGGER.info("[诊断] 重新躺下 maid={} 距上次起身 {} 秒", name(mob), (now - t.lastWake) / DrowsySleepDecay.TICKS_PER_SECOND);
            }
            t.sleeping = true;
            t.sleptFrom = now;
            // Reset for each sleep so the wake log reports only what happened during this one.
            t.teleported = false;
            t.damage = "";
        } else if (!sleeping && t.sleeping) {
            t.sleeping = false;
            // Counts wakes that chain within the window: wakes at 1000 and 1500 give 2; a next
            // wake at 3000 comes 1500 after and resets to 1. The window runs from the previous
            // wake, not the first.
            t.wakesInWindow = (t.lastWake > 0 && now - t.lastWake <= REPEAT_WINDOW) ? t.wakesInWindow + 1 : 1;
            t.lastWake = now;
            // Both lines are written when she wakes, so schedule, task and owner distance are read
            // as they are now, not as they were when sleep began.
            LOGGER.info("[诊断] 入睡 maid={} 日程={} 任务={} 主人距离={}",
                    name(mob), mob.getScheduleDetail().m_37998_(), taskUid(mob), ownerDistance(mob));
            // Seconds use integer division, so 59 ticks logs as 2.
            LOGGER.info("[诊断] 起身 maid={} 睡了={}秒 日程={} 任务={} 主人距离={} 传送={} 受伤={} 窗口内第{}次",
                    name(mob), (now - t.sleptFrom) / DrowsySleepDecay.TICKS_PER_SECOND,
                    mob.getScheduleDetail().m_37998_(), taskUid(mob), ownerDistance(mob),
                    t.teleported, t.damage.isEmpty() ? "无" : t.damage, t.wakesInWindow);
        }
    }

    /** 名字 + uuid 前 8 位。显示名可能重名，uuid 接上才能 grep 到单个女仆。 */
    private static String name(EntityMaid mob) {
        String uuid = mob.m_20148_().toString();
        // substring(0, 8) takes the first group of the UUID's standard string form.
        return mob.m_5446_().getString() + "/" + uuid.substring(0, 8);
    }

    /** 当前任务 uid；null 记成"无"。 */
    private static String taskUid(EntityMaid mob) {
        IMaidTask task = mob.getTask();
        return task == null ? "无" : task.getUid().toString();
    }

    /**
     * 到主人的距离；没有主人时记成"无主人"。
     */
    private static String ownerDistance(EntityMaid mob) {
        LivingEntity owner = mob.m_269323_();
        // The squared distance is square-rooted and shown with one decimal in Locale.ROOT.
        return owner == null ? "无主人"
                : String.format(Locale.ROOT, "%.1f", Math.sqrt(mob.m_20280_(owner)));
    }
}
