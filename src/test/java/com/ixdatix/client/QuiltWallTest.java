package com.ixdatix.client;

import static com.ixdatix.client.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.TestWorld;
import com.ixdatix.client.quilt.QuiltParams;
import com.ixdatix.config.IxdaTixConfig;
import com.ixdatix.maid.MaidCapabilities;
import com.ixdatix.network.IxdaTixNetwork;
import com.ixdatix.network.SaveQuiltBorderPacket;
import com.ixdatix.network.SaveQuiltStylePacket;
import com.ixdatix.network.SyncUnlocksPacket;
import com.ixdatix.quilt.QuiltCatalog;
import com.ixdatix.quilt.SavedQuilt;
import com.ixdatix.unlock.UnlockRules;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.imageio.ImageIO;
import net.minecraft.client.gui.components.Button;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

/** The quilt wall: 16 official styles, two saved quilts and the editor cell make 3 pages of 8. */
class QuiltWallTest {
    @TempDir(cleanup = CleanupMode.NEVER)
    static Path dir;
    static TestWorld w;
    static final String ROSE = "a".repeat(40), TULIP = "b".repeat(40);

    @BeforeAll
    static void load() throws Exception {
        w = TestWorld.client(dir);
        QuiltCatalog.put(w.level, new SavedQuilt(ROSE, "Rose", QuiltParams.DEFAULT));
        QuiltCatalog.put(w.level, new SavedQuilt(TULIP, "Tulip", QuiltParams.DEFAULT));
        // only Rose's picture is in the client's cache
        Files.createDirectories(QuiltImageCache.folder());
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB), "png", QuiltImageCache.file(ROSE).toFile());
    }

    /** Screen position of wall cell {@code slot} on the current page. */
    static int[] cell(IxdaTixSettingsScreen s, int slot) {
        return new int[] {s.leftPos() + 80 + slot % 2 * 64 + 30, s.topPos() + 44 + slot / 2 * 30 + 13};
    }

    static void clickCell(IxdaTixSettingsScreen s, int slot) {
        int[] p = cell(s, slot);
        Gui.click(s, p[0], p[1]);
    }

    static void next(IxdaTixSettingsScreen s) {
        Gui.click(s, s.leftPos() + 80 + 126, s.topPos() + 34);
    }

    static void openWall(IxdaTixSettingsScreen s) {
        Gui.click(s, s.leftPos() + 226, s.topPos() + 130);
    }

    static List<String> texts(IxdaTixSettingsScreen s, int[] mouse) {
        return w.client.renderGui(mouse[0], mouse[1]).texts();
    }

    @Test
    void wallPicksStylesBordersSavedQuiltsAndOpensTheEditor() throws Exception {
        EntityMaid maid = w.maid(3, 3);
        IxdaTixSettingsScreen s = openSettings(w, maid);
        openWall(s);
        List<String> texts = render(w, 0, 0, dir.resolve("quilt_wall.png"));
        assertTrue(texts.containsAll(List.of("Quilt", "1/3", "Border", "✔素色被", "棉被", "白边")), texts::toString);

        int from = sentCount();
        clickCell(s, 1); // cotton
        assertEquals(List.of("SaveQuiltStylePacket", "SyncQuiltStylePacket"), sentSince(from));
        assertEquals("cotton", MaidCapabilities.of(maid).quiltStyle());
        assertTrue(widget(s, Button.class, "Lie-ins").f_93624_, "the wall closed");

        openWall(s);
        assertTrue(texts(s, new int[] {0, 0}).contains("✔棉被"));
        from = sentCount();
        Gui.click(s, s.leftPos() + 80 + 132 + 20, s.topPos() + 44 + 2 * 24 + 10); // black border
        assertEquals("SaveQuiltBorderPacket", sentSince(from).get(0));
        assertEquals(maid.m_19879_(), last(SaveQuiltBorderPacket.class).m_130242_());
        assertEquals("black", MaidCapabilities.of(maid).quiltBorder());
        assertTrue(texts(s, new int[] {0, 0}).contains("✔黑边"), "the wall stays open");

        next(s);
        next(s);
        from = sentCount();
        texts = texts(s, new int[] {0, 0});
        assertTrue(texts.containsAll(List.of("3/3", "Rose", "Tulip", "自定义…")), texts::toString);
        clickCell(s, 1); // Tulip: no picture yet, so it is asked for and nothing is picked
        assertEquals(List.of("QuiltImageRequestPacket"), sentSince(from));
        assertEquals(TULIP, last(com.ixdatix.network.QuiltImageRequestPacket.class).m_130136_(64));
        openWall(s);
        next(s);
        next(s);
        clickCell(s, 0); // Rose
        var payload = last(SaveQuiltStylePacket.class);
        payload.m_130242_();
        assertEquals("custom:" + ROSE, payload.m_130136_(64));
        assertEquals("custom:" + ROSE, MaidCapabilities.of(maid).quiltStyle());

        openWall(s); // a saved quilt is on no official page: the wall stays on the last page
        clickCell(s, 2);
        assertInstanceOf(CustomQuiltScreen.class, w.client.screen());
    }

    @Test
    void wallPagesAndLocks() {
        EntityMaid maid = w.maid(-3, 3);
        MaidCapabilities.of(maid).setQuiltStyle("winter");
        IxdaTixSettingsScreen s = openSettings(w, maid);
        // the client's unlock state, after the one opening sent: nothing unlocked, three maids needed for thick_gingham
        List<UnlockRules.Progress> progress = UnlockRules.all().stream().map(r -> new UnlockRules.Progress(r.target(),
                r.target().equals("thick_gingham") ? 1 : 0, r.condition().goal())).toList();
        IxdaTixNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> w.owner), new SyncUnlocksPacket(List.of(), progress));
        openWall(s);
        // the wall opens on the page of her style; locked cells hide their names behind ？？
        List<String> texts = texts(s, new int[] {0, 0});
        assertTrue(texts.contains("2/3"), texts::toString);
        assertEquals(8, texts.stream().filter("？？"::equals).count());

        // page one: slot 6 is thick_gingham (goal 3, progress shown), slot 7 spring_blossom (goal 1)
        Gui.click(s, s.leftPos() + 80 + 93, s.topPos() + 34); // prev
        assertTrue(texts(s, cell(s, 6)).contains("Keep three of your maids near you（1/3）"));
        assertTrue(texts(s, cell(s, 7)).contains("Use bone meal on a cherry sapling"));
        int from = sentCount();
        clickCell(s, 6);
        assertEquals(List.of(), sentSince(from));
        assertEquals("Keep three of your maids near you（1/3）",
                w.owner.clientMessages().get(w.owner.clientMessages().size() - 1).getString());
        assertTrue(texts(s, new int[] {0, 0}).contains("1/3"), "a locked cell keeps the wall open");
        // no page before the first one: a click on the dim arrow is not a page turn
        Gui.click(s, s.leftPos() + 80 + 93, s.topPos() + 34);
        assertTrue(widget(s, Button.class, "Lie-ins").f_93624_);

        // lock-all: every style but the default and every border but none are locked
        IxdaTixConfig.QUILT_LOCK_ALL.set(true);
        try {
            s = openSettings(w, maid);
        } finally {
            IxdaTixConfig.QUILT_LOCK_ALL.set(false);
        }
        openWall(s);
        Gui.click(s, s.leftPos() + 80 + 93, s.topPos() + 34);
        texts = texts(s, new int[] {0, 0});
        assertEquals(7, texts.stream().filter("？？"::equals).count(), texts::toString);
        assertTrue(texts.contains("素色被"));
        from = sentCount();
        clickCell(s, 1);
        Gui.click(s, s.leftPos() + 80 + 132 + 20, s.topPos() + 44 + 24 + 10); // white border
        assertEquals(List.of(), sentSince(from));
        Gui.click(s, s.leftPos() + 80 + 132 + 20, s.topPos() + 44 + 10); // no border
        assertEquals(List.of("SaveQuiltBorderPacket", "SyncQuiltStylePacket"), sentSince(from));
    }
}
