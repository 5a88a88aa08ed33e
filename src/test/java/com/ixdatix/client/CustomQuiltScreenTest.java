/*
 * Walks from the settings menu to the custom quilt editor and checks it against pictures written
 * into the client's quilt folder. The first test shows that applying with an empty folder closes
 * the screen and sends nothing. The second writes two pictures, pages through them, picks up a
 * third after a refresh, and changes the fill mode, loft, zoom, crop and name. It then checks the
 * packets sent on apply, the server's maid settings and the client's catalog.
 */
package com.ixdatix.client;

import static com.ixdatix.client.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.TestWorld;
import com.ixdatix.client.quilt.CustomQuiltLibrary;
import com.ixdatix.client.quilt.QuiltParams;
import com.ixdatix.maid.MaidCapabilities;
import com.ixdatix.network.QuiltCatalogAddPacket;
import com.ixdatix.network.SaveQuiltStylePacket;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import net.minecraft.Util;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

/** The editor behind the wall's last cell, over the pictures in config/sleep_well/quilts. */
class CustomQuiltScreenTest {
    /**
     * Kept on disk after the run, so the editor.png rendered into it remains.
     */
    @TempDir(cleanup = CleanupMode.NEVER)
    static Path dir;
    static TestWorld w;

    @BeforeAll
    static void load() {
        w = TestWorld.client(dir);
    }

    /** Settings -> quilt wall -> its last cell, on page 3 after the 16 official styles and the saved ones. */
    static CustomQuiltScreen openEditor(EntityMaid maid) {
        IxdaTixSettingsScreen s = openSettings(w, maid);
        Gui.click(s, s.leftPos() + 226, s.topPos() + 130);
        // Both clicks hit the same arrow, turning the wall twice to reach page 3.
        Gui.click(s, s.leftPos() + 80 + 126, s.topPos() + 34);
        Gui.click(s, s.leftPos() + 80 + 126, s.topPos() + 34);
        // On page 3 the editor's cell comes right after the saved quilts, so its index there
        // equals the catalog size.
        int slot = ClientQuiltCatalog.all().size();
        // The cells form two columns 64 wide and rows 30 tall starting at (80, 44). Slot 1 is
        // clicked at (80 + 64 + 30, 44 + 13) and slot 2 at (80 + 30, 44 + 30 + 13).
        Gui.click(s, s.leftPos() + 80 + slot % 2 * 64 + 30, s.topPos() + 44 + slot / 2 * 30 + 13);
        return assertInstanceOf(CustomQuiltScreen.class, w.client.screen());
    }

    static void clearFolder() throws Exception {
        Files.createDirectories(CustomQuiltLibrary.folder());
        try (Stream<Path> files = Files.list(CustomQuiltLibrary.folder())) {
            // Every file is deleted, so the test starts with an empty picture folder.
            for (Path f : files.toList()) Files.delete(f);
        }
    }

    @Test
    void withoutPicturesApplyJustCloses() throws Exception {
        clearFolder();
        CustomQuiltScreen s = openEditor(w.maid(-2, -2));
        assertTrue(w.client.renderGui(0, 0).texts().contains("（文件夹里还没有图片）"));
        int from = sentCount();
        click(s, widget(s, Button.class, "完成"), 5, 5);
        assertNull(w.client.screen());
        // No packet of any kind goes out when there is no picture to apply.
        assertEquals(List.of(), sentSince(from));
    }

