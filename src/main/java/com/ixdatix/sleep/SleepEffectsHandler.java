/*
 * Tracks each maid's sleep on the server and turns it into vigor or drowsy effects. onTick runs on
 * every maid tick: it keeps a per-maid Track in TRACKS, drives a rest-window state machine from
 * the maid's schedule, and counts sleep ticks that fall inside the window. While she sleeps it
 * also regenerates health and shortens drowsy. On the first awake tick after a sleep it chooses
 * between vigor and drowsy, while a maid who is awake when the window closes is judged by
 * judgeDrowsy instead. onSleepFinished patches the same Track objects when players skip the night,
 * because those ticks never reach onTick.
 */
package com.ixdatix.sleep;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.advancement.Achievements;
import com.ixdatix.config.IxdaTixConfig;
import com.ixdatix.effect.IxdaTixEffects;
import com.ixdatix.liein.LieInHandler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.level.SleepFinishedTimeEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod.EventBusSubscriber(modid = "touhou_maid_sleep_well")
public final class SleepEffectsHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger("sleep_well/effects");
    /** 醒来判定的最短睡眠时长（ticks，1000 = 50s = 1 个游戏小时）。 */
    private static final int MIN_SLEEP_TICKS = 1000;
    /**
     * 一次睡眠被认作"有效睡眠"所需的【在休息窗口内累计】睡眠 tick 数。
     * 窗口外的零碎睡眠不计入，攒不够这个数就不算睡够。
     */
    private static final int MIN_WINDOW_SLEEP_TICKS = 1000;
    /** 休息窗口关闭宽限（ticks）约 2 秒：离开 REST 槽位持续达到此值才算真正离开窗口。 */
    private static final int WINDOW_CLOSE_GRACE = 40;
    /** 睡眠回血间隔（ticks），每 60 tick 恢复 {@link #REGEN_AMOUNT} 点。 */
    private static final int REGEN_INTERVAL = 60;
    private static final float REGEN_AMOUNT = 1.0F;
    /** 困倦缩短的封顶睡眠量：窗口内累计睡满这么多 tick，缩短效果达到上限。 */
    private static final int FULL_NIGHT_TICKS = 10000;
    /**
     * Upper bound on any stacked vigor or drowsy duration in addStacked, so repeated nights can't
     * push an effect past 24000 ticks.
     */
    private static final int MAX_STACK_TICKS = 24000;
    /**
     * 缩短幅度上限：窗口内睡满 {@link #FULL_NIGHT_TICKS} 时免去的比例。
     * 0.75 即最多缩短基准的 75%，不彻底清零。
     */
    private static final float DROWSY_SHORTEN_MAX = 0.75F;
    /** 困倦在睡眠中消退的计时间隔（ticks）。 */
    private static final int DROWSY_DECAY_INTERVAL = 20;
    /**
     * Per-maid state keyed by UUID, created lazily on a maid's first tick; onSleepFinished reads
     * these entries while onTick updates them.
     */
    private static final Map<UUID, Track> TRACKS = new ConcurrentHashMap<>();
    /**
     * Counts calls to log() for its switch from INFO to DEBUG.
     */
    private static final AtomicInteger LOGS = new AtomicInteger();

    private SleepEffectsHandler() {
    }

    /**
     * 玩家睡过整夜：世界时间一下拨到次日，tick 事件来不及累计这一段。
     * 直接把跳过的时长记进还在睡着的女仆的窗内睡眠计数，并标记为跳夜觉。
     */
    @SubscribeEvent
    public static void onSleepFinished(SleepFinishedTimeEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Ticks the clock jumps forward: with the level at 13000 and a new time of 24000, skipped
        // is 11000; a new time that is not ahead of the current one ends the handler.
        long skipped = Math.max(0L, event.getNewTime() - level.m_46468_());
        if (skipped <= 0L) {
            return;
        }
        int credited = 0;
        int awakeMaids = 0;
        // Clamped to int because the window counter is an int while the time difference is a long.
        int skipTicks = (int) Math.min(Integer.MAX_VALUE, skipped);
        for (Track track : TRACKS.values()) {
            // 只有此刻还在床上的女仆才记作睡了这一觉
            if (!track.sleeping) {
                // Awake maids keep their Track untouched and are only counted for the log.
                awakeMaids++;
                continue;
            }
            track.windowSleepTicks += skipTicks;
            track.sleptInWindow = true;
            // 把 sleepStart 往前挪，起床判定时 slept 就包含跳过的时长
            track.sleepStart -= skipped;
            // skippedNight makes the next wake count as long enough regardless of the other
            // checks, and clearing wokeInWindow marks this sleep as not yet ended inside a window.
            track.skippedNight = true;
            track.wokeInWindow = false;
            credited++;
        }
        LOGGER.info("[睡个好觉] 玩家睡过整夜：时间跳过 {} ticks，床上睡着的 {} 只记作睡了这一觉，没上床的 {} 只不记",
                skipped, credited, awakeMaids);
        // Decay for the skipped span goes to every sleeping maid found in the level rather than
        // through TRACKS, so it does not depend on a Track existing.
        if (IxdaTixConfig.DROWSY_SLEEP_DECAY_ENABLED.get()) {
            int decayedMaids = 0;
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof EntityMaid maid
                        && maid.m_5803_()
                        && decayDrowsyBy(maid, skipped)) {
                    decayedMaids++;
                }
            }
            if (decayedMaids > 0) {
                LOGGER.info("[睡个好觉] 跳过的 {} ticks 里，{} 只女仆的困倦照常消退",
                        skipped, decayedMaids);
            }
        }
    }

    /**
     * 跳夜期间的困倦消退：按跳过的整秒数，每秒消退配置的秒数，一次性折算。
     */
    private static boolean decayDrowsyBy(EntityMaid maid, long skipped) {
        MobEffectInstance instance = maid.m_21124_(IxdaTixEffects.DROWSY.get());
        if (instance == null || instance.m_267577_()) {
            return false;
        }
        // One step per 20 skipped ticks, dropping any remainder: 11000 skipped ticks give 550
        // steps.
        long steps = skipped / DROWSY_DECAY_INTERVAL;
        if (steps <= 0L) {
            return false;
        }
        // This is the amount to remove: the full configured seconds per step, not
        // only the bonus that decayDrowsy removes. For example, 550 steps with a setting of 3
        // remove 550 × 3 × 20 = 33000 ticks.
        long decayTicks = steps * IxdaTixConfig.DROWSY_SLEEP_DECAY_SECONDS.get() * DROWSY_DECAY_INTERVAL;
        // Clamped between 0 and Integer.MAX_VALUE so the cast to int cannot wrap.
        int reduced = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, instance.m_19557_() - decayTicks));
        int amplifier = instance.m_19564_();
        boolean ambient = instance.m_19571_();
        boolean visible = instance.m_19572_();
        boolean showIcon = instance.m_19575_();
        // The effect is removed and re-added with the shorter duration, keeping its amplifier and
        // display flags; when nothing is left it stays removed, and the method still reports a
        // change.
        maid.m_21195_(IxdaTixEffects.DROWSY.get());
        if (reduced > 0) {
            maid.m_7292_(new MobEffectInstance(IxdaTixEffects.DROWSY.get(), reduced, amplifier,
                    ambient, visible, showIcon));
        }
        return true;
    }

    /**
     * Mutable per-maid sleep state shared by onTick, onSleepFinished and the judging helpers.
     */
    private static final class Track {
        private boolean sleeping;
        /**
         * Level time of the first sleeping tick, moved back by the skipped ticks in
         * onSleepFinished.
         */
        private long sleepStart;
        private boolean inWindow;
        /**
         * Sleep ticks counted only while inWindow is true; reset on entering a window and after
         * a wake outside it, so a window totals all the sleep in it.
         */
        private int windowSleepTicks;
        private boolean sleptInWindow;
        /**
         * Consecutive ticks spent outside the rest slot while the window is open, compared against
         * WINDOW_CLOSE_GRACE.
         */
        private int outOfWindowTicks;
        private int regenTimer;
        /** 休息窗口关闭时是否仍在睡。 */
        private boolean closedWhileAsleep;
        /** 本轮窗口是否已判过"困不困"，防止重复判定。 */
        private boolean judged;
        /** 睡眠消退计时器（每 20 tick 触发一次消退）。 */
        private int drowsyTimer;
        /** 本次睡眠是否在休息窗口内醒来。 */
        private boolean wokeInWindow;
        /** 本觉是否是"睡过整夜"的跳夜——直接记作睡够。 */
        private boolean skippedNight;
    }

    @SubscribeEvent
    public static void onTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof EntityMaid maid) || !(maid.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // A Track is created on a maid's first server tick and reused afterwards by UUID.
        Track track = TRACKS.computeIfAbsent(maid.m_20148_(), ignored -> new Track());
        long now = level.m_46467_();
        boolean napping = LieInHandler.isNapping(maid);
        // 午睡、赖床时被强制按住的休息不算进休息窗口。
        boolean resting = !LieInHandler.forcesRest(maid)
                && maid.getScheduleDetail() == Activity.f_37982_;
        boolean sleeping = maid.m_5803_();

        // ===== 休息窗口状态机（宽限缓冲防 getScheduleDetail 单帧抖动） =====
        if (resting) {
            // Any resting tick resets the grace counter, so only an unbroken run of ticks outside
            // the slot closes the window.
            track.outOfWindowTicks = 0;
            if (!track.inWindow) { // 刚进入新一轮休息窗口：清窗内睡眠统计 + 标记 + judged 以重新计数/判定
                track.inWindow = true;
                track.windowSleepTicks = 0;
                track.sleptInWindow = false;
                track.closedWhileAsleep = false;
                track.judged = false;
                track.wokeInWindow = false;
            }
        } else if (!napping && track.inWindow) {
            // 离开 REST 槽位且非午睡才累积宽限；午睡中不关窗口。
            if (++track.outOfWindowTicks >= WINDOW_CLOSE_GRACE) {
                // Reached after 40 straight ticks that are neither resting nor napping; napping
                // ticks leave the counter where it is.
                track.inWindow = false;
                if (sleeping) {
                    // 窗口关闭时仍在睡：只做标记，窗内计数留到起床时结算。
                    track.closedWhileAsleep = true;
                } else {
                    judgeDrowsy(maid, track); // 醒着度过窗口结束，就地判定
                    // After an awake judgement the window counts are discarded, whereas a sleeping
                    // maid keeps hers for the check on waking.
                    track.windowSleepTicks = 0;
                    track.sleptInWindow = false;
                }
            }
        }

        if (sleeping) {
            if (!track.sleeping) {
                track.sleeping = true;
                // sleepStart is set only on the transition into sleep, so slept covers the whole
                // sleep, including any part outside the window.
                track.sleepStart = now;
            }
            // 仅休息窗口内的睡眠计入。
            if (track.inWindow) {
                track.sleptInWindow = true;
                // inWindow stays true during the 40-tick grace, so sleep in those ticks still
                // counts toward the window total.
                track.windowSleepTicks++;
            }

            // 每 60 tick 睡眠回血，恢复 1 HP，满血不回。
            if (IxdaTixConfig.SLEEP_REGEN_ENABLED.get()) {
                track.regenTimer++;
                if (track.regenTimer >= REGEN_INTERVAL) {
                    track.regenTimer = 0;
                    if (maid.m_21223_() < maid.m_21233_()) {
                        maid.m_5634_(REGEN_AMOUNT);
                    }
                }
            }

            // 困倦在睡眠中加速消退：每 20 tick 额外扣一次。
            if (IxdaTixConfig.DROWSY_SLEEP_DECAY_ENABLED.get()) {
                track.drowsyTimer++;
                if (track.drowsyTimer >= DROWSY_DECAY_INTERVAL) {
                    track.drowsyTimer = 0;
                    // With the setting at 3, each call removes 40 ticks, so drowsy drops by 60
                    // ticks for every 20 ticks asleep.
                    decayDrowsy(maid);
                }
            }
            // Everything below runs only on the first awake tick after a sleep, because later
            // awake ticks stop at the next check.
            return;
        }

        if (!track.sleeping) {
            return;
        }
        track.sleeping = false;
        if (track.inWindow) {
            track.wokeInWindow = true;
        }
        // Timers restart at zero for each sleep, so the first regeneration and decay come a full
        // interval after lying down.
        track.regenTimer = 0;
        track.drowsyTimer = 0;

        // slept includes skipped night ticks, because onSleepFinished moved sleepStart back by
        // them.
        long slept = now - track.sleepStart;
        // "睡得够"：跳过整夜直接算够；否则须非午睡、休息窗口内累计睡眠 tick ≥ MIN_WINDOW_SLEEP_TICKS，
        // 且本次 slept ≥ MIN_SLEEP_TICKS。
        boolean longEnough = track.skippedNight
                || (!napping && track.sleptInWindow && track.windowSleepTicks >= MIN_WINDOW_SLEEP_TICKS
                    && slept >= MIN_SLEEP_TICKS);

        // 赖床：非午睡且醒来时休息窗口已关闭。
        boolean lieIn = !napping && !track.inWindow;

        // Setting judged stops judgeDrowsy from adding drowsy when this window later closes; with
        // vigor disabled, neither branch runs for a sleep that was long enough.
        if (longEnough && IxdaTixConfig.VIGOR_ENABLED.get()) {
            // 睡够且开启充沛：给充沛，本轮记作已判。
            track.judged = true;
            applyVigor(maid, lieIn);
        } else if (!longEnough && !napping && !track.skippedNight && track.closedWhileAsleep
                && !track.judged && IxdaTixConfig.DROWSY_ENABLED.get()) {
            // 没睡够且窗口关闭时仍在睡：给困倦。
            track.judged = true;
            // Drowsy on waking goes only to maids still asleep when the window closed, because the
            // window-close path did not judge them.
            applyDrowsy(maid, track);
        }
        log(maid, "起床", track, slept, longEnough, lieIn);
        // 结算完清零，防止窗内计数和一次性标记带到下一觉；窗口还开着时窗内计数留给窗口关闭时的判定。
        if (!track.inWindow) {
            track.windowSleepTicks = 0;
            track.sleptInWindow = false;
        }
        track.closedWhileAsleep = false;
        track.skippedNight = false;
    }

    /**
     * 睡眠中每秒调用一次：按配置的秒数额外消退困倦，耗尽即移除。
     */
    private static void decayDrowsy(EntityMaid maid) {
        MobEffectInstance instance = maid.m_21124_(IxdaTixEffects.DROWSY.get());
        if (instance == null || instance.m_267577_()) {
            return;
        }
        // Only the bonus ticks are subtracted here, since the effect's own countdown supplies the
        // other 20 each second.
        int reduced = DrowsySleepDecay.remainingTicks(instance.m_19557_(),
            IxdaTixConfig.DROWSY_SLEEP_DECAY_SECONDS.get());
        int amplifier = instance.m_19564_();
        boolean ambient = instance.m_19571_();
        boolean visible = instance.m_19572_();
        boolean showIcon = instance.m_19575_();
        // Removing and then re-adding replaces the instance with the shorter duration; a result of
        // zero or less leaves it removed.
        maid.m_21195_(IxdaTixEffects.DROWSY.get());
        if (reduced <= 0) {
            LOGGER.debug("[睡个好觉] 困倦在睡眠中消退完毕 maid={}", maid.m_20148_());
            return;
        }
        maid.m_7292_(new MobEffectInstance(IxdaTixEffects.DROWSY.get(), reduced, amplifier, ambient, visible, showIcon));
    }

    /** 叠加效果时长（封顶 MAX_STACK_TICKS，取较高 amplifier）。 */
    private static void addStacked(EntityMaid maid, MobEffect effect, int addTicks, int amplifier) {
        MobEffectInstance current = maid.m_21124_(effect);
        // Example: 20000 ticks left plus 6000 added is capped at 24000; a negative current
        // duration counts as 0.
        int newDuration = Math.min(MAX_STACK_TICKS,
                (current == null ? 0 : Math.max(0, current.m_19557_())) + addTicks);
        // The stronger amplifier wins, and the rebuilt instance always uses non-ambient, visible
        // flags with an icon, whatever the old one had.
        int newAmplifier = Math.max(amplifier, current == null ? 0 : current.m_19564_());
        if (current != null) {
            maid.m_21195_(effect);
        }
        maid.m_7292_(new MobEffectInstance(effect, newDuration, newAmplifier, false, true, true));
    }

    private static void applyVigor(EntityMaid maid, boolean lieIn) {
        int seconds = IxdaTixConfig.VIGOR_SECONDS.get()
                + (lieIn ? IxdaTixConfig.VIGOR_LIE_IN_EXTRA_SECONDS.get() : 0);
        // Example: VIGOR_SECONDS of 300 plus a lie-in extra of 60 gives 360 seconds, or 7200
        // ticks, added on top of any vigor already running.
        addStacked(maid, IxdaTixEffects.VIGOR.get(), seconds * DrowsySleepDecay.TICKS_PER_SECOND, 0);
        Achievements.award(maid, Achievements.VIGOR, 1);
    }

    /**
     * 困倦时长按窗口内累计睡眠量【递减】（封顶 {@link #DROWSY_SHORTEN_MAX}）：
     * 睡得越久困倦越短，但缩短有上限，最少 1 秒。
     */
    private static int drowsySeconds(Track track) {
        int base = IxdaTixConfig.DROWSY_SECONDS.get();
        // Example: a base of 60 s with 5000 window ticks gives frac 0.5, shorten 0.375 and
        // round(37.5) = 38 s. At 10000 ticks or more it bottoms out at 15 s, and the max keeps a
        // base of 0 at 1 s.
        float frac = Math.min(1.0F, Math.max(0.0F, track.windowSleepTicks / (float) FULL_NIGHT_TICKS));
        float shorten = DROWSY_SHORTEN_MAX * frac; // 0~封顶 免除比例
        return Math.max(1, Math.round(base * (1.0F - shorten)));
    }

    private static void applyDrowsy(EntityMaid maid, Track track) {
        int seconds = drowsySeconds(track);
        LOGGER.info("[睡个好觉] [困倦] maid={} 本次睡眠={}ticks 时长={}s（基准 {}s）",
            maid.m_20148_(), track.windowSleepTicks, seconds, IxdaTixConfig.DROWSY_SECONDS.get());
        addStacked(maid, IxdaTixEffects.DROWSY.get(), seconds * DrowsySleepDecay.TICKS_PER_SECOND, 0);
        Achievements.award(maid, Achievements.DROWSY, 1);
        // Logged with 0 slept ticks and "not enough", since this entry records the judgement
        // rather than a particular sleep.
        log(maid, "困倦", track, 0, false, false);
    }

    /**
     * 窗口关闭时醒着：窗口内没睡或没睡够就给困倦。随功能开关，judged 防重复。
     */
    private static void judgeDrowsy(EntityMaid maid, Track track) {
        if (track.judged || !IxdaTixConfig.DROWSY_ENABLED.get()) {
            return;
        }
        track.judged = true;
        // Applies the same window-total test as onTick, but without the MIN_SLEEP_TICKS length
        // check or the skipped-night shortcut.
        boolean longEnough = track.sleptInWindow && track.windowSleepTicks >= MIN_WINDOW_SLEEP_TICKS;
        if (!longEnough) {
            applyDrowsy(maid, track);
        }
    }

    // 行为日志：前 40 条 INFO 便于排障，之后降 DEBUG。
    private static void log(EntityMaid maid, String event, Track track, long sleptTicks, boolean enough, boolean lieIn) {
        // The counter increments on every call, even when nothing is logged, so the first 40 calls
        // across all maids are the ones logged at INFO.
        boolean loud = LOGS.getAndIncrement() < 40;
        if (!loud && !LOGGER.isDebugEnabled()) {
            return;
        }
        // A null track only drops the window details from the message.
        String detail = track == null ? "" : (" 窗口内睡眠=" + track.windowSleepTicks
                + "ticks 躺下过=" + track.sleptInWindow
                + " 窗口开=" + track.inWindow + " 窗口末仍未起=" + track.closedWhileAsleep);
        String msg = "[" + event + "] maid=" + maid.m_20148_() + " 本次睡眠=" + sleptTicks
                + "ticks 判定=" + (enough ? "够" : "不够") + " 赖床=" + lieIn + detail;
        if (loud) {
            LOGGER.info("[睡个好觉] {}", msg);
        } else {
            LOGGER.debug("[睡个好觉] {}", msg);
        }
    }
}
