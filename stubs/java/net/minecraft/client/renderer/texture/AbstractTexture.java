// Stand-in for Minecraft's AbstractTexture: what a registered texture shows once uploaded.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

public abstract class AbstractTexture implements AutoCloseable {
    protected BufferedImage uploaded;
    protected boolean closed;

    /** Host: the pixels last uploaded (what drawing with this texture shows), or null if none. */
    public BufferedImage image() {
        return closed ? null : uploaded;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
        uploaded = null;
    }
}
