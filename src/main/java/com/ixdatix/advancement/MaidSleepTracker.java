/*
 * Watches every maid's living tick on the server and keeps a small per-maid record, so it can tell
 * when a maid falls asleep and when it wakes. On the sleep edge it gives the owner awards for the
 * root, for wearing all official quilt faces, for winter sleep and for a large squad of sleeping
 * maids. On the wake edge it increases the maid's own sleep count and checks the sleep length.
 * Both edges end with UnlockHandler.evaluate, so unlocks are re-checked after awards.
 */
package com.ixdatix.advancement;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.IxdaTixMod;
import com.ixdatix.client.quilt.CustomQuiltLibrary;
import com.ixdatix.maid.MaidCapabilities;
import com.ixdatix.unlock.PlayerUnlocks;
import com.ixdatix.unlock.UnlockCapabilities;
import com.ixdatix.unlock.UnlockHandler;
import com.ixdatix.winter.SeasonBridge;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 跟踪女仆入睡和醒来，把相应成就发给女仆的主人。
 */
@Mod.EventBusSubscriber(modid = IxdaTixMod.MOD_ID)
public final class MaidSleepTracker {
    /** 睡满这么久算铁打的一觉。 */
    private static final long IRON_SLEEP_TICKS = 8000L;
    /**
     * The search box for sleeping maids is built from the owner's box with this margin.
     */
    private static final double SQUAD_RADIUS = 32.0D;
    /**
     * This many distinct non-custom styles worn earn ALL_FACES.
     */
    private static final int ALL_FACES = 16;

    /**
     * Keyed by the maid's m_20148_() result and shared across ticks. It is concurrent because tick
     * events may arrive from more than one level.
     */
    private static final Map<UUID, Track> TRACKS = new ConcurrentHashMap<>();

    private MaidSleepTracker() {}

    private static final class Track {
        boolean sleeping;
        long since;
    }

    @SubscribeEvent
    public static void onTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof EntityMaid maid) || !(maid.m_9236_() instanceof ServerLevel level)) return;
        Track track = TRACKS.computeIfAbsent(maid.m_20148_(), id -> new Track());
        // The entry is removed before onWokeUp, so the next sleep starts with a fresh Track whose
        // start time is recorded again.
        if (track.sleeping && !maid.m_5803_()) {
            TRACKS.remove(maid.m_20148_());
            onWokeUp(maid, track, level);
        } else if (maid.m_5803_() && !track.sleeping) {
            track.sleeping = true;
            track.since = level.m_46467_();
            onSleepStart(maid, level);
        }
    }

    private static void onSleepStart(EntityMaid maid, ServerLevel level) {
        if (!(maid.m_269323_() instanceof ServerPlayer player)) return;
        Achievements.award(player, Achievements.ROOT, 1);
        PlayerUnlocks unlocks = UnlockCapabilities.of(player);
        String style = MaidCapabilities.of(maid).quiltStyle();
        // Custom styles never count. The total is recounted only when markWorn reports a change,
        // so repeated sleeps in an already-worn style do no counting.
        if (!style.startsWith(CustomQuiltLibrary.ID_PREFIX) && unlocks.markWorn(style)) {
            // With 16 official entries stored, for example, the count reaches ALL_FACES and the
            // award fires.
            long official = unlocks.worn().stream().filter(f -> !f.startsWith(CustomQuiltLibrary.ID_PREFIX)).count();
            if (official >= ALL_FACES) Achievements.award(player, Achievements.ALL_FACES, 1);
        }
        if (SeasonBridge.isWinter(level)) {
            Achievements.award(player, Achievements.WINTER_SLEEP, 1);
        }
        // The sleeping maids found include the one that just fell asleep, so ten maids in total,
        // it among them, meet the threshold.
        int mates = level.m_6443_(EntityMaid.class, player.m_20191_().m_82400_(SQUAD_RADIUS), LivingEntity::m_5803_).size();
        // The count is passed as the value, so a criterion asking for 12 needs twelve sleeping
        // maids.
        if (mates >= 10) Achievements.award(player, Achievements.MAID_SQUAD, mates);
        UnlockHandler.evaluate(player);
    }

    private static void onWokeUp(EntityMaid maid, Track track, ServerLevel level) {
        long slept = level.m_46467_() - track.since;
        // A length of zero or less, for example a maid waking in the same tick it slept, returns
        // before anything happens, so the sleep count is not increased.
        if (slept <= 0) return;
        if (!(maid.m_269323_() instanceof ServerPlayer player)) return;
        int count = MaidCapabilities.of(maid).incrementSleepCount();
        // The value is the maid's running total, so after its fifth sleep any SLEEP_COUNT
        // criterion with value 5 or less passes.
        Achievements.award(player, Achievements.SLEEP_COUNT, count);
        if (slept >= IRON_SLEEP_TICKS) Achievements.award(player, Achievements.IRON_SLEEP, 1);
        UnlockHandler.evaluate(player);
    }
}
