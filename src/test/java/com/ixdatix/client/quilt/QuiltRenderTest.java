/*
 * Drives a client test world through rendered frames and checks the physical quilt end to end. A
 * sleeping maid's quilt appears only after captures and a solve spread over several frames, and it
 * lies over her bed tinted by the bed's colour. Its shape is written to the quilt_cache folder and
 * reused for a second bed. Custom pictures and borders sent through the network channel swap the
 * texture, and every named texture must exist at its assumed size. All tests share one world built
 * in load, so beds are spread apart along x.
 */
package com.ixdatix.client.quilt;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.TestWorld;
import com.ixdatix.client.QuiltImageCache;
import com.ixdatix.network.IxdaTixNetwork;
import com.ixdatix.network.QuiltImageStore;
import com.ixdatix.network.SaveQuiltBorderPacket;
import com.ixdatix.network.SaveQuiltStylePacket;
import com.mojang.blaze3d.vertex.BufferBuilder;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Batch;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The physical quilt (the default): the frame's events make QuiltRenderer solve and draw a quilt. */
class QuiltRenderTest {
    @TempDir
    static Path dir;
    static TestWorld w;

    @BeforeAll
    static void load() {
        w = TestWorld.client(dir);
    }

    @Test
    void quiltIsSolvedOverFramesDrawnOverTheBedAndReadBackFromTheCache() throws Exception {
        EntityMaid maid = Frames.asleep(w, 2, 0, Direction.NORTH, DyeColor.PINK, false);
        BlockPos head = new BlockPos(2, 64, 0);
        // The asserts read the result as the number of frames rendered before the quilt showed.
        // More than 10 means it was captured and solved over time rather than drawn at once.
        int frames = Frames.untilQuilt(w, head, Direction.NORTH, 40);
        assertTrue(frames > 10, "stable captures, then ten chunks of the solve: " + frames);
        Batch quilt = Frames.quiltOver(w, head, Direction.NORTH);
        // The style is solid white, yet the vertex colours carry the bed's pink, which is checked
        // below as red and blue both above green.
        assertEquals("touhou_maid_sleep_well:textures/quilt/solid_white.png", quilt.type().texture().toString());
        float[] s = Frames.span(w, quilt, head, Direction.NORTH);
        assertTrue(s[0] > -0.5 && s[1] > 1.3 && s[1] < 2.0, "from the pillow to the foot: " + s[0] + ".." + s[1]);
        assertTrue(s[2] > -1.5 && s[3] < 1.5 && s[4] > 64 && s[5] < 66, "over the bed");
        BufferBuilder.Vertex v = quilt.vertices().get(0);
        assertTrue(v.red() > v.green() && v.blue() > v.green(), "the plain style is tinted by the pink bed");

        // The shape file sits under the world directory, and its name carries the model and style.
        Path cache = dir.resolve("sleep_well/quilt_cache");
        try (Stream<Path> files = Files.list(cache)) {
            assertTrue(files.anyMatch(f -> f.getFileName().toString().contains("hakurei_reimu_solid")), "shape written");
        }
        // the same model in a bed turned round: the saved shape is read back and laid on that bed, no new solve
        BlockPos head2 = new BlockPos(6, 64, 1);
        Frames.asleep(w, 6, 1, Direction.SOUTH, DyeColor.PINK, false);
        // Only 3 frames are allowed this time: a cached shape needs no solve, and its foot end
        // must land within 0.05 of the first bed's, even though this bed faces SOUTH.
        assertTrue(Frames.untilQuilt(w, head2, Direction.SOUTH, 3) > 0, "read back from the cache");
        float[] s2 = Frames.span(w, Frames.quiltOver(w, head2, Direction.SOUTH), head2, Direction.SOUTH);
        assertEquals(s[1], s2[1], 0.05, "laid along the other bed");

        maid.stopSleeping();
        Frames.render(w, 1);
        assertNull(Frames.quiltOver(w, head, Direction.NORTH), "an awake maid has no quilt");
        EntityMaid onFloor = w.maid(10.5, 0.5);
        // She sleeps at a position with no maid bed, so even 15 frames must bring no quilt.
        onFloor.startSleeping(new BlockPos(10, 64, 0));
        Frames.render(w, 15);
        assertNull(Frames.quiltOver(w, new BlockPos(10, 64, 0), Direction.NORTH), "no maid bed, no quilt");
    }

