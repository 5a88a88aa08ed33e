package com.ixdatix.sleep;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.TestWorld;
import com.ixdatix.config.IxdaTixConfig;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A maid stuck in her REST window is moved near her sleep point. */
class SleepFallbackTest {
    @TempDir
    static Path dir;
    static TestWorld world;
    EntityMaid maid;

    @BeforeAll
    static void load() {
        world = TestWorld.server(dir);
        world.level.setDayTime(12500); // her REST window
    }

    @AfterEach
    void reset() {
        if (maid != null) maid.discard();
        IxdaTixConfig.SLEEP_FALLBACK_ENABLED.set(true);
    }

    private double distTo(BlockPos pos) {
        return Math.sqrt(Vec3.m_82512_(pos).m_82557_(maid.m_20182_()));
    }

    @Test
    void stuckMaidIsMovedNearHerBedAndSleeps() {
        maid = world.maid(-14.5, 10.5);
        BlockPos bed = world.bed(-2, 10, maid);
        world.tick(120);
        assertTrue(distTo(bed) > 11, "not before the samples and the cooldown");
        world.tick(110);
        assertTrue(maid.m_5803_(), "teleported within reach, then she lies down");
        assertEquals(bed, maid.getSleepingPos().orElseThrow());
    }

    @Test
    void atMostTheMaxPerNap() {
        maid = world.maid(-14.5, -20.5);
        BlockPos point = new BlockPos(-2, 64, -20); // a sleep point without a bed: she never falls asleep
        maid.getSchedulePos().setSleepPos(point, Level.OVERWORLD.m_135782_());
        for (int i = 0; i < 3; i++) {
            world.tick(400);
            assertEquals(i < 2, distTo(point) < 3, "teleport " + (i + 1));
            maid.m_6021_(-14.5, 64, -20.5); // pushed away again
        }
    }

    @Test
    void switchOffDoesNothing() {
        IxdaTixConfig.SLEEP_FALLBACK_ENABLED.set(false);
        maid = world.maid(-14.5, 0.5);
        BlockPos bed = world.bed(-2, 0, maid);
        world.tick(400);
        assertFalse(maid.m_5803_());
        assertTrue(distTo(bed) > 11);
    }

    @Test
    void landingSearchTakesTheNearestSafeSpot() {
        maid = new EntityMaid(world.level);
        BlockPos bed = world.bed(15, 15, null);
        assertEquals(new Vec3(14.5, 64, 15.5), SleepLandingSpot.find(world.level, maid, bed).orElseThrow(),
                "beside the bed, not on it");
        world.level.setBlock(new BlockPos(14, 63, 15), Blocks.LAVA.m_49966_());
        world.level.setBlock(new BlockPos(15, 65, 14), Blocks.STONE.m_49966_());
        assertEquals(new Vec3(16.5, 64, 15.5), SleepLandingSpot.find(world.level, maid, bed).orElseThrow(),
                "not over lava, not under a block at head height, not on the bed's foot");
        assertEquals(new Vec3(20.5, 64, 20.5), SleepLandingSpot.find(world.level, maid, new BlockPos(20, 67, 20)).orElseThrow(),
                "dropped to the ground");
        assertTrue(SleepLandingSpot.find(world.level, maid, new BlockPos(20, 72, 20)).isEmpty(), "too far down");
    }

    @Test
    void policyEdges() {
        assertTrue(SleepFallbackPolicy.eligible(true, true, false, false, true, true, true, 9.01, 1, 2, 200));
        assertFalse(SleepFallbackPolicy.eligible(true, true, false, false, true, true, true, 9.0, 1, 2, 200), "within 3 blocks");
        assertFalse(SleepFallbackPolicy.eligible(true, true, false, false, true, true, true, Double.NaN, 1, 2, 200));
        assertFalse(SleepFallbackPolicy.eligible(true, true, false, false, true, true, true, 50, 2, 2, 200), "max reached");
        assertFalse(SleepFallbackPolicy.eligible(true, true, false, false, true, true, true, 50, 0, 2, 199), "cooling down");
        assertFalse(SleepFallbackPolicy.eligible(true, true, false, true, true, true, true, 50, 0, 2, 200), "riding");
        assertFalse(SleepFallbackPolicy.eligible(true, true, false, false, true, true, false, 50, 0, 2, 200), "other dimension");
        assertEquals(2, SleepFallbackPolicy.samplesNeeded(1));
        assertEquals(60, SleepFallbackPolicy.samplesNeeded(90));
        assertEquals(0, SleepFallbackPolicy.clampMaxTeleports(-3));
        assertEquals(5, SleepFallbackPolicy.clampMaxTeleports(9));
        assertFalse(SleepFallbackPolicy.stuck(0, 0));
    }

    private static void feed(SleepFallbackTracker tracker, int ticks, boolean resting, double distSqr) {
        for (int i = 0; i < ticks; i++) tracker.tick(resting, distSqr);
    }

    @Test
    void trackerSamplesEveryTwentyTicksAgainstTheBestDistance() {
        SleepFallbackTracker tracker = new SleepFallbackTracker();
        feed(tracker, 20, true, 100); // baseline
        feed(tracker, 20, true, 99.5); // less than one of progress
        assertEquals(1, tracker.stalledSamples());
        feed(tracker, 20, true, 98.6); // progress against the best so far
        assertEquals(0, tracker.stalledSamples());
        feed(tracker, 20, true, 120);
        feed(tracker, 19, true, 120); // between samples
        assertEquals(1, tracker.stalledSamples(), "moving away is a stall too");
        tracker.onTeleported();
        assertEquals(1, tracker.teleportsThisNap());
        feed(tracker, 20, true, 110);
        assertEquals(0, tracker.stalledSamples(), "a new baseline after a teleport");
        feed(tracker, 1, false, 100);
        assertEquals(0, tracker.teleportsThisNap(), "leaving rest ends the nap");
        assertEquals(21, tracker.ticksSinceLastTeleport(), "the cooldown runs on while awake");
    }
}
