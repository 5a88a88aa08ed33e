// Stand-in for Minecraft's SimpleTexture: a PNG read from assets/<namespace>/<path> on the classpath.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.io.InputStream;
import net.minecraft.resources.ResourceLocation;

public class SimpleTexture extends AbstractTexture {
    protected final ResourceLocation location;

    public SimpleTexture(ResourceLocation location) {
        this.location = location;
        String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (InputStream in = (loader != null ? loader : SimpleTexture.class.getClassLoader()).getResourceAsStream(path)) {
            if (in != null) {
                try (NativeImage img = NativeImage.m_85058_(in)) {
                    uploaded = img.image();
                }
            }
        } catch (Exception ignored) {
            uploaded = null;
        }
    }

    /** Host: false when the PNG was missing or unreadable (the game would show the missing texture). */
    public boolean found() {
        return uploaded != null;
    }
}
