/*
 * Checks the settings menu and its save packets on a client world with Serene Seasons loaded: who
 * may open the menu, what its snapshot carries, and how closing it changes the winter task switch.
 * Per-maid switches accept saves only from the maid's owner or an operator. The global switches
 * and the winter skip task list need permission level 2 or a single-player host, and they are
 * written to the common config file, then read back with a fresh load of the spec. The world,
 * config and season are shared between tests, so the season, lock-all, permission levels and the
 * host setting are put back after they are changed.
 */
package com.ixdatix.network;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.ixdatix.TestWorld;
import com.ixdatix.client.IxdaTixSettingsScreen;
import com.ixdatix.config.IxdaTixConfig;
import com.ixdatix.gui.IxdaTixContainer;
import com.ixdatix.maid.MaidCapabilities;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import sereneseasons.api.season.Season;
import sereneseasons.api.season.SeasonHelper;

/** The settings menu and its save packets, on a client with Serene Seasons. */
class SettingsMenuTest {
    @TempDir
    static Path dir;
    static TestWorld w;

    @BeforeAll
    static void load() {
        // The extra argument loads Serene Seasons, which the menu reports and which lets the test
        // set winter.
        w = TestWorld.client(dir, "sereneseasons");
    }

    /** The id of the maid's current task. */
    static String task(EntityMaid maid) {
        // Gives the id as a string, such as touhou_little_maid:farm, for direct comparison.
        return maid.getTask().getUid().toString();
    }

    @Test
    void tabOpensTheSnapshotScreenForOwnerOrOpAndClosingResetsWinterStamps() {
        ServerPlayer stranger = w.server.addPlayer("Stranger");
        EntityMaid maid = w.maid(3, 3);
        int id = maid.m_19879_();
        // Winter with the farm task is the case in which the winter skip switch acts on her task.
        SeasonHelper.setSeason(w.level, Season.WINTER);
        maid.setTask(TaskManager.findTask(new ResourceLocation("touhou_little_maid", "farm")).orElseThrow());
        MaidCapabilities.of(maid).setQuiltStyle("cat");
        // Both switches are turned off before opening so the snapshot can be seen to carry false
        // for them.
        w.sendAs(w.owner, new SaveSettingPacket(id, SaveSettingPacket.KEY_WINTER_SKIP, false));
        w.sendAs(w.owner, new SaveSettingPacket(id, SaveSettingPacket.KEY_LIE_IN, false));

        int sent = IxdaTixNetwork.CHANNEL.log().size();
        // A stranger below operator level gets no screen and no container, and the log grows by
        // one entry, the open packet itself, so nothing is sent back.
        w.sendAs(stranger, new OpenSettingsPacket(id));
        assertNull(w.client.screen());
        assertNull(stranger.f_36096_);
        assertEquals(sent + 1, IxdaTixNetwork.CHANNEL.log().size(), "nothing goes back to a stranger");

        // Level 2 is enough to open a maid the player does not own.
        stranger.setPermissionLevel(2);
        w.sendAs(stranger, new OpenSettingsPacket(id));
        assertInstanceOf(IxdaTixContainer.class, stranger.f_36096_);
        stranger.m_6915_();

        // The menu takes the lock flag when it is built, so turning lock-all off right after
        // opening leaves quiltLocked true in the snapshot.
        IxdaTixConfig.QUILT_LOCK_ALL.set(true);
        try {
            w.sendAs(w.owner, new OpenSettingsPacket(id));
        } finally {
            IxdaTixConfig.QUILT_LOCK_ALL.set(false);
        }
        IxdaTixSettingsScreen screen = assertInstanceOf(IxdaTixSettingsScreen.class, w.client.screen());
        IxdaTixContainer menu = screen.menu();
        // Separate instances show that the client menu was built from data sent with the open, not
        // shared with the server container.
        assertNotSame(w.owner.f_36096_, menu, "the client menu is built from the extra data");
        // In order: entity id, both global switches as the config holds them, the two switches
        // turned off above, Serene Seasons present, the cat style and the lock flag.
        assertEquals(List.of(id, IxdaTixConfig.SLEEP_FALLBACK_ENABLED.get(), IxdaTixConfig.CAMPFIRE_FLEE_ENABLED.get(),
                        false, false, true, "cat", true),
                List.of(menu.entityId(), menu.sleepFallback(), menu.campfireFlee(), menu.winterSkip(), menu.lieIn(),
                        menu.sereneSeasons(), menu.quiltStyle(), menu.quiltLocked()));

        // Evaluated today with her switch off; switched on, she waits for the next day ...
        w.tick(1);
        w.sendAs(w.owner, new SaveSettingPacket(id, SaveSettingPacket.KEY_WINTER_SKIP, true));
        w.tick(1);
        // Still farming after a tick, because today's check already ran with the switch off.
        assertEquals("touhou_little_maid:farm", task(maid));
        // ... unless the settings menu closes (ESC), which drops the day stamps.
        screen.m_7933_(256, 0, 0);
        assertNull(w.client.screen());
        assertNull(w.owner.f_36096_);
        w.tick(1);
        // With the day stamps dropped, the next tick checks her again with the switch on, and in
        // winter the farm task becomes idle.
        assertEquals("touhou_little_maid:idle", task(maid));
        // The season is shared world state, so it goes back to spring for later tests.
        SeasonHelper.setSeason(w.level, Season.SPRING);
    }

