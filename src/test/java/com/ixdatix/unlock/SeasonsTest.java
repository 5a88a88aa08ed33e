package com.ixdatix.unlock;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.TestWorld;
import com.ixdatix.network.IxdaTixNetwork;
import com.ixdatix.network.UnlockToastPacket;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import sereneseasons.api.season.Season;
import sereneseasons.api.season.SeasonHelper;

/** With Serene Seasons: the season unlocks and winter_sleep. */
class SeasonsTest {
    static TestWorld w;

    @BeforeAll
    static void load(@TempDir Path dir) {
        w = TestWorld.server(dir, "sereneseasons");
    }

    @Test
    void loginRecordsTheSeasonAndEachNewSeasonUnlocksItsQuilt() {
        SeasonHelper.setSeason(w.level, Season.SUMMER);
        ServerPlayer p = w.server.addPlayer("Seasons");
        PlayerUnlocks unlocks = UnlockCapabilities.of(p);
        assertEquals(List.of("summer"), List.copyOf(unlocks.seasons()));
        assertEquals(List.of("summer_sunflower"), List.copyOf(unlocks.unlocked()));
        assertTrue(unlocks.seasonFallbackDone());
        SeasonHelper.setSeason(w.level, Season.WINTER);
        w.tick(20);
        assertTrue(UnlockRules.isUnlocked(p, "winter"));
        assertFalse(UnlockRules.isUnlocked(p, "autumn"));
        assertEquals(2, IxdaTixNetwork.CHANNEL.log().stream()
                .filter(s -> s.player() == p && s.type() == UnlockToastPacket.class).count());
    }

    @Test
    void aMaidFallingAsleepInWinterGivesWinterSleep() {
        ResourceLocation winterSleep = new ResourceLocation("touhou_maid_sleep_well", "winter_sleep");
        ServerPlayer p = w.server.addPlayer("Winter");
        EntityMaid maid = new EntityMaid(w.level);
        maid.tame(p);
        maid.setPos(4.5, 64, 5.5);
        w.level.addEntity(maid);
        w.bed(4, 4, maid);
        SeasonHelper.setSeason(w.level, Season.AUTUMN);
        w.level.setDayTime(13000);
        w.tick(3);
        assertTrue(maid.m_5803_());
        assertFalse(p.m_8960_().isDone(winterSleep));
        SeasonHelper.setSeason(w.level, Season.WINTER);
        maid.stopSleeping();
        w.tick(25);
        assertTrue(maid.m_5803_());
        assertTrue(p.m_8960_().isDone(winterSleep));
    }
}
