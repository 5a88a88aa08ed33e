// Stand-in for TLM's animated gecko model: a bone tree (topLevelBones) built from a baked model.
package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.GeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.GeoModel;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AnimatedGeoModel {
    public final List<AnimatedGeoBone> topLevelBones = new ArrayList<>();
    private final Map<String, AnimatedGeoBone> bones = new LinkedHashMap<>();

    public AnimatedGeoModel(GeoModel model) {
        for (GeoBone raw : model.bones()) {
            AnimatedGeoBone parent = raw.parent() == null ? null : bones.get(raw.parent());
            AnimatedGeoBone bone = new AnimatedGeoBone(raw, parent);
            bones.put(raw.name(), bone);
            if (parent == null) topLevelBones.add(bone);
            else parent.children.add(bone);
        }
    }

    public AnimatedGeoBone getBone(String name) {
        return bones.get(name);
    }

    public Map<String, AnimatedGeoBone> bones() {
        return bones;
    }
}