    @Test
    void maidSwitchesChangeOnlyThatMaidAndOnlyFromOwnerOrOp() {
        ServerPlayer stranger = w.server.addPlayer("Passer");
        EntityMaid maid = w.maid(-3, 3);
        EntityMaid other = w.maid(-3, -3);
        int id = maid.m_19879_();
        // Copied before any change, so the later comparisons use the original list.
        List<? extends String> tasks = List.copyOf(IxdaTixConfig.WINTER_SKIP_TASKS.get());

        w.sendAs(stranger, new SaveSettingPacket(id, SaveSettingPacket.KEY_WINTER_SKIP, false));
        w.sendAs(stranger, new SaveSettingPacket(id, SaveSettingPacket.KEY_LIE_IN, false));
        w.sendAs(stranger, new SaveSkipTasksPacket(id, List.of("torch")));
        // None of the stranger's three packets changed her switches or the shared task list.
        assertTrue(MaidCapabilities.of(maid).winterSkip());
        assertTrue(MaidCapabilities.of(maid).lieIn());
        assertEquals(tasks, IxdaTixConfig.WINTER_SKIP_TASKS.get());

        w.sendAs(w.owner, new SaveSettingPacket(id, SaveSettingPacket.KEY_WINTER_SKIP, false));
        w.sendAs(w.owner, new SaveSettingPacket(id, SaveSettingPacket.KEY_LIE_IN, false));
        assertFalse(MaidCapabilities.of(maid).winterSkip());
        assertFalse(MaidCapabilities.of(maid).lieIn());
        // The second maid keeps her defaults, so the switches are stored for each maid.
        assertTrue(MaidCapabilities.of(other).winterSkip());
        assertTrue(MaidCapabilities.of(other).lieIn());

        w.sendAs(w.owner, new SaveSkipTasksPacket(id, List.of("torch")));
        assertEquals(tasks, IxdaTixConfig.WINTER_SKIP_TASKS.get(), "the list is server-wide: owning a maid is not enough");
        w.owner.setPermissionLevel(2);
        // The five entries become three: melon loses its leading space, the empty entry is
        // dropped, and farm and touhou_little_maid:farm end up as a single entry.
        w.sendAs(w.owner, new SaveSkipTasksPacket(id, List.of(" melon", "touhou_little_maid:farm", "farm", "", "cocoa")));
        // Reset so later steps and tests run as a plain owner.
        w.owner.setPermissionLevel(0);
        assertEquals(List.of("cocoa", "touhou_little_maid:farm", "melon"), IxdaTixConfig.WINTER_SKIP_TASKS.get());
    }

