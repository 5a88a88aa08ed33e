// Stand-in for Blaze3D's NativeImage: RGBA pixels (ABGR ints, as the game packs them) over a BufferedImage.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private BufferedImage image;

    public NativeImage(int width, int height, boolean useCalloc) {
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    public NativeImage(BufferedImage image) {
        this.image = image;
    }

    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage read = ImageIO.read(in);
        if (read == null) throw new IOException("Bad PNG: no image reader matched");
        BufferedImage argb = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_ARGB);
        argb.getGraphics().drawImage(read, 0, 0, null);
        return new NativeImage(argb);
    }

    /**
     * Unlike Blaze3D's getWidth, which still returns the stored width after close, this throws
     * once the image is closed.
     */
    public int m_84982_() {
        return image().getWidth();
    }

    /**
     * This also throws once closed, while Blaze3D's getHeight keeps returning the stored height.
     */
    public int m_85084_() {
        return image().getHeight();
    }

    public int m_84985_(int x, int y) {
        check(x, y);
        return swapRB(image().getRGB(x, y));
    }

    public void m_84988_(int x, int y, int abgr) {
        check(x, y);
        image().setRGB(x, y, swapRB(abgr));
    }

    private void check(int x, int y) {
        if (x < 0 || y < 0 || x >= image().getWidth() || y >= image().getHeight()) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds ("
                    + image().getWidth() + ", " + image().getHeight() + ")");
        }
    }

    private static int swapRB(int c) {
        return (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16);
    }

    /** Host: the pixels as a BufferedImage (ARGB); fails once closed. */
    public BufferedImage image() {
        if (image == null) throw new IllegalStateException("Image is not allocated.");
        return image;
    }

    public boolean isClosed() {
        return image == null;
    }

    @Override
    public void close() {
        image = null;
    }
}
