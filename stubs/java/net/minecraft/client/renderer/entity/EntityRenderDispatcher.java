// Stand-in for Minecraft's EntityRenderDispatcher: renderers by entity class; renders an entity at a camera offset.
package net.minecraft.client.renderer.entity;

import com.github.tartaricacid.touhoulittlemaid.capability.GeckoMaidEntityCapabilityProvider;
import com.github.tartaricacid.touhoulittlemaid.client.renderer.entity.EntityMaidRenderer;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    private final Map<Class<?>, EntityRenderer<?>> renderers = new HashMap<>();

    public EntityRenderDispatcher() {
        register(EntityMaid.class, new EntityMaidRenderer());
        GeckoMaidEntityCapabilityProvider.listen();
    }

    /** Host: the renderer for entities of this class (and subclasses without their own). */
    public <T extends Entity> void register(Class<T> type, EntityRenderer<? super T> renderer) {
        renderers.put(type, renderer);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        for (Class<?> c = entity.getClass(); c != null; c = c.getSuperclass()) {
            EntityRenderer<?> r = renderers.get(c);
            if (r != null) return (EntityRenderer<? super T>) r;
        }
        return null;
    }

    /** Host: renders the entity with its feet at (x, y, z) relative to the camera; false when it has no renderer. */
    public <T extends Entity> boolean render(T entity, double x, double y, double z, float yaw, float partialTick,
                                             PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super T> renderer = m_114382_(entity);
        if (renderer == null) return false;
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        renderer.m_7392_(entity, yaw, partialTick, poseStack, buffers, packedLight);
        poseStack.m_85849_();
        return true;
    }
}
