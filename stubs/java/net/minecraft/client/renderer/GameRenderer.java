// Stand-in for Minecraft's GameRenderer: the main camera, and the host's frame (camera placed, level rendered).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private final LevelRenderer levelRenderer = new LevelRenderer();

    public Camera m_109153_() {
        return mainCamera;
    }

    public LevelRenderer levelRenderer() {
        return levelRenderer;
    }

    /** Host: one frame seen from the client player's eyes (camera kept where it was without a player). */
    public void renderFrame(float partialTick) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            renderFrame(mainCamera.m_90583_(), mainCamera.yRot(), mainCamera.xRot(), partialTick);
            return;
        }
        Vec3 eye = player.m_20318_(partialTick).m_82520_(0, player.m_20236_(Pose.STANDING), 0);
        renderFrame(eye, player.m_146908_(), player.m_146909_(), partialTick);
    }

    /**
     * Host: one frame from the given eye: clears last frame's drawn batches, places the camera, renders the level
     * (entities, RenderLevelStageEvent, block entities) into Minecraft's buffer source; read what was drawn from
     * Minecraft.m_91087_().m_91269_().m_110104_().drawn().
     */
    public void renderFrame(Vec3 eye, float yRot, float xRot, float partialTick) {
        Minecraft.m_91087_().m_91269_().m_110104_().clearDrawn();
        mainCamera.setup(eye, yRot, xRot);
        PoseStack pose = new PoseStack();
        pose.m_252781_(mainCamera.viewRotation());
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), 16f / 9f, 0.05f, 512f);
        levelRenderer.renderLevel(pose, partialTick, mainCamera, projection);
    }
}
