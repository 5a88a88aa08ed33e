// Stand-in for TLM's GeckoLibCache: baked gecko models by id (the host ships one small maid).
package com.github.tartaricacid.touhoulittlemaid.geckolib3.resource;

import com.github.tartaricacid.touhoulittlemaid.client.model.MaidModels;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.GeoModel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public final class GeckoLibCache {
    public static final ResourceLocation DEFAULT_MODEL = new ResourceLocation("touhou_little_maid", "hakurei_reimu");
    private static final GeckoLibCache INSTANCE = new GeckoLibCache();
    private final Map<ResourceLocation, GeoModel> geoModels = new ConcurrentHashMap<>();

    private GeckoLibCache() {
        geoModels.put(DEFAULT_MODEL, MaidModels.gecko());
    }

    public static GeckoLibCache getInstance() {
        return INSTANCE;
    }

    public Map<ResourceLocation, GeoModel> getGeoModels() {
        return geoModels;
    }

    /** Host: the model for a model id such as "touhou_little_maid:hakurei_reimu"; unknown ids get the default. */
    public GeoModel model(String id) {
        GeoModel found = null;
        try {
            found = id == null ? null : geoModels.get(new ResourceLocation(id));
        } catch (RuntimeException ignored) {
            found = null;
        }
        return found != null ? found : geoModels.get(DEFAULT_MODEL);
    }
}
