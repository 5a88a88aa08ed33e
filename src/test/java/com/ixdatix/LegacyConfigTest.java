/*
 * Checks that a config file left under the old name is picked up when the mod loads into a
 * temporary game folder. After the load, the old file still exists, a file under the new name has
 * been created, and the two values written into the old file are the ones the config reports.
 */
package com.ixdatix;

import static org.junit.jupiter.api.Assertions.*;

import com.ixdatix.config.IxdaTixConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LegacyConfigTest {
    @Test
    void oldConfigIsCopiedAndItsValuesAreRead(@TempDir Path dir) throws Exception {
        Path legacy = dir.resolve("config/sleep_well-common.toml");
        Files.createDirectories(legacy.getParent());
        // The 9 differs from the default of 5 that ModLoadTest checks, so the assertion below can
        // only pass if the old file's value was read.
        Files.writeString(legacy, "[sleepFallback]\nsleepFallbackSeconds = 9\n[quilt]\nquiltLockAll = true\n");

        ModLoader.load(Dist.DEDICATED_SERVER, dir);

        assertTrue(Files.exists(legacy));
        assertTrue(Files.exists(dir.resolve("config/touhou_maid_sleep_well-common.toml")));
        assertEquals(9, IxdaTixConfig.SLEEP_FALLBACK_SECONDS.get());
        assertTrue(IxdaTixConfig.QUILT_LOCK_ALL.get());
    }
}
