// Stand-in for Minecraft's LivingEntityRenderer: posts RenderLivingEvent Pre/Post around drawing the posed model.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    /** Blocks from her feet to the head end of the bed when lying (the model's feet sit this far back). */
    private static final float LYING_SHIFT = 1.3f;
    protected M f_115290_;

    protected LivingEntityRenderer(M model) {
        this.f_115290_ = model;
    }

    public M m_7200_() {
        return f_115290_;
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
                        int packedLight) {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, poseStack, buffers,
                packedLight))) {
            return;
        }
        renderBody(entity, yaw, partialTick, poseStack, buffers, packedLight);
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, poseStack, buffers,
                packedLight));
    }

    /** Host: poses and draws the model (subclasses may draw differently). */
    protected void renderBody(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
                              int packedLight) {
        poseStack.m_85836_();
        setupRotations(entity, poseStack, partialTick);
        f_115290_.m_6973_(entity, 0f, 0f, entity.f_19797_ + partialTick, 0f, 0f);
        f_115290_.m_7695_(poseStack, buffers.m_6299_(RenderType.m_110458_(m_5478_(entity))), packedLight,
                OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        poseStack.m_85849_();
    }

    /**
     * Host: turns the pose from the entity's feet into model space. Upright: yaw by her body rotation. Asleep in a bed:
     * lying on her back, head towards the bed's head (its facing), feet LYING_SHIFT blocks back, raised 0.1.
     */
    public static void setupRotations(LivingEntity entity, PoseStack poseStack, float partialTick) {
        Direction bed = entity.m_5803_() ? entity.m_21259_() : null;
        if (bed == null) {
            float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
            poseStack.m_252781_(new Quaternionf().rotateY((float) Math.toRadians(180f - bodyYaw)));
            return;
        }
        Vector3f head = new Vector3f(bed.m_122429_(), 0, bed.m_122431_());
        Vector3f up = new Vector3f(0, 1, 0);
        poseStack.m_252880_(-head.x * LYING_SHIFT, 0.1f, -head.z * LYING_SHIFT);
        Matrix3f lying = new Matrix3f(new Vector3f(head).cross(up), head, up);
        poseStack.m_252781_(new Quaternionf().setFromNormalized(lying));
    }
}
