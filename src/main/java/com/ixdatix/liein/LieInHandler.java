/*
 * Runs once per maid tick on the server and decides, in a fixed order, whether to drop the maid's
 * state, release a hold, keep holding, or start a wake-up lie-in or an idle nap. Per-maid state
 * lives in STATES keyed by UUID and is created lazily. LieInPolicy supplies the pure decisions,
 * and LieInState records the active rest, the day's roll, the nap cadence and the saved brain
 * schedule. A wake-up lie-in is held at once with holdBrain, which swaps in FORCED_REST, so she
 * stays asleep; a nap started from the tick is only recorded, and the next tick finds it active and
 * holds it. release is the one path that puts the saved schedule back, forgets her bubble state and
 * clears the state. The damage and owner-interaction events call release directly, outside the
 * tick.
 */
package com.ixdatix.liein;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.SchedulePos;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.ixdatix.advancement.Achievements;
import com.ixdatix.config.IxdaTixConfig;
import com.ixdatix.maid.MaidBubble;
import com.ixdatix.maid.MaidCapabilities;
import com.ixdatix.winter.SeasonBridge;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.entity.schedule.Schedule;
import net.minecraft.world.entity.schedule.ScheduleBuilder;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drives lie-ins and idle naps through the maid's <b>brain</b>: while a lie-in or nap is active,
 * her brain schedule is held on an all-day {@code REST} schedule, and the original schedule is put
 * back when the hold is released.
 *
 * <p>The hold is released when:
 * <ul>
 *   <li>the duration has elapsed;</li>
 *   <li>her task changes;</li>
 *   <li>a nap waited too long for bed, or a lie-in maid is no longer in bed;</li>
 *   <li>a nap reaches her scheduled rest;</li>
 *   <li>she is hurt, or her owner interacts with her.</li>
 * </ul>
 *
 * <p>Two rolls. The <b>wake-up lie-in</b> is rolled once per maid per game-day while she is still
 * asleep outside her schedule's {@code REST} slot, at the
 * {@link IxdaTixConfig#LIE_IN_CHANCE_PERCENT lie-in chance} (in winter, per {@link SeasonBridge},
 * the {@link IxdaTixConfig#LIE_IN_WINTER_CHANCE_PERCENT winter chance}). If it hits, she stays for
 * {@code rand(min,max)} game-hours.
 *
 * <p>The <b>idle nap</b> is checked at a configured interval while she runs the idle task, is awake and
 * her schedule activity is {@code IDLE}; she needs a configured sleep area or a maid bed nearby.
 */
@Mod.EventBusSubscriber(modid = "touhou_maid_sleep_well")
public final class LieInHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger("sleep_well/lieIn");

    /**
     * Ticks per game day; it turns day time into a day index (for example, 50000 / 24000 = 2) and
     * also serves as the stale-state limit.
     */
    private static final long DAY_LENGTH = 24000L;
    /** A state this old with no wake-up is abandoned defensively (never let a lie-in run forever). */
    private static final long MAX_STATE_TICKS = DAY_LENGTH;

    /**
     * Entries are created by onLivingTick and triggerNapNow and removed only when a ticking maid
     * is removed or dead, or the feature is off for her; after other releases the cleared state
     * stays in the map, keeping the day of her last roll.
     */
    private static final Map<UUID, LieInState> STATES = new ConcurrentHashMap<>();

    /** An all-day {@code REST} schedule, swapped in while a lie-in or nap holds her. */
    private static final Schedule FORCED_REST = new ScheduleBuilder(Schedule.f_38012_)
            .m_38040_(0, Activity.f_37982_)
            .m_38039_();

    private LieInHandler() {}

    /** Is {@code maid}'s rest being force-held, i.e. a lie-in or nap is in progress? */
    public static boolean forcesRest(EntityMaid maid) {
        // A client-side copy of the maid has the same UUID, so without this check it could read
        // server-side state when client and server share one process.
        if (maid == null || maid.m_9236_().m_5776_()) return false;
        LieInState state = STATES.get(maid.m_20148_());
        return state != null && state.active();
    }

    /** Is {@code maid} currently on a nap? */
    public static boolean isNapping(EntityMaid maid) {
        if (maid == null || maid.m_9236_().m_5776_()) return false;
        LieInState state = STATES.get(maid.m_20148_());
        // Checks only the kind: clear sets kind to null, so a released nap reads false here.
        return state != null && state.kind() == LieInState.Kind.NAP;
    }

    /**
     * Is {@code maid} on a nap that did not start with a configured sleep area? Such a nap is not
     * meant to be interrupted by walking her to her scheduled sleep position.
     */
    public static boolean suppressesScheduleChase(EntityMaid maid) {
        if (maid == null || maid.m_9236_().m_5776_()) return false;
        LieInState state = STATES.get(maid.m_20148_());
        return state != null && state.kind() == LieInState.Kind.NAP && !state.configuredSleepArea();
    }

    // -- per-tick driver ---------------------------------------------------------------------

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof EntityMaid maid)) return;
        // A ServerLevel is needed for the level time, the day time and the dimension check on the
        // configured sleep area.
        if (!(maid.m_9236_() instanceof ServerLevel level)) return;
        UUID id = maid.m_20148_();

        // A removed or dead maid's state is dropped without release, so no saved schedule is
        // written back onto her brain.
        if (maid.m_213877_() || !maid.m_6084_()) {
            STATES.remove(id);
            return;
        }

        if (!MaidCapabilities.of(maid).lieIn()) {
            // release accepts null, which is what remove returns when she never had state.
            release(maid, STATES.remove(id), "switch off");
            return;
        }
        if (!lieInEnabled() && !napEnabled()) {
            release(maid, STATES.remove(id), "config off");
            return;
        }

        long now = level.m_46467_();

        // From here on a state always exists for this maid, even if nothing below starts a rest.
        LieInState state = STATES.computeIfAbsent(id, key -> new LieInState());
        String idleUid = idleTaskUid();
        String taskUid = taskUid(maid);
        Activity activity = maid.getScheduleDetail();
        // Compared by identity with the shared forced schedule, so resting counts only a REST
        // activity that does not come from the hold itself.
        boolean forcedRest = maid.m_6274_().m_21932_() == FORCED_REST;
        boolean resting = !forcedRest && activity == Activity.f_37982_;

        logTransition(id, state, activity, maid.m_5803_());

        if (state.active()) {
            // resting is false whenever the brain already holds FORCED_REST, so this fires only on
            // a tick when her schedule is not the forced one, such as the first tick after a nap
            // began from the tick path.
            if (state.kind() == LieInState.Kind.NAP && resting) {
                release(maid, state, "schedule rest");
                return;
            }
            holdBrain(maid, state); // keep her on REST — survive any re-schedule in between.
            MaidBubble.tick(maid, state);
            // holdBrain runs before keepOrEnd, so a rest that ends this tick is re-held for a
            // moment and then released within the same tick.
            keepOrEnd(maid, state, now, taskUid);
            return;
        }
        if (state.until() > 0L && now - state.started() > MAX_STATE_TICKS) {
            release(maid, state, "stale state");
        }
        // Every tick in one 24000-tick span shares the same index; for example, day times 48000 to
        // 71999 all give day 2 and so allow one wake roll.
        long day = level.m_46468_() / DAY_LENGTH;
        boolean winter = SeasonBridge.isWinter(level);
        // Wake-up lie-in: one roll per game-day, while she is still asleep outside her REST slot.
        if (lieInEnabled() && LieInPolicy.needsWakeRoll(false, state.rolledToday(day),
                maid.m_5803_(), resting)) {
            int chance = LieInPolicy.chancePercent(winter,
                    IxdaTixConfig.LIE_IN_CHANCE_PERCENT.get(),
                    IxdaTixConfig.LIE_IN_WINTER_CHANCE_PERCENT.get());
            // The roll is uniform over 0 to 99; with a 30% chance, rolls 0 to 29 hit and 30 to 99
            // miss.
            int roll = maid.m_217043_().m_188503_(100);
            boolean hit = LieInPolicy.roll(chance, roll);
            // The day is marked before the hit is checked, so a miss also uses up the day's only
            // wake roll.
            state.markRolled(day);
            LOGGER.info("Lie-in roll: maid={} day={} activity={} sleeping={} winter={} chance={}% roll={} hit={}",
                    id, day, activity.m_37998_(), maid.m_5803_(), winter, chance, roll, hit);
            if (hit) {
                long durationTicks = LieInPolicy.durationTicks(IxdaTixConfig.LIE_IN_MIN_HOURS.get(),
                        IxdaTixConfig.LIE_IN_MAX_HOURS.get(),
                        maid.m_217043_().m_188503_(1000));
                state.begin(LieInState.Kind.LIE_IN, now, durationTicks, taskUid);
                // Held right away, so she never gets up for the tick her schedule ends.
                holdBrain(maid, state);
                Achievements.award(maid, Achievements.LIE_IN, 1);
                LOGGER.info("Lie-in: maid {} stays in bed for {} ticks (until {})", id, durationTicks, now + durationTicks);
            }
            // Returns even on a miss, so a tick that made a wake roll never also runs a nap check.
            return;
        }
        // Idle nap: only while she runs the idle task, is awake and her schedule activity is IDLE.
        boolean idle = LieInPolicy.idleMode(taskUid, idleUid);
        if (napEnabled() && idle && !maid.m_5803_() && activity == Activity.f_37979_) {
            // Check cadence from the moment she ticks IDLE, not from server start, so a maid never
            // naps inside her first evaluation interval.
            if (state.nextNapCheck() == 0L) {
                state.setNextNapCheck(now + LieInPolicy.napCheckIntervalTicks(IxdaTixConfig.NAP_CHECK_MINUTES.get()));
                return;
            }
            // The gates already tested above are passed in as constants, so here napDue only
            // compares now against the next check time.
            if (!LieInPolicy.napDue(true, false, true, false, false, now, state.nextNapCheck())) return;
            // The next check is scheduled before the bed search and the roll, so finding no bed,
            // or missing the roll, waits a full interval before trying again.
            state.setNextNapCheck(now + LieInPolicy.napCheckIntervalTicks(IxdaTixConfig.NAP_CHECK_MINUTES.get()));
            boolean configuredArea = configuredSleepArea(maid, level);
            if (!configuredArea && MaidBedFinder.find(maid).isEmpty()) return;
            int chance = LieInPolicy.chancePercent(winter, IxdaTixConfig.NAP_CHANCE_PERCENT.get(),
                    IxdaTixConfig.NAP_WINTER_CHANCE_PERCENT.get());
            int napRoll = maid.m_217043_().m_188503_(100);
            boolean napHit = LieInPolicy.roll(chance, napRoll);
            LOGGER.info("Nap roll: maid={} winter={} chance={}% roll={} hit={}",
                    id, winter, chance, napRoll, napHit);
            if (napHit) {
                long durationTicks = LieInPolicy.durationTicks(
                        IxdaTixConfig.NAP_MIN_HOURS.get(), IxdaTixConfig.NAP_MAX_HOURS.get(),
                        maid.m_217043_().m_188503_(1000));
                state.begin(LieInState.Kind.NAP, now, durationTicks, taskUid, configuredArea);
                Achievements.award(maid, Achievements.NAP, 1);
                // A nap marks the day only on a hit; that blocks a wake-up lie-in roll for the
                // rest of this game day.
                state.markRolled(day);
                LOGGER.info("Nap: maid {} heads to her {} for {} ticks (until {})",
                        id, configuredArea ? "configured sleep area" : "nearest maid bed", durationTicks, now + durationTicks);
            }
        }
    }

    /**
     * Keeps a held maid in bed, and releases her once her task changed, the duration ran out, a nap
     * waited too long for bed, or a lie-in maid is no longer in bed.
     */
    private static void keepOrEnd(EntityMaid maid, LieInState state, long now, String taskUid) {
        boolean kindLieIn = state.kind() == LieInState.Kind.LIE_IN;
        boolean napping = state.kind() == LieInState.Kind.NAP;
        // state.taskUid() is never null because begin normalises it; any change of task, including
        // to none (the empty uid), ends the rest.
        boolean taskChanged = !state.taskUid().equals(taskUid);
        boolean expired = LieInPolicy.expired(now, state.until());
        long giveUpTicks = LieInPolicy.napGiveUpTicks(state.configuredSleepArea());
        boolean gaveUp = LieInPolicy.napGaveUp(napping, maid.m_5803_(), now, state.started(), giveUpTicks);
        // A lie-in gets 40 ticks (two seconds) after it began before being awake counts as losing
        // the bed; after that, any tick awake ends it.
        boolean lieInLostBed = kindLieIn && !maid.m_5803_() && (now - state.started()) > 40L;
        if (taskChanged || expired || gaveUp || lieInLostBed) {
            release(maid, state, "back up");
            LOGGER.info("Lie-in: maid {} back up (task changed={}, expired={}, gaveUp={}, lostBed={})",
                    maid.m_20148_(), taskChanged, expired, gaveUp, lieInLostBed);
        }
    }

    /**
     * Tracks the schedule activity and logs the transitions out of {@code REST}, the wake-up moment.
     */
    private static void logTransition(UUID id, LieInState state, Activity activity, boolean sleeping) {
        // A null activity is tracked as the empty name; because lastActivity starts empty, the
        // first non-empty activity seen is recorded without logging.
        String name = activity == null ? "" : activity.m_37998_();
        String prev = state.lastActivity();
        if (name.equals(prev)) return;
        // Logs only when the previous activity was REST, which marks the moment her schedule lets
        // her get up.
        if (Activity.f_37982_.m_37998_().equals(prev)) {
            LOGGER.info("Maid {}: schedule REST -> {} (the wake-up moment), sleeping={}", id, name, sleeping);
        }
        state.setLastActivity(name);
    }

    // -- nudges: release the hold immediately --------------------------------------------------

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof EntityMaid maid)) return;
        // Any damage from any source releases either kind of rest; a maid with no active rest is
        // left untouched.
        LieInState state = STATES.get(maid.m_20148_());
        if (state != null && state.active()) release(maid, state, "hurt");
    }

    /** The owner interacting with a held maid releases the hold. */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof EntityMaid maid) || maid.m_9236_().m_5776_()) return;
        Player interacting = event.getEntity();
        // Only a player who passes the maid's owner check releases her; interactions by other
        // players leave the hold in place.
        if (interacting == null || !maid.m_21830_(interacting)) return;
        LieInState state = STATES.get(maid.m_20148_());
        if (state != null && state.active()) release(maid, state, "called");
    }

    // -- forcing: make the maid genuinely go to bed and hold her there --------------------------

    /** Outcome of a nap-now request. */
    public enum NapResult {
        STARTED,
        /** A lie-in or nap is already active, or she is already asleep. */
        ALREADY_SLEEPING,
        /** Lie-ins are off for this maid, or naps are switched off in the config. */
        SWITCH_OFF,
        /** No configured sleep area and no maid bed found (or not on a server level). */
        NO_BED
    }

    /**
     * Immediately sends {@code maid} to bed for a nap, skipping the idle check, the check interval
     * and the roll. The nap lasts {@code rand(napMin,napMax)} game-hours, and {@link #holdBrain}
     * holds her rest right away.
     */
    public static NapResult triggerNapNow(EntityMaid maid) {
        if (!(maid.m_9236_() instanceof ServerLevel level)) return NapResult.NO_BED;
        // A state is created even when the request is then refused, which matches what her next
        // tick would create anyway.
        LieInState state = STATES.computeIfAbsent(maid.m_20148_(), key -> new LieInState());
        // Tested before the switches, so a sleeping maid reports ALREADY_SLEEPING even when naps
        // are off.
        if (state.active() || maid.m_5803_()) return NapResult.ALREADY_SLEEPING;
        if (!MaidCapabilities.of(maid).lieIn() || !napEnabled()) {
            return NapResult.SWITCH_OFF;
        }
        boolean configuredArea = configuredSleepArea(maid, level);
        if (!configuredArea && MaidBedFinder.find(maid).isEmpty()) {
            return NapResult.NO_BED;
        }
        long now = level.m_46467_();
        long durationTicks = LieInPolicy.durationTicks(IxdaTixConfig.NAP_MIN_HOURS.get(),
                IxdaTixConfig.NAP_MAX_HOURS.get(), maid.m_217043_().m_188503_(1000));
        // The current task uid is captured, so if her task later changes, keepOrEnd ends the nap.
        state.begin(LieInState.Kind.NAP, now, durationTicks, taskUid(maid), configuredArea);
        // The forced nap counts as today's roll.
        state.markRolled(level.m_46468_() / DAY_LENGTH);
        // Held right away instead of on the next tick, unlike naps started in onLivingTick.
        holdBrain(maid, state);
        LOGGER.info("Nap: maid {} sent to her {} by command for {} ticks",
                maid.m_20148_(), configuredArea ? "configured sleep area" : "nearest maid bed", durationTicks);
        return NapResult.STARTED;
    }

    /** Force-holds her brain schedule as {@code REST}, saving the original once. */
    private static void holdBrain(EntityMaid maid, LieInState state) {
        Brain<?> brain = maid.m_6274_();
        Schedule current = brain.m_21932_();
        // Saved only while nothing is stored and the brain is not already forced, so repeated
        // holds never store FORCED_REST as the schedule to restore.
        if (state.originalSchedule() == null && current != FORCED_REST) state.setOriginalSchedule(current);
        if (current != FORCED_REST) {
            brain.m_21912_(FORCED_REST);
            LOGGER.info("Lie-in: maid {} brain schedule -> REST (was {})", maid.m_20148_(), current);
        }
    }

    // -- release / fall-back --------------------------------------------------------------------

    /**
     * Removes the rest hold, restoring the original schedule if one was saved, forgets her bubble
     * state so her next rest shows its line, and clears the state.
     */
    private static void release(EntityMaid maid, LieInState state, String reason) {
        // Callers pass the result of STATES.remove, so a null state means there is nothing to
        // release.
        if (state == null) return;
        MaidBubble.forget(maid.m_20148_());
        Schedule original = state.originalSchedule();
        if (original == null && maid.m_6274_().m_21932_() == FORCED_REST) {
            // Held on REST with nothing saved to put back; only reported.
            LOGGER.warn("Lie-in: maid {} dropped while held on REST with no original schedule ({})",
                    maid.m_20148_(), reason);
        }
        if (original != null) {
            // The saved schedule overwrites whatever the brain holds now, even if something
            // replaced the forced schedule in the meantime.
            maid.m_6274_().m_21912_(original);
            LOGGER.info("Lie-in: maid {} brain schedule restored ({})", maid.m_20148_(), reason);
        }
        // clear also resets nextNapCheck to 0, so after any release the nap cadence restarts with
        // a full interval from her next idle tick.
        state.clear();
    }

    /** Does {@code maid} have a configured sleep position in this level's dimension? */
    private static boolean configuredSleepArea(EntityMaid maid, ServerLevel level) {
        SchedulePos pos = maid.getSchedulePos();
        // All four conditions must hold; a sleep position saved for another dimension counts as
        // not configured in this level.
        return pos != null && pos.isConfigured() && pos.getSleepPos() != null
                && level.m_46472_().m_135782_().equals(pos.getDimension());
    }

    // -- policy helpers --------------------------------------------------------------------------

    private static boolean lieInEnabled() {
        return IxdaTixConfig.LIE_IN_ENABLED.get();
    }

    /** Naps need both the nap switch and the lie-in switch. */
    private static boolean napEnabled() {
        // Turning lie-ins off therefore also turns naps off, but turning naps off leaves lie-ins
        // running.
        return IxdaTixConfig.NAP_ENABLED.get() && IxdaTixConfig.LIE_IN_ENABLED.get();
    }

    private static String taskUid(EntityMaid maid) {
        IMaidTask task = maid.getTask();
        // A maid with no task yields the empty uid, which idleMode never treats as idle.
        return task == null ? "" : task.getUid().toString();
    }

    private static String idleTaskUid() {
        return TaskManager.getIdleTask().getUid().toString();
    }
}
