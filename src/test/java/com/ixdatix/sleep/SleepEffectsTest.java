/*
 * Runs maids through nights in a server test world to check several things: the vigor or drowsy
 * effect given when a sleep window is judged, healing and faster drowsy wear-off while asleep,
 * credit for a night skipped by the owner sleeping, and the diagnostic lines printed to standard
 * error on waking and on lying down again. A case that turns lie-ins on turns them off again
 * before its final checks. The world and config are shared, so each case sets the day time it
 * needs, places its maids at its own coordinates and discards them at the end.
 */
package com.ixdatix.sleep;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.TestWorld;
import com.ixdatix.config.IxdaTixConfig;
import com.ixdatix.effect.IxdaTixEffects;
import com.ixdatix.liein.LieInHandler;
import com.ixdatix.maid.MaidCapabilities;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sleep effects and wake diagnostics. Lie-ins are off unless a case turns them on. */
class SleepEffectsTest {
    @TempDir
    static Path dir;
    static TestWorld world;

    @BeforeAll
    static void load() {
        world = TestWorld.server(dir);
        IxdaTixConfig.LIE_IN_ENABLED.set(false);
    }

    private static EntityMaid withBed(int x, int z) {
        // She is placed two blocks along z from the bed's coordinates, not on the bed.
        EntityMaid maid = world.maid(x + 0.5, z + 2.5);
        world.bed(x, z, maid);
        return maid;
    }

    private static int ticksOf(EntityMaid maid, MobEffect effect) {
        MobEffectInstance instance = maid.m_21124_(effect);
        // A missing effect counts as zero ticks, so an absent effect and an expired one compare
        // the same.
        return instance == null ? 0 : instance.m_19557_();
    }

    @Test
    void vigorAfterSleepInHerWindowLongerAfterALieInDrowsyWhenAwake() {
        IxdaTixConfig.LIE_IN_ENABLED.set(true);
        IxdaTixConfig.NAP_ENABLED.set(false);
        // A 100 percent chance and a fixed two hours make the lie-in certain and exactly 2000
        // ticks long.
        IxdaTixConfig.LIE_IN_CHANCE_PERCENT.set(100);
        IxdaTixConfig.LIE_IN_MIN_HOURS.set(2);
        IxdaTixConfig.LIE_IN_MAX_HOURS.set(2);
        // Starting at 22500 leaves 1500 ticks of her window, which closes at 24000.
        world.level.setDayTime(22500);
        EntityMaid plain = withBed(-20, -20), lieIn = withBed(-10, -20), awake = world.maid(0.5, -19.5);
        MaidCapabilities.of(plain).setLieIn(false);
        world.tick(1600); // her window ends at 24000, then 40 ticks of grace
        MobEffect vigor = IxdaTixEffects.VIGOR.get(), drowsy = IxdaTixEffects.DROWSY.get();
        // Vigor is 180 seconds, 3600 ticks; at the end of the run, 24100, 100 ticks have passed
        // since 24000, leaving 3501, give or take one.
        assertEquals(180 * 20 - 100 + 1, ticksOf(plain, vigor), 1.0);
        // The attribute's 0.7 is scaled by 1.3 under vigor here and by 0.85 under drowsy below.
        assertEquals(0.7 * 1.3, plain.getAttributeValue(Attributes.f_22279_), 1e-9);
        assertEquals(0, ticksOf(awake, vigor));
        // Drowsy is 600 seconds, 12000 ticks, less the 60 ticks from the end of the grace at 24040
        // to 24100; the delta of 3 allows for the exact grant tick.
        assertEquals(600 * 20 - 60, ticksOf(awake, drowsy), 3.0);
        assertEquals(0.7 * 0.85, awake.getAttributeValue(Attributes.f_22279_), 1e-9);

        // The lie-in holds her past the close of the window.
        assertTrue(lieIn.m_5803_());
        world.tick(2000); // the lie-in ends at 26000
        IxdaTixConfig.LIE_IN_ENABLED.set(false);
        assertFalse(lieIn.m_5803_());
        // 180 seconds plus 120 more for the lie-in make 6000 ticks; after the end at 26000 the run
        // goes 100 ticks further, to 26100, leaving 5901.
        assertEquals((180 + 120) * 20 - 100 + 1, ticksOf(lieIn, vigor), 1.0, "one grant, with the lie-in extra");
        assertEquals(0, ticksOf(lieIn, drowsy));
        // Each maid counts one sleep, so the lie-in did not count as a second.
        assertEquals(List.of(1, 1), List.of(MaidCapabilities.of(plain).sleepCount(), MaidCapabilities.of(lieIn).sleepCount()));
        for (EntityMaid maid : new EntityMaid[] {plain, lieIn, awake}) maid.discard();
    }

