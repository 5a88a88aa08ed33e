/*
 * Checks advancements by running real server ticks in one shared client-side world. Each kind must
 * reach the maid's owner, and the advancement data must match Achievements. Most tests add their
 * own player so that one test's progress does not show up in another. Every maid made through
 * maid() is recorded and discarded after the test. Setting the day time to 13000 starts the night,
 * and a maid beside her own bed is asleep two ticks later.
 */
package com.ixdatix.advancement;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.TestWorld;
import com.ixdatix.client.quilt.QuiltParams;
import com.ixdatix.client.quilt.QuiltStyle;
import com.ixdatix.config.IxdaTixConfig;
import com.ixdatix.maid.MaidCapabilities;
import com.ixdatix.network.IxdaTixNetwork;
import com.ixdatix.network.SaveQuiltBorderPacket;
import com.ixdatix.network.SaveQuiltStylePacket;
import com.ixdatix.unlock.UnlockRules;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.advancements.Advancement;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Advancements without Serene Seasons: each kind reaches the maid's owner through the trigger and the data files. */
class AdvancementsTest {
    /**
     * Created once for the whole class. World time and the config values set by tests carry over
     * from one test to the next.
     */
    static TestWorld w;
    /**
     * Maids made by the current test; clear() discards them afterwards.
     */
    final List<EntityMaid> maids = new ArrayList<>();

    @BeforeAll
    static void load(@TempDir Path dir) {
        w = TestWorld.client(dir);
    }

    @AfterEach
    void clear() {
        maids.forEach(EntityMaid::discard);
        // The tick lets the world process the removals before the next test starts.
        w.tick(1);
    }

    static boolean done(ServerPlayer p, String kind) {
        // Each kind is also the path of an advancement id, so this asks whether that advancement
        // is complete for the player.
        return p.m_8960_().isDone(new ResourceLocation("touhou_maid_sleep_well", kind));
    }

    /** A maid of p's, next to her own bed at x/z, asleep once the night (REST) has come. */
    EntityMaid maid(ServerPlayer p, int x, int z) {
        EntityMaid maid = new EntityMaid(w.level);
        maid.tame(p);
        // x + 0.5 and z + 1.5 centre her on the block one step south of the bed head.
        maid.setPos(x + 0.5, 64, z + 1.5);
        w.level.addEntity(maid);
        // Placing the bed with her as sleeper also sets it as her sleep position.
        w.bed(x, z, maid);
        maids.add(maid);
        return maid;
    }

    /** She wakes for a tick, then lies down again by herself; the tracker sees both edges. */
    static void wakeAndSleep(EntityMaid maid) {
        maid.stopSleeping();
        w.tick(2);
        // Waits at most 40 more ticks, and stops early as soon as m_5803_ reports true.
        for (int i = 0; i < 40 && !maid.m_5803_(); i++) w.tick(1);
        w.tick(1);
    }

    @Test
    void sleepsGrantRootThenCountThenIronSleep() {
        ServerPlayer p = w.server.addPlayer("Sleeper");
        EntityMaid maid = maid(p, 4, 4);
        w.level.setDayTime(13000);
        w.tick(2);
        assertTrue(maid.m_5803_());
        assertTrue(done(p, "root_sleep"));
        wakeAndSleep(maid);
        wakeAndSleep(maid);
        // The sleep_count threshold falls between the second and third wake-and-sleep cycle: it is
        // not granted after two, and it is granted after three.
        assertFalse(done(p, "sleep_count"), "two sleeps");
        wakeAndSleep(maid);
        assertTrue(done(p, "sleep_count"), "third sleep");
        assertFalse(done(p, "iron_sleep"));
        // iron_sleep is not granted beforehand. It is checked right after an 8000-tick sleep ends
        // with her waking.
        w.tick(8000);
        maid.stopSleeping();
        w.tick(1);
        assertTrue(done(p, "iron_sleep"));
    }

    @Test
    void tenMaidsAsleepNearTheOwnerMakeASquad() {
        ServerPlayer p = w.server.addPlayer("Squad");
        w.level.setDayTime(13000);
        // Nine maids along z = -12, four blocks apart, from x = -18 to x = 14. All of them stand
        // on the stone floor, which spans -24 to 24.
        for (int i = 0; i < 9; i++) maid(p, -18 + 4 * i, -12);
        w.tick(3);
        assertFalse(done(p, "maid_squad"), "nine");
        // The tenth maid, at (-18, -18), brings the count to ten.
        maid(p, -18, -18);
        w.tick(3);
        assertTrue(done(p, "maid_squad"), "ten");
    }

    @Test
    void sixteenOfficialQuiltsWornGiveAllFaces() {
        ServerPlayer p = w.server.addPlayer("Faces");
        EntityMaid maid = maid(p, -8, 8);
        w.level.setDayTime(13000);
        List<QuiltStyle> styles = QuiltStyle.all();
        // The loop asserts all_faces is still missing before each style, so only the last of the
        // 16 can grant it.
        assertEquals(16, styles.size());
        for (QuiltStyle style : styles) {
            assertFalse(done(p, "all_faces"));
            MaidCapabilities.of(maid).setQuiltStyle(style.id);
            wakeAndSleep(maid);
        }
        assertTrue(done(p, "all_faces"));
    }

