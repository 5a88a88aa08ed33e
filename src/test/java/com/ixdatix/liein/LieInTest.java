/*
 * Runs lie-ins and naps in one shared server world, with config forcing them: 100% chance, lie-ins
 * of one hour (minimum and maximum both 1), and nap checks every 5 minutes. A lie-in keeps a maid
 * in bed past the end of her window under forced rest, then gives back her own Schedule. Damage or
 * the owner's interaction ends it at once, without stopping the next one. Idle maids nap on a free
 * bed, their own or a nearby one. The last test checks LieInPolicy's functions at their edges.
 */
package com.ixdatix.liein;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.implement.TextChatBubbleData;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.TestWorld;
import com.ixdatix.config.IxdaTixConfig;
import com.ixdatix.maid.MaidCapabilities;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.entity.schedule.Schedule;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Lie-in, idle nap, and LieInHandler's public answers. */
class LieInTest {
    @TempDir
    static Path dir;
    static TestWorld world;

    @BeforeAll
    static void load() {
        world = TestWorld.server(dir);
        IxdaTixConfig.LIE_IN_CHANCE_PERCENT.set(100);
        IxdaTixConfig.LIE_IN_MIN_HOURS.set(1);
        IxdaTixConfig.LIE_IN_MAX_HOURS.set(1);
        IxdaTixConfig.NAP_CHANCE_PERCENT.set(100);
        IxdaTixConfig.NAP_CHECK_MINUTES.set(5);
    }

    /** A maid asleep in her own bed just before her REST window ends. */
    private static EntityMaid asleepAt(int x) {
        // The bed at z 0 is given to this maid as her own, two blocks from where she stands at z
        // 2.5.
        EntityMaid maid = world.maid(x + 0.5, 2.5);
        world.bed(x, 0, maid);
        return maid;
    }

    private static String bubble(EntityMaid maid) {
        List<?> added = maid.getChatBubbleManager().added();
        // Returns the text of the latest chat bubble, or null when none was added.
        return added.isEmpty() ? null : ((TextChatBubbleData) added.get(added.size() - 1)).text().getString();
    }

    @Test
    void lieInHoldsHerInBedThenHerOwnScheduleComesBack() {
        // Naps are switched off, so only a lie-in can keep her in bed; they are switched back on
        // at the end.
        IxdaTixConfig.NAP_ENABLED.set(false);
        world.level.setDayTime(23900);
        EntityMaid maid = asleepAt(-10);
        Schedule own = maid.m_6274_().m_21932_();
        world.tick(20);
        assertTrue(maid.m_5803_());
        // At tick 20 she is still inside her window, so she sleeps without being held.
        assertFalse(LieInHandler.forcesRest(maid));
        world.tick(300); // her window ended at 24000
        assertTrue(maid.m_5803_(), "still in bed");
        assertEquals(0, MaidCapabilities.of(maid).sleepCount(), "not up for a tick when her window ended");
        assertTrue(LieInHandler.forcesRest(maid));
        assertFalse(LieInHandler.isNapping(maid));
        assertEquals(Activity.f_37982_, maid.getScheduleDetail());
        assertNotNull(bubble(maid), "a lie-in line");
        // 1000 ticks is the one-hour lie-in drawn from the 1..1 range. assertSame then proves the
        // original Schedule object is restored, not a copy.
        world.tick(1000); // one drawn hour
        assertSame(own, maid.m_6274_().m_21932_());
        assertFalse(maid.m_5803_());
        assertFalse(LieInHandler.forcesRest(maid));
        maid.discard();
        IxdaTixConfig.NAP_ENABLED.set(true);
    }

