/*
 * Checks that a maid's settings object is kept on the maid rather than rebuilt on each lookup, and
 * that it starts with winter skip and lie-in on. It then changes every setting, saves the maid to
 * a tag, loads that tag into a new maid in the same level, and expects each value back.
 */
package com.ixdatix.maid;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.TestWorld;
import com.ixdatix.client.quilt.QuiltParams;
import java.nio.file.Path;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Every maid carries her settings, and they survive her NBT save and load. */
class MaidSettingsTest {
    @Test
    void settingsSurviveSaveAndLoad(@TempDir Path dir) {
        TestWorld world = TestWorld.server(dir);
        EntityMaid maid = world.maid(0.5, 0.5);
        MaidSettings settings = MaidCapabilities.of(maid);
        // Two lookups must return the same instance, which shows the settings are stored on the
        // entity; settings made afresh per lookup would lose the changes below before the save.
        assertSame(settings, MaidCapabilities.of(maid), "attached, not a fresh fallback");
        assertTrue(settings.winterSkip() && settings.lieIn(), "defaults");
        settings.setWinterSkip(false);
        settings.setLieIn(false);
        settings.incrementSleepCount();
        settings.incrementSleepCount();
        settings.setSavedTaskId("touhou_little_maid:farm");
        settings.setQuiltStyle("custom:abc");
        settings.setQuiltBorder("lace");
        settings.setQuiltParams(QuiltParams.DEFAULT.withTiled(true).withRepeat(2f, 3f).withCrop(0.2f, 0.3f, 0.4f));

        EntityMaid loaded = new EntityMaid(world.level);
        // The save writes into the empty tag it is given, and loading that tag is the only link to
        // the new maid, so any field the settings fail to write comes back as its default.
        loaded.load(maid.save(new CompoundTag()));
        MaidSettings back = MaidCapabilities.of(loaded);
        assertNotSame(settings, back);
        assertFalse(back.winterSkip());
        assertFalse(back.lieIn());
        assertEquals(2, back.sleepCount());
        assertEquals("touhou_little_maid:farm", back.savedTaskId());
        assertEquals("custom:abc", back.quiltStyle());
        assertEquals("lace", back.quiltBorder());
        // Comparing the saved tags checks every quilt parameter at once; the three field checks
        // after it pin values that differ from the defaults.
        assertEquals(settings.quiltParams().save(), back.quiltParams().save());
        assertTrue(back.quiltParams().tiled);
        assertEquals(3f, back.quiltParams().repeatV);
        assertEquals(0.4f, back.quiltParams().cropW);
    }
}
