// Stand-in for Blaze3D's VertexConsumer: vertex elements by SRG name, matrix forms transform then delegate.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
    VertexConsumer m_5483_(double x, double y, double z);

    VertexConsumer m_6122_(int red, int green, int blue, int alpha);

    VertexConsumer m_7421_(float u, float v);

    VertexConsumer m_86008_(int packedOverlay);

    VertexConsumer m_85969_(int packedLight);

    VertexConsumer m_5601_(float x, float y, float z);

    void m_5752_();

    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        Vector4f p = pose.transform(new Vector4f(x, y, z, 1f));
        return m_5483_(p.x, p.y, p.z);
    }

    default VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        return m_6122_((int) (red * 255f), (int) (green * 255f), (int) (blue * 255f), (int) (alpha * 255f));
    }

    default VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) {
        Vector3f n = normal.transform(new Vector3f(x, y, z));
        // This normalizes the result, while Blaze3D passes the transformed normal on without
        // normalizing it.
        if (n.lengthSquared() > 0) n.normalize();
        return m_5601_(n.x, n.y, n.z);
    }

    /** Host: emits the six faces of the box origin + a*dx + b*dy + c*dz (a, b, c in 0..1) as quads. */
    static void cuboid(VertexConsumer out, PoseStack.Pose pose, Vector3f o, Vector3f dx, Vector3f dy, Vector3f dz,
                       int light, int overlay) {
        Vector3f[] e = {dx, dy, dz};
        for (int axis = 0; axis < 3; axis++) {
            Vector3f u = e[(axis + 1) % 3], v = e[(axis + 2) % 3];
            Vector3f n = new Vector3f(u).cross(v);
            if (n.lengthSquared() > 0) n.normalize();
            for (int side = 0; side < 2; side++) {
                Vector3f base = new Vector3f(o).add(side == 1 ? e[axis] : new Vector3f());
                float s = side == 1 ? 1f : -1f;
                Vector3f[] quad = {new Vector3f(base), new Vector3f(base).add(u),
                        new Vector3f(base).add(u).add(v), new Vector3f(base).add(v)};
                for (int i = 0; i < 4; i++) {
                    Vector3f p = quad[side == 1 ? i : 3 - i];
                    out.m_252986_(pose.m_252922_(), p.x, p.y, p.z).m_85950_(1f, 1f, 1f, 1f)
                            .m_7421_(i == 1 || i == 2 ? 1f : 0f, i >= 2 ? 1f : 0f).m_86008_(overlay)
                            .m_85969_(light).m_252939_(pose.m_252943_(), n.x * s, n.y * s, n.z * s);
                    out.m_5752_();
                }
            }
        }
    }
}