    @Test
    void aWindowIsJudgedOnceOnAllTheSleepInIt() {
        MobEffect vigor = IxdaTixEffects.VIGOR.get(), drowsy = IxdaTixEffects.DROWSY.get();
        // vigor off: a full night, then her bed is gone and she is awake when the window closes
        IxdaTixConfig.VIGOR_ENABLED.set(false);
        world.level.setDayTime(13000);
        EntityMaid bedless = withBed(20, 20);
        // From 13000, 10000 ticks reach 23000, a full night inside her window.
        world.tick(10000);
        assertTrue(bedless.m_5803_());
        // Removing the bed block leaves her awake when the window closes at 24000, 1100 ticks on.
        world.level.setBlock(new BlockPos(20, 64, 20), Blocks.AIR.m_49966_());
        world.tick(1100);
        IxdaTixConfig.VIGOR_ENABLED.set(true);
        assertFalse(bedless.m_5803_());
        // She was awake at the close, yet gets no drowsy, because the sleep in the whole window is
        // judged, not only her state at its end.
        assertEquals(0, ticksOf(bedless, drowsy), "she slept the night in her window");
        bedless.discard();

        // woken with vigor in her window, back in bed, held past its close by a lie-in, woken short of it
        IxdaTixConfig.LIE_IN_ENABLED.set(true);
        IxdaTixConfig.LIE_IN_CHANCE_PERCENT.set(100);
        world.level.setDayTime(13000);
        EntityMaid twice = withBed(-20, 10);
        // At 23500, inside the window, damage wakes her and she is given vigor.
        world.tick(10500);
        twice.m_6469_(new DamageSource(DamageType.GENERIC), 1F);
        world.tick(1);
        assertTrue(ticksOf(twice, vigor) > 0);
        // At 24100 she is back in bed past the close, held only by the lie-in.
        world.tick(599);
        assertTrue(twice.m_5803_() && LieInHandler.forcesRest(twice));
        // The second waking comes before the lie-in ends; the window was already judged, so it
        // brings no drowsy.
        twice.m_6469_(new DamageSource(DamageType.GENERIC), 1F);
        world.tick(1);
        IxdaTixConfig.LIE_IN_ENABLED.set(false);
        assertFalse(twice.m_5803_());
        assertEquals(0, ticksOf(twice, drowsy), "the window was judged when she woke with vigor");
        twice.discard();
    }

    @Test
    void asleepSheHealsAndDrowsyWearsOffFaster() {
        world.level.setDayTime(13000);
        EntityMaid asleep = withBed(0, 0), awake = world.maid(10.5, 0.5);
        // Five ticks give the maid with a bed time to lie down before health and drowsy are set.
        world.tick(5);
        for (EntityMaid maid : new EntityMaid[] {asleep, awake}) {
            maid.setHealth(10F);
            maid.m_7292_(new MobEffectInstance(IxdaTixEffects.DROWSY.get(), 2000));
        }
        world.tick(100);
        // Over 100 ticks the sleeping maid heals one point and the awake maid none.
        assertEquals(11F, asleep.m_21223_());
        assertEquals(10F, awake.m_21223_());
        assertEquals(1900, ticksOf(awake, IxdaTixEffects.DROWSY.get()));
        // Asleep, drowsy wears off ten ticks per tick instead of one, so 100 ticks remove 900
        // more: 1900 minus 900 leaves 1000.
        assertEquals(1900 - 5 * (10 - 1) * 20, ticksOf(asleep, IxdaTixEffects.DROWSY.get()));
        asleep.discard();
        awake.discard();
    }

    @Test
    void aSkippedNightIsCreditedToMaidsAsleep() {
        world.level.setDayTime(13000);
        EntityMaid asleep = withBed(0, 10), awake = world.maid(10.5, 10.5);
        world.tick(5);
        asleep.m_7292_(new MobEffectInstance(IxdaTixEffects.DROWSY.get(), 20000));
        // The owner lying in a bed is what lets the night be skipped.
        world.owner.startSleeping(new BlockPos(-5, 64, 10));
        world.tick(100); // the owner has slept long enough: the night is skipped
        // The day time modulo 24000 is below 100, so the clock has jumped to the start of the day.
        assertEquals(0, world.level.m_46468_() % 24000 / 100);
        world.owner.stopSleeping();
        world.tick(50);
        assertEquals(0, ticksOf(asleep, IxdaTixEffects.DROWSY.get()), "worn off over the skipped night");
        assertTrue(ticksOf(asleep, IxdaTixEffects.VIGOR.get()) > 0, "the skipped night counts as her sleep");
        assertTrue(ticksOf(awake, IxdaTixEffects.DROWSY.get()) > 0);
        assertEquals(0, ticksOf(awake, IxdaTixEffects.VIGOR.get()));
        asleep.discard();
        awake.discard();
    }

    @Test
    void diagnosticsOnWakingAndOnLyingDownAgainSoon() {
        world.level.setDayTime(14000);
        EntityMaid maid = withBed(10, -10);
        world.tick(5);
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Standard error is redirected to capture the diagnostic lines and restored in the
        // finally, even if a step fails.
        System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            maid.m_6469_(new DamageSource(DamageType.GENERIC), 1F); // wakes her
            // Thirty ticks give her time to wake, log, and lie down again.
            world.tick(30);
        } finally {
            System.setErr(err);
        }
        String log = out.toString(StandardCharsets.UTF_8);
        assertTrue(maid.m_5803_(), "back in bed");
        // The checks match fixed text, including the idle task id, the generic damage with its 1.0
        // amount and a 0 count, so any change to the wording of these lines fails this test.
        assertTrue(log.contains("[诊断] 入睡 maid=Maid/") && log.contains("日程=rest 任务=touhou_little_maid:idle"), log);
        assertTrue(log.contains("[诊断] 起身") && log.contains("受伤=generic (1.0) 窗口内第1次"), log);
        assertTrue(log.contains("[诊断] 重新躺下") && log.contains("距上次起身 0 秒"), log);
        maid.discard();
    }
}
