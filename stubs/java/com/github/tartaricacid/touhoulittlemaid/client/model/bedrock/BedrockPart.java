// Stand-in for TLM's bedrock model part: offset from its parent (pixels), rotation (degrees), scale, cubes, children.
package com.github.tartaricacid.touhoulittlemaid.client.model.bedrock;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class BedrockPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1, yScale = 1, zScale = 1;
    public boolean visible = true;
    public final List<BedrockCube> cubes = new ArrayList<>();
    public final List<BedrockPart> children = new ArrayList<>();
    public boolean isEmpty = true;

    public BedrockPart(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BedrockPart addCube(BedrockCube cube) {
        cubes.add(cube);
        isEmpty = false;
        return this;
    }

    /** Host: this part's transform in blocks, applied after the parent's. */
    public Matrix4f local(Matrix4f parent) {
        return new Matrix4f(parent).translate(x / 16f, y / 16f, z / 16f)
                .rotateXYZ((float) Math.toRadians(xRot), (float) Math.toRadians(yRot), (float) Math.toRadians(zRot))
                .scale(xScale, yScale, zScale);
    }

    /** Host: draws the visible cubes of this part and its children. */
    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
        if (!visible) return;
        poseStack.m_85836_();
        poseStack.m_85837_(x / 16f, y / 16f, z / 16f);
        // Rotations are read as degrees and applied X, then Y, then Z, whereas the mod's part,
        // like vanilla ModelPart, takes radians and applies Z, then Y, then X.
        poseStack.m_252781_(new Quaternionf().rotateXYZ((float) Math.toRadians(xRot), (float) Math.toRadians(yRot),
                (float) Math.toRadians(zRot)));
        poseStack.m_85841_(xScale, yScale, zScale);
        for (BedrockCube c : cubes) {
            VertexConsumer.cuboid(consumer, poseStack.m_85850_(), new Vector3f(c.x, c.y, c.z).div(16f),
                    new Vector3f(c.width / 16f, 0, 0), new Vector3f(0, c.height / 16f, 0),
                    new Vector3f(0, 0, c.depth / 16f), light, overlay);
        }
        for (BedrockPart child : children) child.render(poseStack, consumer, light, overlay);
        poseStack.m_85849_();
    }
}