    @Test
    void lieInNapVigorAndDrowsyFromTheServerJobs() {
        // A 100 percent chance and one-hour windows make the outcomes certain. These settings are
        // never reset here, so they stay set for later tests.
        IxdaTixConfig.LIE_IN_CHANCE_PERCENT.set(100);
        IxdaTixConfig.LIE_IN_MIN_HOURS.set(1);
        IxdaTixConfig.LIE_IN_MAX_HOURS.set(1);
        IxdaTixConfig.NAP_CHANCE_PERCENT.set(100);
        IxdaTixConfig.NAP_CHECK_MINUTES.set(5);
        ServerPlayer p = w.server.addPlayer("Jobs");
        // 22800 puts the clock 1200 ticks before the day wraps at 24000.
        w.level.setDayTime(22800);
        maid(p, 60, 0);
        // no bed within her reach: she stays up through her window
        EntityMaid awake = new EntityMaid(w.level);
        awake.tame(p);
        awake.setPos(90.5, 64, 0.5);
        w.level.addEntity(awake);
        maids.add(awake);
        // 22800 + 1300 ends 100 ticks into the next day.
        w.tick(1300);
        assertTrue(done(p, "lie_in"), "asleep when her window ended");
        assertTrue(done(p, "drowsy"), "awake when her window ended");
        assertFalse(done(p, "nap"));
        // A second maid is added for the morning checks. After 1200 more ticks the day time is
        // 1300.
        maid(p, 70, 0);
        w.tick(1200);
        assertTrue(done(p, "vigor"), "woke after 1200 ticks of sleep in her window");
        assertTrue(done(p, "nap"), "idle in the morning");
    }

    @Test
    void quiltPacketsThroughTheChannelGiveStyleSoftHandAndFluffy() {
        ServerPlayer p = w.owner;
        EntityMaid maid = maid(p, 8, 16);
        // The assertions right after this line show the packet is already handled when
        // sendToServer returns in this world.
        IxdaTixNetwork.CHANNEL.sendToServer(new SaveQuiltStylePacket(maid.m_19879_(), "cotton"));
        assertTrue(done(p, "style_changed"));
        assertFalse(done(p, "soft_hand"));
        // The plain save above did not grant soft_hand; the save with these parameter values does.
        QuiltParams soft = QuiltParams.DEFAULT.withLoft(1F).withBody(1F).withShell(0.12F);
        IxdaTixNetwork.CHANNEL.sendToServer(new SaveQuiltStylePacket(maid.m_19879_(), "cotton", soft));
        assertTrue(done(p, "soft_hand"));
        assertFalse(done(p, "fluffy"));
        IxdaTixNetwork.CHANNEL.sendToServer(new SaveQuiltBorderPacket(maid.m_19879_(), "white"));
        assertTrue(done(p, "fluffy"));
    }

    /** The data: one advancement per kind, the root above the rest, display keys and unlock texts in the lang file. */
    @Test
    void oneAdvancementPerKindWithItsTexts() throws Exception {
        ResourceLocation root = new ResourceLocation("touhou_maid_sleep_well", Achievements.ROOT);
        List<String> kinds = new ArrayList<>();
        // Every public field of Achievements is taken as a kind id. A public field of another type
        // would make the String cast throw.
        for (Field f : Achievements.class.getFields()) kinds.add((String) f.get(null));
        List<String> ids = new ArrayList<>();
        for (Advancement a : w.server.getAdvancements().all()) {
            ids.add(a.id().m_135815_());
            // Only the root has no parent; every other advancement must sit directly under it.
            assertEquals(a.id().equals(root) ? null : root, a.parent(), a.id().toString());
            for (String part : new String[] {"title", "description"}) {
                assertTrue(Language.has(a.display().getAsJsonObject(part).get("translate").getAsString()));
            }
            assertTrue(a.display().getAsJsonObject("icon").has("item"));
        }
        // The ids are compared sorted, so the kinds and the loaded advancements must match one for
        // one, whatever their order.
        assertEquals(kinds.stream().sorted().toList(), ids.stream().sorted().toList());
        assertTrue(Language.has("toast.sleep_well.unlocked"));
        // Every unlock rule target needs its own unlock.sleep_well text.
        UnlockRules.all().forEach(r -> assertTrue(Language.has("unlock.sleep_well." + r.target()), r.target()));
    }

    /** The trigger's matching: kind, value at or above the criterion's, a missing value meaning 1. */
    @Test
    void triggerMatchesKindAndValueThreshold() {
        ServerPlayer p = w.server.addPlayer("Matcher");
        // The sleep_count criterion needs 3, so the value 2 fails while 3 succeeds. root_sleep
        // fails with 0 and succeeds with 1. An unknown kind grants nothing at any value.
        Achievements.award(p, "sleep_count", 2);
        Achievements.award(p, "root_sleep", 0);
        Achievements.award(p, "no_such_kind", 99);
        assertEquals(List.of(), p.m_8960_().earned());
        Achievements.award(p, "sleep_count", 3);
        Achievements.award(p, "root_sleep", 1);
        assertEquals(2, p.m_8960_().earned().size());
        assertTrue(done(p, "sleep_count") && done(p, "root_sleep"));
    }
}
