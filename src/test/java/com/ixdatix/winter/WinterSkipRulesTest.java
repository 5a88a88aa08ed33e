package com.ixdatix.winter;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.TestWorld;
import com.ixdatix.maid.MaidCapabilities;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import sereneseasons.api.season.Season;
import sereneseasons.api.season.SeasonHelper;

/** Winter skip without Serene Seasons, and the winter-skip rules. */
class WinterSkipRulesTest {
    @Test
    void withoutSereneSeasonsNothingHappens(@TempDir Path dir) {
        TestWorld world = TestWorld.server(dir);
        world.level.setDayTime(3000);
        SeasonHelper.setSeason(world.level, Season.WINTER); // the level has a season, but the mod is absent
        EntityMaid farmer = WinterSkipTest.on(world, "farm", 0.5);
        world.tick(2);
        assertEquals("touhou_little_maid:farm", WinterSkipTest.task(farmer));
        assertEquals("", MaidCapabilities.of(farmer).savedTaskId());
    }

    @Test
    void policyEdges() {
        List<String> skip = Arrays.asList("farm", " touhou_little_maid:milk ", "", null, "  ");
        assertTrue(WinterSkipPolicy.shouldSkip(true, true, "touhou_little_maid:farm", skip), "bare entry");
        assertTrue(WinterSkipPolicy.shouldSkip(true, true, "other:milk", skip), "namespaced, trimmed entry");
        assertFalse(WinterSkipPolicy.shouldSkip(true, true, "touhou_little_maid:fishing", skip));
        assertFalse(WinterSkipPolicy.shouldSkip(true, true, "", skip), "blank entries never match no task");
        assertFalse(WinterSkipPolicy.shouldSkip(false, true, "farm", skip));
        assertFalse(WinterSkipPolicy.shouldSkip(true, false, "farm", skip));
        assertFalse(WinterSkipPolicy.matches("farm", null));

        String idle = "touhou_little_maid:idle";
        assertFalse(WinterSkipPolicy.shouldRestore(true, true, true, idle, idle), "still parked");
        assertTrue(WinterSkipPolicy.shouldRestore(true, true, true, "touhou_little_maid:attack", idle), "moved off idle");
        assertTrue(WinterSkipPolicy.shouldRestore(true, false, true, idle, idle), "winter over");
        assertTrue(WinterSkipPolicy.shouldRestore(true, true, false, idle, idle), "switch off");
        assertFalse(WinterSkipPolicy.shouldRestore(false, false, false, idle, idle), "never skipped");
    }
}
