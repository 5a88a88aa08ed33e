// Stand-in for Minecraft's LevelRenderer: packed light lookup, and the host's level pass of a frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

public class LevelRenderer {
    /** Blocks around the camera within which entities are rendered. */
    private static final double RANGE = 96;
    private int renderTick;

    /** Sky light in bits 20..23, block light in bits 4..7. */
    public static int m_109541_(BlockAndTintGetter level, BlockPos pos) {
        int sky = level.m_45517_(LightLayer.SKY, pos);
        int block = level.m_45517_(LightLayer.BLOCK, pos);
        return sky << 20 | block << 4;
    }

    /**
     * Host: the level pass of a frame. Each entity with a renderer near the camera is drawn (a maid through
     * EntityMaidRenderer: RenderLivingEvent.Pre, her gecko model and its layers, RenderLivingEvent.Post), buffers are
     * ended, RenderLevelStageEvent AFTER_ENTITIES is posted on the FORGE bus with this pose stack (view rotation only),
     * then block entities are drawn and everything is ended; the other stages are posted around these in Forge's order.
     */
    public void renderLevel(PoseStack poseStack, float partialTick, Camera camera, Matrix4f projection) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        renderTick++;
        if (level == null) return;
        Vec3 cam = camera.m_90583_();
        AABB range = new AABB(cam.f_82479_ - RANGE, cam.f_82480_ - RANGE, cam.f_82481_ - RANGE,
                cam.f_82479_ + RANGE, cam.f_82480_ + RANGE, cam.f_82481_ + RANGE);
        stage(RenderLevelStageEvent.Stage.AFTER_SKY, poseStack, projection, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, poseStack, projection, partialTick, camera);
        for (Entity e : level.m_6443_(Entity.class, range, e -> true)) {
            Vec3 at = e.m_20318_(partialTick).m_82546_(cam);
            float yaw = e instanceof LivingEntity l ? Mth.m_14189_(partialTick, l.f_20884_, l.f_20883_) : 0f;
            mc.m_91290_().render(e, at.f_82479_, at.f_82480_, at.f_82481_, yaw, partialTick, poseStack, buffers,
                    m_109541_(level, e.m_20183_()));
        }
        buffers.m_109911_();
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, poseStack, projection, partialTick, camera);
        for (BlockEntity be : level.blockEntities()) {
            BlockPos p = be.getBlockPos();
            if (Math.abs(p.m_123341_() + 0.5 - cam.f_82479_) > RANGE || Math.abs(p.m_123342_() + 0.5 - cam.f_82480_) > RANGE
                    || Math.abs(p.m_123343_() + 0.5 - cam.f_82481_) > RANGE) continue;
            mc.m_167982_().render(be, cam, partialTick, poseStack, buffers, m_109541_(level, be.getBlockPos()));
        }
        buffers.m_109911_();
        stage(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, poseStack, projection, partialTick, camera);
        for (RenderLevelStageEvent.Stage late : new RenderLevelStageEvent.Stage[] {RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                RenderLevelStageEvent.Stage.AFTER_PARTICLES, RenderLevelStageEvent.Stage.AFTER_WEATHER, RenderLevelStageEvent.Stage.AFTER_LEVEL}) {
            stage(late, poseStack, projection, partialTick, camera);
        }
    }

    /** Posts one stage of the frame on the FORGE bus, as Forge does for each stage in turn. */
    private void stage(RenderLevelStageEvent.Stage stage, PoseStack poseStack, Matrix4f projection, float partialTick, Camera camera) {
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, this, poseStack, projection, renderTick, partialTick, camera));
    }

    public int renderTick() {
        return renderTick;
    }
}
