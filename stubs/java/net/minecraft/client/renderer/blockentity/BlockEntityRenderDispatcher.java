// Stand-in for Minecraft's BlockEntityRenderDispatcher: renderers by block entity class.
package net.minecraft.client.renderer.blockentity;

import com.github.tartaricacid.touhoulittlemaid.client.renderer.tileentity.TileEntityMaidBedRenderer;
import com.github.tartaricacid.touhoulittlemaid.tileentity.TileEntityMaidBed;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public class BlockEntityRenderDispatcher {
    private final Map<Class<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    public BlockEntityRenderDispatcher() {
        register(TileEntityMaidBed.class, new TileEntityMaidBedRenderer());
    }

    /** Host: the renderer for block entities of this class. */
    public <T extends BlockEntity> void register(Class<T> type, BlockEntityRenderer<? super T> renderer) {
        renderers.put(type, renderer);
    }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> m_112265_(E blockEntity) {
        // Falls back through superclasses here, while Minecraft looks renderers up by the block
        // entity's type and has no superclass fallback.
        for (Class<?> c = blockEntity.getClass(); c != null; c = c.getSuperclass()) {
            BlockEntityRenderer<?> r = renderers.get(c);
            if (r != null) return (BlockEntityRenderer<E>) r;
        }
        return null;
    }

    /** Host: renders the block entity from its block corner relative to the camera; false without a renderer. */
    public <E extends BlockEntity> boolean render(E blockEntity, Vec3 camera, float partialTick, PoseStack poseStack,
                                                  MultiBufferSource buffers, int packedLight) {
        BlockEntityRenderer<E> renderer = m_112265_(blockEntity);
        if (renderer == null) return false;
        BlockPos pos = blockEntity.getBlockPos();
        poseStack.m_85836_();
        poseStack.m_85837_(pos.m_123341_() - camera.f_82479_, pos.m_123342_() - camera.f_82480_,
                pos.m_123343_() - camera.f_82481_);
        renderer.m_6922_(blockEntity, partialTick, poseStack, buffers, packedLight, OverlayTexture.f_118083_);
        poseStack.m_85849_();
        return true;
    }
}
