// Stand-in for Minecraft's ResourceManager: finds resources by location.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> m_213713_(ResourceLocation location);

    /**
     * Minecraft's manager searches its loaded packs in order; this looks the location up under one
     * classpath root only.
     */
    static ResourceManager classpath(String root) {
        return location -> {
            String name = root + "/" + location.m_135827_() + "/" + location.m_135815_();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            ClassLoader cl = loader != null ? loader : ResourceManager.class.getClassLoader();
            if (cl.getResource(name) == null) {
                return Optional.empty();
            }
            return Optional.of(new Resource(() -> {
                InputStream in = cl.getResourceAsStream(name);
                if (in == null) {
                    throw new IOException("Resource vanished: " + name);
                }
                return in;
            }));
        };
    }
}