    @Test
    void customPictureAndBorderChangeTheQuiltTexture() throws Exception {
        // An all-red 8x8 PNG is written under its hash in the client image folder, so the style
        // "custom:<hash>" finds the picture already present.
        BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) red.setRGB(x, y, 0xFFFF0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        String hash = QuiltImageStore.hash(png.toByteArray());
        Files.createDirectories(QuiltImageCache.folder());
        Files.write(QuiltImageCache.file(hash), png.toByteArray()); // as the picture download leaves it
        EntityMaid maid = Frames.asleep(w, -4, 0, Direction.NORTH, DyeColor.BLUE, false);
        BlockPos head = new BlockPos(-4, 64, 0);
        w.owner.setPermissionLevel(2);
        IxdaTixNetwork.CHANNEL.sendToServer(new SaveQuiltStylePacket(maid.m_19879_(), "custom:" + hash, QuiltParams.DEFAULT));

        assertTrue(Frames.untilQuilt(w, head, Direction.NORTH, 40) > 0);
        ResourceLocation custom = Frames.quiltOver(w, head, Direction.NORTH).type().texture();
        assertTrue(custom.m_135815_().startsWith("textures/quilt/custom_"), custom.toString());
        BufferedImage shown = Minecraft.m_91087_().m_91097_().image(custom);
        // The middle pixel is sampled, so any crop or scaling of the small picture still lands on
        // red.
        assertEquals(0xFFFF0000, shown.getRGB(shown.getWidth() / 2, shown.getHeight() / 2), "the picture is shown");

        IxdaTixNetwork.CHANNEL.sendToServer(new SaveQuiltBorderPacket(maid.m_19879_(), "white"));
        Frames.render(w, 1);
        ResourceLocation framed = Frames.quiltOver(w, head, Direction.NORTH).type().texture();
        assertTrue(framed.m_135815_().startsWith("textures/quilt/composite_"), framed.toString());
        // The sampled point lies away from the sheet's edges, where the picture rather than the
        // border shows.
        assertEquals(0xFFFF0000, Minecraft.m_91087_().m_91097_().image(framed).getRGB(124, 156), "picture inside the border");
        maid.stopSleeping();
    }

    @Test
    void everyQuiltTextureTheCodeNamesShipsAtTheSizeItAssumes() throws Exception {
        for (QuiltStyle style : QuiltStyle.all()) {
            // Each style's sheet must be SHEET_W x SHEET_H, and a style with a print also needs a
            // square cloth texture of cell times grid pixels per side.
            assertSize(style.texture(), QuiltTextures.SHEET_W, QuiltTextures.SHEET_H);
            if (style.print != null) assertSize(style.clothTexture(), style.print.cell * style.print.grid, style.print.cell * style.print.grid);
        }
        // Every border other than none ships at 220 x 284, and every dye colour must have an asset
        // at the path QuiltRenderer.textureFor gives.
        for (QuiltBorder border : QuiltBorder.all()) if (!border.isNone()) assertSize(border.texture(), 220, 284);
        for (DyeColor color : DyeColor.values()) assertNotNull(Minecraft.asset(QuiltRenderer.textureFor(color)), color.toString());
    }

    private static void assertSize(ResourceLocation texture, int width, int height) throws Exception {
        BufferedImage image = ImageIO.read(Minecraft.asset(texture));
        // Width and height are compared as one "WxH" string, so a failure shows both numbers next
        // to the texture name.
        assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight(), texture.toString());
    }
}
