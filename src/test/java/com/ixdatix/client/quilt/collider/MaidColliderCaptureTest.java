/*
 * Checks the two ways MaidColliderCapture fills a maid's collider set. In a render pass bracketed
 * by beginRenderPass and endRenderPass, each cube handed to partRendered becomes a box, converted
 * from model pixels to blocks. captureDuringRender instead reads the model the maid currently
 * wears, and a changed ModelId in her saved data is picked up on the next capture.
 */
package com.ixdatix.client.quilt.collider;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.client.model.bedrock.BedrockCube;
import com.github.tartaricacid.touhoulittlemaid.client.model.bedrock.BedrockPart;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.GeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.GeoCubes;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.GeoModel;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.resource.GeckoLibCache;
import com.ixdatix.TestWorld;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The render-time capture paths: cubes handed in by a render pass, and the gecko model walked while she is drawn. */
class MaidColliderCaptureTest {
    @Test
    void renderPassCubesAreInPixelsAndASwitchedModelIsFollowed(@TempDir Path dir) {
        TestWorld w = TestWorld.client(dir);
        EntityMaid maid = w.maid(0.5, 0.5);
        maid.startSleeping(new BlockPos(0, 64, 0));

        MaidColliderCapture.beginRenderPass(maid);
        // Eight 4-pixel cubes and one 2x1x2 detail are passed with identity matrices, so the ninth
        // box's far corner shows the pixel scale directly.
        for (int i = 0; i < 8; i++) MaidColliderCapture.partRendered(new BedrockPart(0, 0, 0).addCube(new BedrockCube(4 * i, 0, 0, 4, 4, 4)), new Matrix4f());
        MaidColliderCapture.partRendered(new BedrockPart(0, 0, 0).addCube(new BedrockCube(0, 8, 0, 2, 1, 2)), new Matrix4f());
        MaidColliderCapture.endRenderPass(maid);
        QuiltBox detail = MaidColliderCapture.get(maid).boxes.get(8);
        // Corner 7 of a 2x1x2 cube at (0, 8, 0) is (2, 9, 2) pixels, and dividing by 16 gives
        // 0.125, 0.5625 and 0.125.
        assertEquals(new Vector3f(0.125f, 0.5625f, 0.125f), new Vector3f(detail.x(7), detail.y(7), detail.z(7)), "a 2x1x2 pixel detail");

        // This capture replaces the render pass's nine boxes with the eight cubes of the model she
        // wears.
        MaidColliderCapture.captureDuringRender(maid);
        assertEquals(8, MaidColliderCapture.get(maid).boxes.size(), "the host maid's eight cubes");
        // A one-bone gecko model with a single 16-pixel cube is registered as test:block. Her
        // saved tag then gets that ModelId and is loaded back, so the next capture finds exactly
        // one box.
        GeckoLibCache.getInstance().getGeoModels().put(new ResourceLocation("test", "block"), new GeoModel(List.of(
                new GeoBone("body", null, new Vector3f(), new Vector3f(), new GeoCubes(new float[] {-8, 0, -8, 16, 16, 16})))));
        CompoundTag tag = maid.save(new CompoundTag());
        tag.m_128359_("ModelId", "test:block");
        maid.load(tag);
        MaidColliderCapture.captureDuringRender(maid);
        assertEquals(1, MaidColliderCapture.get(maid).boxes.size(), "the model she wears now");
    }
}
