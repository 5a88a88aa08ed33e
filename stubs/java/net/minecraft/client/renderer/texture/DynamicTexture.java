// Stand-in for Minecraft's DynamicTexture: owns a NativeImage; upload copies its pixels to what is shown.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.awt.image.BufferedImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public void m_117985_() {
        // Throws here, where Minecraft only logs a warning and skips the upload.
        if (pixels == null) throw new IllegalStateException("Trying to upload disposed texture");
        BufferedImage src = pixels.image();
        BufferedImage copy = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        copy.getGraphics().drawImage(src, 0, 0, null);
        uploaded = copy;
    }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
        super.close();
    }
}
