/*
 * Builds runtime custom styles from one gradient picture and checks QuiltTextures. Crop, border
 * and repeat must each give a distinct texture, while repeating a request returns the same one.
 * Reported dimensions and previews must match what is drawn. The picture's red rises with x, so
 * the mean red of the middle row shows which side a crop took.
 */
package com.ixdatix.client.quilt;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A custom picture's textures, sizes and previews follow the crop, frame and tiling they were asked with. */
class QuiltTexturesTest {
    private static BufferedImage shown(ResourceLocation id) {
        return Minecraft.m_91087_().m_91097_().image(id);
    }

    /** Mean red of the middle row: the picture's red grows from left to right. */
    private static int red(ResourceLocation id) {
        BufferedImage img = shown(id);
        long sum = 0;
        // >> 16 & 0xFF picks the red byte of each ARGB pixel, and the sum is held in a long before
        // dividing by the width.
        for (int x = 0; x < img.getWidth(); x++) sum += img.getRGB(x, img.getHeight() / 2) >> 16 & 0xFF;
        return (int) (sum / img.getWidth());
    }

    @Test
    void eachCropFrameAndTilingGetsItsOwnTexture(@TempDir Path dir) throws Exception {
        new Minecraft(dir.toFile());
        Path file = dir.resolve("rose.png");
        BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_ARGB);
        // x << 18 puts 4x into the red byte (0 to 252 across 64 columns) and y << 2 puts 4y into
        // blue, all fully opaque.
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) picture.setRGB(x, y, 0xFF000000 | x << 18 | y << 2);
        ImageIO.write(picture, "png", file.toFile());
        // The two crops differ only in their first value, 0.2 against 0.8, and the red comparison
        // below requires them to come from the left and right of the picture.
        QuiltParams leftCrop = QuiltParams.DEFAULT.withTiled(true).withCrop(0.2f, 0.5f, 0.3f);
        QuiltStyle left = QuiltStyle.runtime("custom:rose", "rose", file, leftCrop);
        QuiltStyle right = QuiltStyle.runtime("custom:rose", "rose", file, leftCrop.withCrop(0.8f, 0.5f, 0.3f));

        // Each case runs without a border (empty name) and with the white border.
        for (String border : new String[] {"", "white"}) {
            ResourceLocation l = QuiltTextures.texture(left, border), r = QuiltTextures.texture(right, border);
            assertNotEquals(l, r, border);
            // The left style is asked again after the right one, and it must still map to the same
            // texture, not be replaced by the later crop.
            assertEquals(l, QuiltTextures.texture(left, border), "the earlier crop keeps its texture");
            assertTrue(red(l) < red(r), border + ": " + red(l) + " " + red(r));
        }
        QuiltStyle twice = QuiltStyle.runtime("custom:rose", "rose", file, leftCrop.withRepeat(2f, 2f));
        assertNotEquals(QuiltTextures.texture(left, "white"), QuiltTextures.texture(twice, "white"));

        // sizes: a bordered sheet is its face plus 28 on each side; a wider frame changes the face
        int[] face = QuiltTextures.dimensions(left, "");
        BufferedImage sheet = shown(QuiltTextures.texture(left, "white"));
        assertArrayEquals(new int[] {sheet.getWidth(), sheet.getHeight()}, QuiltTextures.dimensions(left, "white"));
        // A bordered sheet adds 28 pixels on each side, so it measures face width + 56 by face
        // height + 56.
        assertArrayEquals(new int[] {face[0] + 56, face[1] + 56}, QuiltTextures.dimensions(left, "white"));
        QuiltStyle wide = QuiltStyle.runtime("custom:rose", "rose", file, leftCrop.withWide(true));
        BufferedImage wideFace = shown(QuiltTextures.texture(wide, ""));
        assertArrayEquals(new int[] {wideFace.getWidth(), wideFace.getHeight()}, QuiltTextures.dimensions(wide, ""));
        // The wide frame changes the face height and the preview, and the reported dimensions must
        // still equal the drawn image.
        assertNotEquals(face[1], wideFace.getHeight());
        assertNotEquals(QuiltTextures.preview(left), QuiltTextures.preview(wide));
    }
}
