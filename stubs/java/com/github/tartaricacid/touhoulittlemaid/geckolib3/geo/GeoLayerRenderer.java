// Stand-in for TLM's GeoLayerRenderer: a layer the gecko maid renderer runs after drawing her posed model.
package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo;

import com.github.tartaricacid.touhoulittlemaid.client.renderer.entity.GeckoEntityMaidRenderer;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.GeckoMaidEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

public abstract class GeoLayerRenderer<T extends LivingEntity, R extends GeckoEntityMaidRenderer<T>> {
    protected final R entityRenderer;

    public GeoLayerRenderer(R entityRenderer) {
        this.entityRenderer = entityRenderer;
    }

    public R getRenderer() {
        return entityRenderer;
    }

    public GeckoMaidEntity<T> getGeoEntity(T entity) {
        return entityRenderer.getAnimatableEntity(entity);
    }

    public abstract GeoLayerRenderer<T, R> copy(R entityRenderer);

    public abstract void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity,
                                float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                                float netHeadYaw, float headPitch);
}
