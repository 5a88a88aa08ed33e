package com.ixdatix.winter;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.ixdatix.TestWorld;
import com.ixdatix.maid.MaidCapabilities;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import sereneseasons.api.season.Season;
import sereneseasons.api.season.SeasonHelper;

/** Winter skip and WinterSkipHandler.shouldSuppressWorkPoint, with Serene Seasons loaded. */
class WinterSkipTest {
    static EntityMaid on(TestWorld world, String task, double x) {
        EntityMaid maid = world.maid(x, 5.5);
        maid.setTask(TaskManager.findTask(new ResourceLocation("touhou_little_maid", task)).orElseThrow());
        return maid;
    }

    static String task(EntityMaid maid) {
        return maid.getTask().getUid().toString();
    }

    @Test
    void winterParksFarmersOnIdleAndTheSeasonsTurnBringsThemBack(@TempDir Path dir) {
        TestWorld world = TestWorld.server(dir, "sereneseasons");
        world.level.setDayTime(3000);
        SeasonHelper.setSeason(world.level, Season.WINTER);
        EntityMaid farmer = on(world, "farm", 0.5);
        EntityMaid fighter = on(world, "attack", 2.5);
        EntityMaid switchedOff = on(world, "farm", 4.5);
        MaidCapabilities.of(switchedOff).setWinterSkip(false);
        world.tick(1);

        assertEquals("touhou_little_maid:idle", task(farmer));
        assertEquals("touhou_little_maid:farm", MaidCapabilities.of(farmer).savedTaskId());
        assertTrue(WinterSkipHandler.shouldSuppressWorkPoint(farmer));
        assertEquals(List.of("touhou_little_maid:attack", "touhou_little_maid:farm"), List.of(task(fighter), task(switchedOff)));
        assertFalse(WinterSkipHandler.shouldSuppressWorkPoint(fighter));

        // her NBT in a fresh process (nothing in memory knows her id) still says she is parked
        CompoundTag saved = farmer.save(new CompoundTag());
        farmer.discard();
        EntityMaid reloaded = new EntityMaid(world.level);
        reloaded.load(saved);
        reloaded.setUUID(UUID.randomUUID());
        assertTrue(WinterSkipHandler.shouldSuppressWorkPoint(reloaded));
        world.level.addEntity(reloaded);

        SeasonHelper.setSeason(world.level, Season.SPRING);
        world.level.setDayTime(27000); // the next day
        world.tick(1);
        assertEquals("touhou_little_maid:farm", task(reloaded));
        assertEquals("", MaidCapabilities.of(reloaded).savedTaskId());
        assertFalse(WinterSkipHandler.shouldSuppressWorkPoint(reloaded));
    }
}
