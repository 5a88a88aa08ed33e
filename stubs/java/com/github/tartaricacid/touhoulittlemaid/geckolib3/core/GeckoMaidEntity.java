// Stand-in for TLM's gecko animatable of a maid: her current animated model, posed each frame from her state.
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoModel;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.resource.GeckoLibCache;
import net.minecraft.world.entity.LivingEntity;

public class GeckoMaidEntity<T extends LivingEntity> {
    private final T entity;
    private AnimatedGeoModel currentModel;
    private String modelId;

    public GeckoMaidEntity(T entity) {
        this.entity = entity;
    }

    public T getEntity() {
        return entity;
    }

    /** Rebuilds the current model when the maid's model id changed (or none was built yet). */
    public void updateModel() {
        String id = entity instanceof EntityMaid maid ? maid.getModelId() : null;
        if (currentModel == null || !java.util.Objects.equals(id, modelId)) {
            modelId = id;
            currentModel = new AnimatedGeoModel(GeckoLibCache.getInstance().model(id));
        }
    }

    public AnimatedGeoModel getCurrentModel() {
        return currentModel;
    }

    public AnimatedGeoModel getGeoModel() {
        updateModel();
        return currentModel;
    }

    /** Host: poses the bones for this frame: asleep, arms rest at her sides and the head tips back; awake, arms sway. */
    public void animate(float ageInTicks) {
        updateModel();
        for (AnimatedGeoBone bone : currentModel.bones().values()) bone.reset();
        boolean asleep = entity.m_5803_();
        float sway = asleep ? 0f : (float) Math.sin(ageInTicks * 0.1f) * 0.05f;
        AnimatedGeoBone left = currentModel.getBone("armLeft"), right = currentModel.getBone("armRight");
        if (left != null) left.setRotation(0, 0, (asleep ? 0.14f : 0.09f) + sway);
        if (right != null) right.setRotation(0, 0, -(asleep ? 0.14f : 0.09f) - sway);
        AnimatedGeoBone head = currentModel.getBone("head");
        if (head != null) head.setRotation(asleep ? -0.1f : 0f, 0, 0);
        AnimatedGeoBone body = currentModel.getBone("body");
        if (body != null && asleep) body.setScale(1f, 1f, 1f + 0.02f * (float) Math.sin(ageInTicks * 0.08f));
    }
}
