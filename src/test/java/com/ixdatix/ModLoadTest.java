/*
 * Checks a bare dedicated-server load. The effects, the menu type, two capabilities and the
 * advancement trigger must be registered. A new server must have the nap command but not the
 * client-only one. The common config file must be written with its six sections and its default
 * fallback delay.
 */
package com.ixdatix;

import static org.junit.jupiter.api.Assertions.*;

import com.ixdatix.advancement.IxdaTixTrigger;
import com.ixdatix.effect.IxdaTixEffects;
import com.ixdatix.gui.IxdaTixContainer;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.fml.ModLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModLoadTest {
    @Test
    void loadingRegistersEverythingAndWritesTheConfig(@TempDir Path dir) throws Exception {
        ModLoader.load(Dist.DEDICATED_SERVER, dir);

        assertEquals("touhou_maid_sleep_well:vigor", IxdaTixEffects.VIGOR.getId().toString());
        assertNotNull(IxdaTixEffects.DROWSY.get());
        assertNotNull(IxdaTixContainer.TYPE.get());
        // Capabilities are matched by their fully qualified class names.
        assertTrue(CapabilityManager.registered().containsAll(
                java.util.List.of("com.ixdatix.maid.MaidSettings", "com.ixdatix.unlock.PlayerUnlocks")));
        assertInstanceOf(IxdaTixTrigger.class, CriteriaTriggers.get(IxdaTixTrigger.ID));

        MinecraftServer server = new MinecraftServer(dir.resolve("world"));
        // All of the mod's commands hang under the ixdatix literal.
        var root = server.dispatcher().getRoot().getChild("ixdatix");
        assertNotNull(root.getChild("nap"));
        // the debug commands exist only on a client
        assertNull(root.getChild("wireframe"));

        String toml = Files.readString(dir.resolve("config/touhou_maid_sleep_well-common.toml"));
        for (String section : new String[] {"sleepFallback", "campfireFlee", "winterSkip", "quilt", "lieIn", "effects"}) {
            assertTrue(toml.contains("[" + section + "]"), section);
        }
        // The freshly written default; LegacyConfigTest depends on its 9 differing from this
        // value.
        assertTrue(toml.contains("sleepFallbackSeconds = 5"));
    }
}
