// Stand-in for TLM's maid renderer: a living renderer with a bedrock model whose drawing goes to the gecko renderer.
package com.github.tartaricacid.touhoulittlemaid.client.renderer.entity;

import com.github.tartaricacid.touhoulittlemaid.client.model.MaidModels;
import com.github.tartaricacid.touhoulittlemaid.client.model.bedrock.BedrockModel;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public class EntityMaidRenderer extends LivingEntityRenderer<EntityMaid, BedrockModel<EntityMaid>> {
    private final GeckoEntityMaidRenderer<EntityMaid> geckoEntityMaidRenderer = new GeckoEntityMaidRenderer<>();

    public EntityMaidRenderer() {
        super(MaidModels.bedrock());
    }

    @Override
    public ResourceLocation m_5478_(EntityMaid maid) {
        return geckoEntityMaidRenderer.getTextureLocation(maid);
    }

    /** Her bedrock model is posed (the mod reads it), and she is drawn by the gecko renderer with its layers. */
    @Override
    protected void renderBody(EntityMaid maid, float yaw, float partialTick, PoseStack poseStack,
                              MultiBufferSource buffers, int packedLight) {
        f_115290_.m_6973_(maid, 0f, 0f, maid.f_19797_ + partialTick, 0f, 0f);
        geckoEntityMaidRenderer.render(maid, yaw, partialTick, poseStack, buffers, packedLight);
    }
}
