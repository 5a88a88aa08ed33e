// Stand-in for TLM's gecko maid renderer: poses her animated model, draws its cubes, then runs its layers.
package com.github.tartaricacid.touhoulittlemaid.client.renderer.entity;

import com.github.tartaricacid.touhoulittlemaid.capability.GeckoMaidEntityCapabilityProvider;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.GeckoMaidEntity;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.GeoLayerRenderer;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.GeoCubes;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Quaternionf;

public class GeckoEntityMaidRenderer<T extends LivingEntity> {
    public static final ResourceLocation TEXTURE = new ResourceLocation("touhou_little_maid", "textures/entity/hakurei_reimu.png");
    private final List<GeoLayerRenderer<T, ? extends GeckoEntityMaidRenderer<T>>> layers = new ArrayList<>();
    private final Map<T, GeckoMaidEntity<T>> animatables = new WeakHashMap<>();

    public void addGeoLayerRenderer(GeoLayerRenderer<T, ? extends GeckoEntityMaidRenderer<T>> layer) {
        layers.add(layer);
    }

    /** Her animatable: from the gecko capability when attached, else one kept here per entity. */
    @SuppressWarnings("unchecked")
    public GeckoMaidEntity<T> getAnimatableEntity(T entity) {
        GeckoMaidEntity<?> cap = GeckoMaidEntityCapabilityProvider.of(entity);
        return cap != null ? (GeckoMaidEntity<T>) cap : animatables.computeIfAbsent(entity, GeckoMaidEntity::new);
    }

    public ResourceLocation getTextureLocation(T entity) {
        // Every maid gets this one texture whatever her model id, whereas the mod takes the
        // texture from the model the maid uses.
        return TEXTURE;
    }

    public void render(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
                       int packedLight) {
        GeckoMaidEntity<T> animatable = getAnimatableEntity(entity);
        float age = entity.f_19797_ + partialTick;
        animatable.animate(age);
        poseStack.m_85836_();
        LivingEntityRenderer.setupRotations(entity, poseStack, partialTick);
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(getTextureLocation(entity)));
        for (AnimatedGeoBone bone : animatable.getCurrentModel().topLevelBones) {
            renderBone(bone, poseStack, consumer, packedLight);
        }
        for (GeoLayerRenderer<T, ?> layer : new ArrayList<>(layers)) {
            // Limb swing, head yaw and pitch reach the layers as zero, so layers that pose from
            // them see a still maid, unlike the mod, which passes the entity's real values.
            layer.render(poseStack, buffers, packedLight, entity, 0f, 0f, partialTick, age, 0f, 0f);
        }
        poseStack.m_85849_();
    }

    private void renderBone(AnimatedGeoBone bone, PoseStack pose, VertexConsumer consumer, int light) {
        if (bone.isHidden) return;
        float px = bone.getPivotX() / 16f, py = bone.getPivotY() / 16f, pz = bone.getPivotZ() / 16f;
        pose.m_85836_();
        pose.m_252880_(-bone.getPositionX() / 16f, bone.getPositionY() / 16f, bone.getPositionZ() / 16f);
        pose.m_252880_(px, py, pz);
        pose.m_252781_(new Quaternionf().rotateZYX(bone.getRotationZ(), bone.getRotationY(), bone.getRotationX()));
        pose.m_85841_(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        pose.m_252880_(-px, -py, -pz);
        GeoCubes cubes = bone.geoBone().cubes();
        if (!bone.areCubesHidden) {
            for (int i = 0; i < cubes.cubeCount; i++) {
                VertexConsumer.cuboid(consumer, pose.m_85850_(), cubes.position(i), cubes.dx(i), cubes.dy(i),
                        cubes.dz(i), light, OverlayTexture.f_118083_);
            }
        }
        for (AnimatedGeoBone child : bone.children) renderBone(child, pose, consumer, light);
        pose.m_85849_();
    }
}