    @Test
    void damageOrTheOwnerReleasesAtOnce() {
        IxdaTixConfig.NAP_ENABLED.set(false);
        world.level.setDayTime(23900);
        EntityMaid hurt = asleepAt(0), called = asleepAt(10);
        Schedule own = hurt.m_6274_().m_21932_();
        world.tick(300);
        assertTrue(LieInHandler.forcesRest(hurt) && LieInHandler.forcesRest(called));
        // One maid is hurt and the other is interacted with by the owner. Each must lose forced
        // rest at once, have her own Schedule back, and be out of bed one tick later.
        hurt.m_6469_(new DamageSource(DamageType.GENERIC), 1F);
        world.owner.interactOn(called, InteractionHand.MAIN_HAND);
        for (EntityMaid maid : new EntityMaid[] {hurt, called}) {
            assertFalse(LieInHandler.forcesRest(maid));
            assertSame(own, maid.m_6274_().m_21932_());
            world.tick(1);
            assertFalse(maid.m_5803_());
        }
        called.discard();
        int lines = hurt.getChatBubbleManager().added().size();
        // 47900 is 100 ticks before the next day's window ends at 48000. The hurt maid lies in
        // again and gets one more bubble line, so an early release does not block the next lie-in.
        world.level.setDayTime(47900);
        world.tick(300);
        assertTrue(LieInHandler.forcesRest(hurt));
        assertEquals(lines + 1, hurt.getChatBubbleManager().added().size(), "the next lie-in's line");
        hurt.discard();
        IxdaTixConfig.NAP_ENABLED.set(true);
    }

    @Test
    void idleMaidWithAFreeBedNearbyNaps() {
        // Naps are on again here. One maid has only a free bed that is not hers, and the other has
        // her own bed.
        world.level.setDayTime(100);
        EntityMaid nearBed = world.maid(-19.5, -17.5);
        world.bed(-19, -19, null);
        EntityMaid ownBed = world.maid(19.5, -17.5);
        world.bed(19, -19, ownBed);
        world.tick(100);
        for (EntityMaid maid : new EntityMaid[] {nearBed, ownBed}) {
            assertTrue(maid.m_5803_());
            assertTrue(LieInHandler.isNapping(maid) && LieInHandler.forcesRest(maid));
            assertNotNull(bubble(maid), "a nap line");
        }
        // Only the maid napping in a bed that is not hers suppresses the schedule chase.
        assertTrue(LieInHandler.suppressesScheduleChase(nearBed), "no sleep area of her own");
        assertFalse(LieInHandler.suppressesScheduleChase(ownBed));
        nearBed.discard();
        ownBed.discard();
    }

    @Test
    void policyEdges() {
        // Results are in hours times 1000: the range 3..1 is swapped before the roll picks 2
        // hours, 0..0 is raised to one hour, and roll -1 in 2..3 gives 3 hours.
        assertEquals(2000, LieInPolicy.durationTicks(3, 1, 7), "an inverted range is swapped");
        assertEquals(1000, LieInPolicy.durationTicks(0, 0, 5), "at least one hour");
        assertEquals(3000, LieInPolicy.durationTicks(2, 3, -1), "a negative roll stays in range");
        // roll passes 99 against chances of 100 and 150, but refuses 0 against 0, 30 against 30,
        // and any negative draw.
        assertFalse(LieInPolicy.roll(0, 0));
        assertTrue(LieInPolicy.roll(100, 99));
        assertTrue(LieInPolicy.roll(150, 99));
        assertFalse(LieInPolicy.roll(30, 30));
        assertFalse(LieInPolicy.roll(30, -1));
        // With the flag true the chance is 100, not the 150 passed; with it false the plain 10 is
        // used.
        assertEquals(100, LieInPolicy.chancePercent(true, 10, 150));
        assertEquals(10, LieInPolicy.chancePercent(false, 10, 150));
        // 0 minutes still gives 16 ticks between nap checks, and 500 minutes gives 2000.
        assertEquals(16, LieInPolicy.napCheckIntervalTicks(0));
        assertEquals(2000, LieInPolicy.napCheckIntervalTicks(500));
        // 1600 - 1000 = 600 reaches the 600 limit and gives up, while 1599 falls one short. With
        // the second flag true it never gives up, even at 9999.
        assertTrue(LieInPolicy.napGaveUp(true, false, 1600, 1000, 600));
        assertFalse(LieInPolicy.napGaveUp(true, false, 1599, 1000, 600));
        assertFalse(LieInPolicy.napGaveUp(true, true, 9999, 1000, 600));
        // A time equal to the deadline already counts as expired.
        assertTrue(LieInPolicy.expired(13000, 13000));
        assertFalse(LieInPolicy.idleMode("", ""));
        assertFalse(LieInPolicy.needsWakeRoll(false, false, true, true), "still in her REST slot");
    }
}
