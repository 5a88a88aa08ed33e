// Stand-in for TLM's bedrock cube: a box in pixels relative to its part's pivot.
package com.github.tartaricacid.touhoulittlemaid.client.model.bedrock;

public class BedrockCube {
    public final float x, y, z, width, height, depth;

    public BedrockCube(float x, float y, float z, float width, float height, float depth) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.width = width;
        this.height = height;
        this.depth = depth;
    }
}
