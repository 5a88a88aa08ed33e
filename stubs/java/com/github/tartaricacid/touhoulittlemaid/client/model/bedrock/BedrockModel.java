// Stand-in for TLM's BedrockModel: parts by name in modelMap, and the bounding box (pixels) of all its cubes.
package com.github.tartaricacid.touhoulittlemaid.client.model.bedrock;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BedrockModel<T extends Entity> extends EntityModel<T> {
    protected final Map<String, BedrockPart> modelMap;
    protected final List<BedrockPart> shouldRender;
    private final BiConsumer<BedrockModel<T>, T> animator;
    public AABB renderBoundingBox;

    /** Host: parts by name (children linked already); the animator poses them from the entity. */
    public BedrockModel(Map<String, BedrockPart> parts, BiConsumer<BedrockModel<T>, T> animator) {
        this.modelMap = new LinkedHashMap<>(parts);
        this.animator = animator;
        Set<BedrockPart> children = Collections.newSetFromMap(new IdentityHashMap<>());
        for (BedrockPart p : parts.values()) children.addAll(p.children);
        this.shouldRender = parts.values().stream().filter(p -> !children.contains(p)).toList();
        this.renderBoundingBox = bounds();
    }

    public BedrockPart getPart(String name) {
        return modelMap.get(name);
    }

    private AABB bounds() {
        float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (BedrockPart root : shouldRender) grow(root, new Matrix4f().scale(16f), b);
        return b[0] > b[3] ? new AABB(0, 0, 0, 0, 0, 0) : new AABB(b[0], b[1], b[2], b[3], b[4], b[5]);
    }

    private static void grow(BedrockPart part, Matrix4f parent, float[] b) {
        Matrix4f m = part.local(parent);
        for (BedrockCube c : part.cubes) {
            for (int i = 0; i < 8; i++) {
                Vector3f p = new Vector3f(c.x + ((i & 1) != 0 ? c.width : 0), c.y + ((i & 2) != 0 ? c.height : 0),
                        c.z + ((i & 4) != 0 ? c.depth : 0)).div(16f).mulPosition(m);
                b[0] = Math.min(b[0], p.x);
                b[1] = Math.min(b[1], p.y);
                b[2] = Math.min(b[2], p.z);
                b[3] = Math.max(b[3], p.x);
                b[4] = Math.max(b[4], p.y);
                b[5] = Math.max(b[5], p.z);
            }
        }
        for (BedrockPart child : part.children) grow(child, m, b);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                        float headPitch) {
        // Only the entity reaches the animator, and limb swing, age, head yaw and pitch are
        // ignored, whereas the mod's bedrock models pose from them.
        if (animator != null) animator.accept(this, entity);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        // The colour arguments are dropped, so no tint or fade reaches the parts, unlike the mod's
        // model, which passes them on to its parts.
        for (BedrockPart part : shouldRender) part.render(poseStack, consumer, packedLight, packedOverlay);
    }
}
