/*
 * A Gecko render layer added to maid renderers. It runs once per rendered maid per frame and
 * forwards the maid, its geo entity and the pose matrix to MaidColliderCapture.captureFromLayer.
 * The light, buffer and animation arguments are ignored, so capture timing follows rendering: a
 * maid that is not rendered is not captured.
 */
package com.ixdatix.client.quilt.collider;

import com.github.tartaricacid.touhoulittlemaid.client.renderer.entity.GeckoEntityMaidRenderer;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.GeoLayerRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

import org.jetbrains.annotations.NotNull;

/**
 * Render layer that hands the posed maid and the current pose matrix to
 * {@link MaidColliderCapture} every frame; it draws nothing itself.
 */
public final class QuiltGeckoLayer extends GeoLayerRenderer<EntityMaid, GeckoEntityMaidRenderer<EntityMaid>> {

    public QuiltGeckoLayer(GeckoEntityMaidRenderer<EntityMaid> renderer) {
        super(renderer);
    }

    /**
     * Returns a new layer bound to the given renderer. Every copy forwards to the same static
     * capture, so copies share one capture store.
     */
    @Override
    @NotNull
    public GeoLayerRenderer<EntityMaid, GeckoEntityMaidRenderer<EntityMaid>> copy(
            GeckoEntityMaidRenderer<EntityMaid> renderer) {
        return new QuiltGeckoLayer(renderer);
    }

    @Override
    public void render(@NotNull PoseStack poseStack,
                       @NotNull MultiBufferSource buffer,
                       int packedLight,
                       @NotNull EntityMaid maid,
                       float limbSwing,
                       float limbSwingAmount,
                       float partialTick,
                       float ageInTicks,
                       float netHeadYaw,
                       float headPitch) {
        // The matrix is read when the layer runs, after the renderer has posed the model for this
        // frame.
        MaidColliderCapture.captureFromLayer(
                maid, getGeoEntity(maid), poseStack.m_85850_().m_252922_());
    }
}
