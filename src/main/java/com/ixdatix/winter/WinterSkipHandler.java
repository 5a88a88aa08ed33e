/*
 * Parks maids on the idle task during winter and gives their old task back afterwards. Each
 * server-side maid tick is let through at most once per day index, tracked by LAST_DAY stamps
 * keyed by UUID. WinterSkipPolicy then decides whether to skip or restore. The replaced task uid
 * is persisted in the maid's settings, while WinterSkipState holds the in-memory skipping mark.
 * Winter answers are cached per dimension per day. A player login clears both caches, and closing
 * the settings container clears the day stamps.
 */
package com.ixdatix.winter;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.ixdatix.config.IxdaTixConfig;
import com.ixdatix.gui.IxdaTixContainer;
import com.ixdatix.maid.MaidCapabilities;
import com.ixdatix.maid.MaidSettings;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod.EventBusSubscriber(modid = "touhou_maid_sleep_well")
public final class WinterSkipHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger("sleep_well/winterSkip");

    /** Vanilla day length in ticks; each maid is evaluated once per day. */
    private static final long DAY_LENGTH = 24_000L;

    /**
     * Last day index on which each maid was evaluated; a missing entry means evaluate on the next
     * tick.
     */
    private static final Map<UUID, Long> LAST_DAY = new ConcurrentHashMap<>();

    /** Serene Seasons winter state cached per dimension per day. */
    private static final Map<ResourceKey<Level>, SeasonCache> SEASON_CACHE = new ConcurrentHashMap<>();

    private WinterSkipHandler() {
    }

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Wiping both maps makes every maid and dimension re-evaluate on its next tick after any
        // login.
        LAST_DAY.clear();
        SEASON_CACHE.clear();
    }

    /**
     * Forgets the per-maid day stamps when the settings screen closes, so edited
     * settings are evaluated on the next tick instead of the next day.
     */
    @SubscribeEvent
    public static void onSettingsClosed(PlayerContainerEvent.Close event) {
        if (!(event.getEntity() instanceof ServerPlayer)) {
            return;
        }
        // Only the mod's own container resets the stamps; closing other containers leaves them.
        if (!(event.getContainer() instanceof IxdaTixContainer)) {
            return;
        }
        LAST_DAY.clear();
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Only maids in a ServerLevel are handled, so client-side ticks never change tasks.
        if (!(event.getEntity() instanceof EntityMaid maid) || !(maid.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        UUID id = maid.m_20148_();
        if (maid.m_213877_() || !maid.m_6084_()) {
            // Removed or dead maids drop their transient state.
            WinterSkipState.clear(id);
            LAST_DAY.remove(id);
            return;
        }

        // Integer division by DAY_LENGTH gives the day index; for example, a value of 50,000 gives
        // day 2.
        long day = level.m_46468_() / DAY_LENGTH;
        Long lastDay = LAST_DAY.get(id);
        // No stamp means the first evaluation since a reset, so a persisted saved task id rebuilds
        // the in-memory mark before the decision below.
        if (lastDay == null) {
            MaidSettings persisted = MaidCapabilities.of(maid);
            if (persisted != null && !persisted.savedTaskId().isEmpty()) {
                // A skip persisted across a reload: re-mark it, since the transient
                // skipping set starts empty.
                WinterSkipState.mark(id);
            }
        }
        // Same day already handled: nothing more until the day index changes.
        if (lastDay != null && lastDay == day) {
            return;
        }
        // Stamping before the decision means each maid is evaluated once per day even when nothing
        // changes.
        LAST_DAY.put(id, day);

        MaidSettings settings = MaidCapabilities.of(maid);
        String idleUid = idleTaskUid();
        String currentUid = taskUid(maid);
        boolean winter = winterOf(level);
        boolean enabled = settings.winterSkip();
        boolean skipping = WinterSkipState.isSkipping(id);

        if (skipping) {
            // Already parked: restore once winter or the toggle ends, or when the
            // task was changed away from the idle task.
            if (WinterSkipPolicy.shouldRestore(true, winter, enabled, currentUid, idleUid)) {
                restore(maid, settings, id);
            }
            return;
        }

        // The configured skip list is matched by bare name, so a config entry farm matches
        // touhou_little_maid:farm.
        if (!WinterSkipPolicy.shouldSkip(winter, enabled, currentUid, IxdaTixConfig.WINTER_SKIP_TASKS.get())) {
            return;
        }

        startSkip(maid, settings, id, currentUid);
    }

    private static void startSkip(EntityMaid maid, MaidSettings settings, UUID id, String currentUid) {
        // Remember the current task so it can be restored later.
        settings.setSavedTaskId(currentUid);
        WinterSkipState.mark(id);
        maid.setTask(TaskManager.getIdleTask());
        // Stop navigation and drop the walk target left over from the previous task.
        maid.m_21573_().m_26573_();
        maid.m_6274_().m_21936_(MemoryModuleType.f_26370_);
        LOGGER.debug("Winter skip: maid {} parked on the idle task (was {})", id, currentUid);
    }

    private static void restore(EntityMaid maid, MaidSettings settings, UUID id) {
        String saved = settings.savedTaskId();
        // The saved id and mark are cleared before the checks, so a restore that cannot proceed
        // still ends the skip.
        settings.setSavedTaskId("");
        WinterSkipState.clear(id);
        // If the maid was moved off idle, that task is kept rather than overwritten.
        if (saved.isEmpty() || !idleTaskUid().equals(taskUid(maid))) {
            return;
        }
        ResourceLocation location = ResourceLocation.m_135820_(saved);
        // A null location leaves the maid on the idle task with the skip already ended.
        if (location == null) {
            return;
        }
        // An unknown task id is ignored, again leaving the idle task in place.
        TaskManager.findTask(location).ifPresent(task -> {
            maid.setTask(task);
            LOGGER.debug("Winter skip: maid {} back to task {}", id, saved);
        });
    }

    private static String taskUid(EntityMaid maid) {
        IMaidTask task = maid.getTask();
        // No task becomes the empty string, which shouldSkip treats as nothing to skip.
        return task == null ? "" : task.getUid().toString();
    }

    private static String idleTaskUid() {
        return TaskManager.getIdleTask().getUid().toString();
    }

    private static boolean winterOf(ServerLevel level) {
        long day = level.m_46468_() / DAY_LENGTH;
        SeasonCache cached = SEASON_CACHE.get(level.m_46472_());
        // All maids in one dimension share one lookup per day; SeasonBridge is queried again only
        // when the day index changes or after a login empties the cache.
        if (cached != null && cached.day == day) {
            return cached.winter;
        }
        boolean winter = SeasonBridge.isWinter(level);
        SEASON_CACHE.put(level.m_46472_(), new SeasonCache(day, winter));
        return winter;
    }

    /**
     * True while the maid is parked by a winter skip. A persisted saved task id also
     * counts, and re-marks the maid as skipping.
     */
    public static boolean shouldSuppressWorkPoint(EntityMaid maid) {
        if (maid == null) {
            return false;
        }
        if (WinterSkipState.isSkipping(maid)) {
            return true;
        }
        MaidSettings settings = MaidCapabilities.of(maid);
        // A persisted saved id also counts and re-marks the maid, so work points stay suppressed
        // after a reload even before the tick handler has re-marked her.
        if (settings != null && !settings.savedTaskId().isEmpty()) {
            WinterSkipState.mark(maid.m_20148_());
            return true;
        }
        return false;
    }

    /**
     * Day index and winter flag from the last SeasonBridge query for one dimension.
     */
    private record SeasonCache(long day, boolean winter) {
    }
}
