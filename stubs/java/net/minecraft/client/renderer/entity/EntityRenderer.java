// Stand-in for Minecraft's EntityRenderer: draws one entity at the pose the dispatcher set up.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    public abstract void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack,
                                 MultiBufferSource buffers, int packedLight);

    public abstract ResourceLocation m_5478_(T entity);
}