    @Test
    void globalSwitchesAndTaskListAreWrittenToTheConfigFile() throws Exception {
        int id = w.maid(5, -5).m_19879_();
        // The common config file in the test world's directory, which global saves write to.
        Path file = dir.resolve("config/touhou_maid_sleep_well-common.toml");
        w.sendAs(w.owner, new SaveSettingPacket(id, SaveSettingPacket.KEY_SLEEP_FALLBACK, false));
        w.sendAs(w.owner, new SaveSettingPacket(id, SaveSettingPacket.KEY_CAMPFIRE_FLEE, false));
        // At level 0 neither global save takes effect, and both switches are still true.
        assertTrue(IxdaTixConfig.SLEEP_FALLBACK_ENABLED.get() && IxdaTixConfig.CAMPFIRE_FLEE_ENABLED.get(),
                "server-wide switches: owning a maid is not enough");
        w.owner.setPermissionLevel(2);
        w.sendAs(w.owner, new SaveSettingPacket(id, SaveSettingPacket.KEY_SLEEP_FALLBACK, false));
        // Read from the file text right after the save, which shows the file is written when the
        // save is handled.
        assertTrue(Files.readString(file).contains("sleepFallbackEnabled = false"));
        w.sendAs(w.owner, new SaveSettingPacket(id, SaveSettingPacket.KEY_CAMPFIRE_FLEE, false));
        assertTrue(Files.readString(file).contains("campfireFleeEnabled = false"));
        w.sendAs(w.owner, new SaveSkipTasksPacket(id, List.of("fishing")));
        w.owner.setPermissionLevel(0);
        // a fresh load of the spec reads what was written
        IxdaTixConfig.SPEC.load(file);
        assertFalse(IxdaTixConfig.SLEEP_FALLBACK_ENABLED.get());
        assertFalse(IxdaTixConfig.CAMPFIRE_FLEE_ENABLED.get());
        assertEquals(List.of("fishing"), IxdaTixConfig.WINTER_SKIP_TASKS.get());

        // In a single-player world the host saves them at level 0; a guest with a maid of her own still can't.
        ServerPlayer guest = w.server.addPlayer("Guest");
        EntityMaid guestMaid = w.maid(5, 5);
        guestMaid.tame(guest);
        // Makes the owner the single-player host; the finally clears this so later tests do not
        // run as a host world.
        w.server.setSingleplayerOwner(w.owner.m_36316_());
        try {
            w.sendAs(guest, new SaveSettingPacket(guestMaid.m_19879_(), SaveSettingPacket.KEY_SLEEP_FALLBACK, true));
            w.sendAs(guest, new SaveSkipTasksPacket(guestMaid.m_19879_(), List.of("torch")));
            // Neither of the guest's saves changed the switch or the list, even though the maid is
            // hers.
            assertFalse(IxdaTixConfig.SLEEP_FALLBACK_ENABLED.get());
            assertEquals(List.of("fishing"), IxdaTixConfig.WINTER_SKIP_TASKS.get());
            // The host saves at level 0, which a guest cannot.
            w.sendAs(w.owner, new SaveSettingPacket(id, SaveSettingPacket.KEY_SLEEP_FALLBACK, true));
            w.sendAs(w.owner, new SaveSkipTasksPacket(id, List.of("torch")));
        } finally {
            w.server.setSingleplayerOwner(null);
        }
        // Reloading from the file shows the host's values were written to it, not only held in
        // memory.
        IxdaTixConfig.SPEC.load(file);
        assertTrue(IxdaTixConfig.SLEEP_FALLBACK_ENABLED.get());
        assertEquals(List.of("torch"), IxdaTixConfig.WINTER_SKIP_TASKS.get());
    }
}
