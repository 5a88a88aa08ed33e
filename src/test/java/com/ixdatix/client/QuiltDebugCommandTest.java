/*
 * Exercises the client's ixdatix debug commands in one client test world that both tests share.
 * run builds a fresh command source at the owner's position with permission level 0, then returns
 * the command's integer result together with every reply line. The first test moves from no maids,
 * to two sleeping maids whose wireframe is switched on and off, to the status report and the
 * editor opened for the nearer maid. It wakes both maids at the end. The second test feeds a
 * catalog packet and checks that dropMissing keeps only entries whose picture file is in the image
 * cache.
 */
package com.ixdatix.client;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.TestWorld;
import com.ixdatix.client.quilt.Frames;
import com.ixdatix.client.quilt.QuiltParams;
import com.ixdatix.client.quilt.collider.QuiltWireframe;
import com.ixdatix.network.IxdaTixNetwork;
import com.ixdatix.network.QuiltCatalogPacket;
import com.ixdatix.quilt.SavedQuilt;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client's /ixdatix wireframe|status|quilt; QuiltWireframe.isEnabled, ClientQuiltCatalog.dropMissing. */
class QuiltDebugCommandTest {
    @TempDir
    static Path dir;
    static TestWorld w;

    @BeforeAll
    static void load() {
        w = TestWorld.client(dir);
    }

    /** Runs a command as the client's player; returns its result and the lines it said. */
    private static String run(String line) {
        // A new source on each call keeps replies from earlier commands out of the result.
        CommandSourceStack source = new CommandSourceStack(w.owner, w.owner.m_20182_(), w.level, 0);
        int result = w.server.runCommand(source, line);
        // Result, a space, then the reply list, e.g. 0 followed by a single reply line.
        return result + " " + source.messages().stream().map(Component::getString).toList();
    }

    @Test
    void debugCommandsShowCollidersReportSleepersAndOpenTheEditor() throws Exception {
        assertNotNull(w.server.dispatcher().getRoot().getChild("ixdatix").getChild("nap"), "nap is there too");
        assertEquals("0 [[被子] 附近没有睡着的女仆]", run("ixdatix status"));
        assertEquals("0 [[被子] 附近没有女仆]", run("ixdatix quilt"));

        // The two beds differ only in x, 6 and 2, so the second maid is the one the quilt command
        // must target.
        EntityMaid far = Frames.asleep(w, 6, 2, Direction.NORTH, DyeColor.RED, false);
        EntityMaid near = Frames.asleep(w, 2, 2, Direction.NORTH, DyeColor.RED, false);
        Frames.render(w, 2);
        // Rendering zero frames draws nothing new; it just reads back what the previous frame
        // drew.
        assertTrue(Frames.render(w, 0).stream().noneMatch(b -> b.type() == RenderType.m_110504_()), "no lines yet");
        assertEquals("1 [[被子] 线框已打开]", run("ixdatix wireframe on"));
        assertTrue(QuiltWireframe.isEnabled());
        int lines = Frames.render(w, 1).stream().filter(b -> b.type() == RenderType.m_110504_()).mapToInt(b -> b.vertices().size()).sum();
        // Per maid, 8 marker vertices plus 8 boxes of 24 vertices (12 edges of 2 each): 8 + 192 =
        // 200. Two maids make 400.
        assertEquals(2 * (8 + 8 * 24), lines, "a marker and the 12 edges of each of her 8 boxes, for both maids");
        assertEquals("1 [[被子] 线框已关闭]", run("ixdatix wireframe off"));
        assertFalse(QuiltWireframe.isEnabled());
        // After off, the next frame contains no line batch at all.
        assertTrue(Frames.render(w, 1).stream().noneMatch(b -> b.type() == RenderType.m_110504_()), "lines stop");

        String status = run("ixdatix status");
        // The result is the number of sleepers found, here 2.
        assertTrue(status.startsWith("2 [[被子] 附近睡着 2 只：, "), status);
        // Each maid's entry starts with the first 8 characters of her UUID, followed by her box
        // count of 8.
        assertTrue(status.contains(near.m_20148_().toString().substring(0, 8) + " 盒子=8 尺寸="), status);

        // Result 1 with no reply: this command opens the editor screen instead of printing.
        assertEquals("1 []", run("ixdatix quilt"));
        CustomQuiltScreen editor = assertInstanceOf(CustomQuiltScreen.class, w.client.screen());
        // entityId is private, so it is read by reflection to confirm the editor targets the near
        // maid's entity id.
        Field maidId = CustomQuiltScreen.class.getDeclaredField("entityId");
        maidId.setAccessible(true);
        assertEquals(near.m_19879_(), maidId.getInt(editor), "for the nearest maid");
        // Closes the editor and wakes both maids, so no sleepers remain in the shared world.
        w.client.m_91152_(null);
        near.stopSleeping();
        far.stopSleeping();
    }

    @Test
    void catalogDropsEntriesWhosePictureIsNotCached() throws Exception {
        // Two 40-character ids. Only kept gets a file in the cache, and one byte is enough for it
        // to count as present.
        String kept = "1".repeat(40), gone = "2".repeat(40);
        Files.createDirectories(QuiltImageCache.folder());
        Files.write(QuiltImageCache.file(kept), new byte[] {1});
        IxdaTixNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> w.owner), new QuiltCatalogPacket(List.of(
                new SavedQuilt(kept, "kept", QuiltParams.DEFAULT), new SavedQuilt(gone, "gone", QuiltParams.DEFAULT))));
        // Both entries arrive whether or not their file exists; only dropMissing filters them.
        assertEquals(2, ClientQuiltCatalog.all().size());
        ClientQuiltCatalog.dropMissing();
        assertEquals(List.of("kept"), ClientQuiltCatalog.all().stream().map(SavedQuilt::name).toList());
    }
}
