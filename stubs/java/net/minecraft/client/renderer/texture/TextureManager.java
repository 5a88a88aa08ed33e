// Stand-in for Minecraft's TextureManager: textures registered by id; unknown ids load from the classpath.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public void m_118495_(ResourceLocation id, AbstractTexture texture) {
        AbstractTexture old = byPath.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public void m_118513_(ResourceLocation id) {
        AbstractTexture old = byPath.remove(id);
        if (old != null) old.close();
    }

    /** Host: the texture registered under id without loading anything, or null. */
    public AbstractTexture get(ResourceLocation id) {
        return byPath.get(id);
    }

    /** Host: pixels shown by the registered texture id (uploaded DynamicTexture / loaded PNG), null if none. */
    public BufferedImage image(ResourceLocation id) {
        AbstractTexture t = byPath.get(id);
        return t == null ? null : t.image();
    }

    /** Host: every registered texture. */
    public Map<ResourceLocation, AbstractTexture> textures() {
        return Collections.unmodifiableMap(byPath);
    }
}