    @Test
    void editorFramesNamesAndAppliesAPicture() throws Exception {
        clearFolder();
        for (String name : new String[] {"rose", "tulip"}) {
            BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_ARGB);
            // The blue part depends on the name length, 4 × 30 = 120 for rose and 5 × 30 = 150 for
            // tulip, so the two files differ and hash differently.
            for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, 0xFF000000 | x << 18 | y << 10 | name.length() * 30);
            ImageIO.write(img, "png", CustomQuiltLibrary.folder().resolve(name + ".png").toFile());
        }
        EntityMaid maid = w.maid(2, -3);
        CustomQuiltScreen s = openEditor(maid);
        List<String> texts = w.client.renderGui(0, 0).texts();
        assertTrue(texts.containsAll(List.of("rose", "1/2")), texts::toString);
        click(s, widget(s, Button.class, ">"), 5, 5);
        assertTrue(w.client.renderGui(0, 0).texts().containsAll(List.of("tulip", "2/2")));
        click(s, widget(s, Button.class, "<"), 5, 5);
        // a picture dropped in later is found by refresh
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", CustomQuiltLibrary.folder().resolve("violet.png").toFile());
        click(s, widget(s, Button.class, "刷新"), 5, 5);
        // From the first picture, < wraps around to the last; after the refresh that is violet,
        // the third of three.
        click(s, widget(s, Button.class, "<"), 5, 5);
        assertTrue(w.client.renderGui(0, 0).texts().containsAll(List.of("violet", "3/3")));
        // > wraps back to rose, which is the picture applied at the end.
        click(s, widget(s, Button.class, ">"), 5, 5);

        click(s, widget(s, Button.class, "整张"), 5, 5);
        // Pressing the mode button changes its label, so the widget is found again by the first
        // character of the new label.
        assertEquals("平铺", widget(s, Button.class, "平").m_6035_().getString());
        AbstractSliderButton loft = widget(s, AbstractSliderButton.class, "蓬松");
        // 114 / 152 = 0.75, the 75 percent asserted next.
        s.m_6375_(loft.m_252754_() + 4 + 114, loft.m_252907_() + 5, 0); // 114 of 152 pixels
        assertEquals("蓬松 75%", loft.m_6035_().getString());
        // Dragging far past the right end clamps the slider at 100 percent.
        s.m_7979_(loft.m_252754_() + 500, loft.m_252907_() + 5, 0, 300, 0);
        s.m_6348_(loft.m_252754_() + 500, loft.m_252907_() + 5, 0);
        assertEquals("蓬松 100%", loft.m_6035_().getString());

        // zoom in with the wheel, then drag the frame from the middle of the box to its top left corner
        w.client.renderGui(0, 0);
        // The formula centres a 300 by 216 area on the screen and adds 12 and 34 to get the box's
        // top-left corner.
        int bx = (w.client.width() - 300) / 2 + 12, by = (w.client.height() - 216) / 2 + 34;
        for (int i = 0; i < 8; i++) s.m_6050_(bx + 52, by + 30, 1);
        w.client.renderGui(0, 0);
        s.m_6375_(bx + 52, by + 30, 0);
        s.m_7979_(bx, by, 0, -52, -30);
        s.m_6348_(bx, by, 0);

        EditBox name = widget(s, EditBox.class, "被子名称");
        click(s, name, 2, 2);
        for (int i = 0; i < 4; i++) s.m_7933_(259, 0, 0);
        for (char c : "Bud".toCharArray()) s.charTyped(c, 0);

        click(s, widget(s, Button.class, "打开文件夹"), 5, 5);
        // Util.opened records every opened location; the last one must be the folder's file URI.
        assertEquals(CustomQuiltLibrary.folder().toFile().toURI().toString(), Util.opened().get(Util.opened().size() - 1));
        render(w, 0, 0, dir.resolve("editor.png"));

        int from = sentCount();
        click(s, widget(s, Button.class, "完成"), 5, 5);
        assertNull(w.client.screen());
        List<String> sent = sentSince(from);
        // Only upload, catalog-add and style-save packets are compared, and they must come in this
        // order. QuiltCatalogPacket is filtered out of the list.
        assertEquals(List.of("QuiltImageUploadPacket", "QuiltCatalogAddPacket", "SaveQuiltStylePacket"),
                sent.stream().filter(n -> n.startsWith("Quilt") && !n.equals("QuiltCatalogPacket") || n.startsWith("Save")).toList());
        // The expected hash is rose's, because > wrapped back to rose before the apply.
        String hash = QuiltImageCache.hashOf(CustomQuiltLibrary.path("rose"));
        var add = last(QuiltCatalogAddPacket.class);
        // The recorded packet is read in encode order: hash first, then name.
        assertEquals(hash, add.m_130136_(64));
        assertEquals("Bud", add.m_130136_(64));
        var style = last(SaveQuiltStylePacket.class);
        // The first field is read and discarded to reach the style id.
        style.m_130242_();
        // "custom:" followed by the picture's hash.
        assertEquals("custom:" + hash, style.m_130136_(64));
        QuiltParams p = QuiltParams.load(style.m_130260_());
        assertTrue(p.tiled);
        assertEquals(1f, p.loft);
        // the press at the centre kept the crop; the drag moved it by half the frame
        assertEquals(0.5f - p.effectiveCropW(64, 48) / 2, p.cropX, 1e-4f);
        assertEquals(0.5f - p.effectiveCropH(64, 48) / 2, p.cropY, 1e-4f);
        // the server keeps the picture and the entry, the maid wears it, and the client's catalog has it
        assertEquals("custom:" + hash, MaidCapabilities.of(maid).quiltStyle());
        // The client's catalog holds exactly one entry, the new picture under its typed name.
        assertEquals(List.of(hash + " Bud"), ClientQuiltCatalog.all().stream().map(q -> q.hash() + " " + q.name()).toList());
    }
}
