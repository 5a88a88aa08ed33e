// Stand-in host geometry for TLM's models: one small fixed maid (gecko and bedrock forms) and the maid bed.
package com.github.tartaricacid.touhoulittlemaid.client.model;

import com.github.tartaricacid.touhoulittlemaid.client.model.bedrock.BedrockCube;
import com.github.tartaricacid.touhoulittlemaid.client.model.bedrock.BedrockModel;
import com.github.tartaricacid.touhoulittlemaid.client.model.bedrock.BedrockPart;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.GeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.GeoCubes;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.raw.GeoModel;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Vector3f;

public final class MaidModels {
    /** name, parent, pivot x/y/z, cube x/y/z, cube width/height/depth (pixels, y up, feet at 0). */
    private static final Object[][] MAID = {
            {"body", null, 0f, 10f, 0f, -3.5f, 10f, -2f, 7f, 9f, 4f},
            {"head", "body", 0f, 19f, 0f, -4f, 19f, -4f, 8f, 8f, 8f},
            {"hair", "head", 0f, 19f, 3f, -4.5f, 12f, 3f, 9f, 14f, 2f},
            {"armLeft", "body", 5f, 18f, 0f, 3.5f, 10f, -1.5f, 3f, 8f, 3f},
            {"armRight", "body", -5f, 18f, 0f, -6.5f, 10f, -1.5f, 3f, 8f, 3f},
            {"skirt", "body", 0f, 10f, 0f, -5f, 5f, -3.5f, 10f, 6f, 7f},
            {"legLeft", null, 2f, 10f, 0f, 0.5f, 0f, -1.5f, 3f, 10f, 3f},
            {"legRight", null, -2f, 10f, 0f, -3.5f, 0f, -1.5f, 3f, 10f, 3f}};

    private MaidModels() {
    }

    private static float f(Object[] row, int i) {
        return (Float) row[i];
    }

    /** The maid as a baked gecko model. */
    public static GeoModel gecko() {
        List<GeoBone> bones = new ArrayList<>();
        for (Object[] r : MAID) {
            bones.add(new GeoBone((String) r[0], (String) r[1], new Vector3f(f(r, 2), f(r, 3), f(r, 4)), new Vector3f(),
                    new GeoCubes(new float[]{f(r, 5), f(r, 6), f(r, 7), f(r, 8), f(r, 9), f(r, 10)})));
        }
        return new GeoModel(bones);
    }

    /** The maid as a bedrock model: part offsets relative to the parent's pivot, cubes relative to the part. */
    public static <T extends LivingEntity> BedrockModel<T> bedrock() {
        Map<String, BedrockPart> parts = new LinkedHashMap<>();
        Map<String, float[]> pivots = new LinkedHashMap<>();
        for (Object[] r : MAID) {
            float[] pivot = {f(r, 2), f(r, 3), f(r, 4)};
            float[] base = r[1] == null ? new float[3] : pivots.get((String) r[1]);
            BedrockPart part = new BedrockPart(pivot[0] - base[0], pivot[1] - base[1], pivot[2] - base[2]);
            part.addCube(new BedrockCube(f(r, 5) - pivot[0], f(r, 6) - pivot[1], f(r, 7) - pivot[2], f(r, 8), f(r, 9), f(r, 10)));
            if (r[1] != null) parts.get((String) r[1]).children.add(part);
            parts.put((String) r[0], part);
            pivots.put((String) r[0], pivot);
        }
        return new BedrockModel<>(parts, (model, maid) -> {
            float swing = maid.m_5803_() ? 0f : (float) Math.sin(maid.f_19797_ * 0.1f) * 3f;
            model.getPart("armLeft").zRot = maid.m_5803_() ? 8f : 5f + swing;
            model.getPart("armRight").zRot = -model.getPart("armLeft").zRot;
        });
    }

    /** The two-block maid bed: head block centred on the origin, foot towards +z, mattress top 9 px. */
    public static BedrockModel<Entity> bed() {
        Map<String, BedrockPart> parts = new LinkedHashMap<>();
        parts.put("bed", new BedrockPart(0, 0, 0).addCube(new BedrockCube(-8, 0, -8, 16, 9, 32)));
        return new BedrockModel<>(parts, null);
    }
}
