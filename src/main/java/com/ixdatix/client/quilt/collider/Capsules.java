/*
 * Groups collider boxes by bone name in first-seen order and turns each group into one or more
 * capsules, all appended to one shared output list. fit is the entry point. fitBone does all the
 * geometry for one group, isSoft decides each capsule's hard flag, and summary condenses a
 * finished list into one log line. The class keeps no state beyond its constants, so the methods
 * can be called in any order and from any thread.
 */
package com.ixdatix.client.quilt.collider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joml.Vector3f;

/**
 * Fits capsules to a model's collider boxes, one bone at a time.
 * <p>
 * For each bone:
 * <ol>
 *   <li>take the centre and half-size of each box's bounds;</li>
 *   <li>principal axis = leading eigenvector of the centre covariance
 *       (24 power iterations);</li>
 *   <li>length  = extent of the centres along that axis;</li>
 *   <li>radius  = 90th percentile of perpendicular distance plus half-size, clamped;</li>
 *   <li>long bones are split into consecutive segments of at most {@link #MAX_SEGMENT}.</li>
 * </ol>
 * Bones whose name suggests hair, ears, clothing or accessories are marked <em>soft</em>.
 */
public final class Capsules {

    private Capsules() {}

    /**
     * Upper bound on one capsule's length along the axis; longer bones are cut into equal pieces
     * no longer than this.
     */
    private static final float MAX_SEGMENT = 0.45F;
    /**
     * Radius clamp range for fitted capsules, separate from QuiltBox.MIN_RADIUS.
     */
    private static final float MIN_RADIUS = 0.03F;
    private static final float MAX_RADIUS = 0.24F;

    /**
     * Lowercase words; any bone name with one of them at the start of a word yields soft capsules.
     */
    private static final String[] SOFT = {
            "hair", "tail", "ear", "wing", "ribbon", "bow", "skirt", "dress", "cloth",
            "cape", "sleeve", "hat", "flower", "braid", "ponytail", "accessor", "acc_",
            "pad", "frill"
    };

    /**
     * Output order follows each bone's first appearance in the input, and within a bone its
     * segments run from the tMin end along the axis. The capacity of twice the group count is only
     * a sizing hint.
     */
    public static List<Capsule> fit(List<QuiltBox> boxes) {
        Map<String, List<QuiltBox>> byBone = new LinkedHashMap<>();
        for (QuiltBox box : boxes) {
            // Boxes without a name share the group "?". A group is only created when a box is
            // added to it, so fitBone never receives an empty list and the division by n below is
            // never by zero.
            byBone.computeIfAbsent(box.name == null ? "?" : box.name, ignored -> new ArrayList<>()).add(box);
        }
        List<Capsule> out = new ArrayList<>(byBone.size() * 2);
        for (Map.Entry<String, List<QuiltBox>> entry : byBone.entrySet()) {
            fitBone(entry.getKey(), entry.getValue(), out);
        }
        return out;
    }

    private static void fitBone(String bone, List<QuiltBox> boxes, List<Capsule> out) {
        // Per-box AABB from its eight corners: centre and largest half-extent.
        int n = boxes.size();
        float[] centreX = new float[n];
        float[] centreY = new float[n];
        float[] centreZ = new float[n];
        float[] halfExtents = new float[n];
        float sx = 0.0F, sy = 0.0F, sz = 0.0F;
        // Each box is reduced to its axis-aligned bounds. For example, bounds of 0.2 by 0.1 by 0.4
        // give a half-extent of 0.2, the largest half side.
        for (int i = 0; i < n; i++) {
            QuiltBox box = boxes.get(i);
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
            for (int c = 0; c < 8; c++) {
                minX = Math.min(minX, box.x(c)); minY = Math.min(minY, box.y(c)); minZ = Math.min(minZ, box.z(c));
                maxX = Math.max(maxX, box.x(c)); maxY = Math.max(maxY, box.y(c)); maxZ = Math.max(maxZ, box.z(c));
            }
            centreX[i] = (minX + maxX) * 0.5F;
            centreY[i] = (minY + maxY) * 0.5F;
            centreZ[i] = (minZ + maxZ) * 0.5F;
            halfExtents[i] = Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ)) * 0.5F;
            sx += centreX[i]; sy += centreY[i]; sz += centreZ[i];
        }
        // sx, sy and sz now hold the mean centre, which is the origin for every projection below.
        sx /= n; sy /= n; sz /= n;

        // Covariance of the box centres, then 24 power iterations for the leading axis.
        double cxx = 0, cxy = 0, cxz = 0, cyy = 0, cyz = 0, czz = 0;
        // These are raw sums, not divided by n. Normalising each iteration makes the scale
        // irrelevant for the direction, but the 1e-7 threshold applies to the raw sum.
        for (int i = 0; i < n; i++) {
            double dx = centreX[i] - sx, dy = centreY[i] - sy, dz = centreZ[i] - sz;
            cxx += dx * dx; cxy += dx * dy; cxz += dx * dz;
            cyy += dy * dy; cyz += dy * dz; czz += dz * dz;
        }
        // With one or two boxes, or with centres that nearly coincide, the axis stays vertical; a
        // single box therefore always gives a vertical capsule.
        Vector3f axis = new Vector3f(0.0F, 1.0F, 0.0F);
        if (n > 2 && cxx + cyy + czz > 1.0e-7) {
            // Starting on the axis of widest spread keeps the first product non-zero, since its
            // own diagonal entry is the largest one.
            if (cxx >= cyy && cxx >= czz) axis.set(1.0F, 0.0F, 0.0F);
            else if (cyy >= czz) axis.set(0.0F, 1.0F, 0.0F);
            else axis.set(0.0F, 0.0F, 1.0F);
            for (int iteration = 0; iteration < 24; iteration++) {
                float nx = (float) (cxx * axis.x + cxy * axis.y + cxz * axis.z);
                float ny = (float) (cxy * axis.x + cyy * axis.y + cyz * axis.z);
                float nz = (float) (cxz * axis.x + cyz * axis.y + czz * axis.z);
                axis.set(nx, ny, nz);
                float lengthSquared = axis.lengthSquared();
                // With that start the product does not vanish for a spread above the threshold;
                // should rounding ever make it do so, the axis falls back to vertical.
                if (lengthSquared < 1.0e-9F) {
                    axis.set(0.0F, 1.0F, 0.0F);
                    break;
                }
                axis.normalize();
            }
        }

        // Extent along the axis, and radius = 90th percentile of perpendicular distance plus half-size.
        float tMin = Float.MAX_VALUE;
        float tMax = -Float.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            // t is measured from the mean, so tMin <= 0 <= tMax.
            float t = (centreX[i] - sx) * axis.x + (centreY[i] - sy) * axis.y + (centreZ[i] - sz) * axis.z;
            tMin = Math.min(tMin, t);
            tMax = Math.max(tMax, t);
        }
        float[] perpendicular = new float[n];
        for (int i = 0; i < n; i++) {
            float ox = centreX[i] - sx;
            float oy = centreY[i] - sy;
            float oz = centreZ[i] - sz;
            float t = ox * axis.x + oy * axis.y + oz * axis.z;
            float rx = ox - axis.x * t;
            float ry = oy - axis.y * t;
            float rz = oz - axis.z * t;
            // Adding the box half-extent makes the radius cover the box's bulk, not just its
            // centre.
            perpendicular[i] = (float) Math.sqrt(rx * rx + ry * ry + rz * rz) + halfExtents[i];
        }
        Arrays.sort(perpendicular);
        // With n = 10 the index is floor(9) = 9, the largest value; with n = 20 it is 18, the
        // second largest; with n = 1 it is 0.
        int percentile = (int) Math.min(n - 1, Math.floor(n * 0.90));
        float radius = perpendicular[percentile];
        radius = Math.min(MAX_RADIUS, Math.max(MIN_RADIUS, radius));

        float length = tMax - tMin;
        // Coincident centres give length 0. They are stretched to 0.04, starting at the tMin end
        // rather than centred on the mean.
        if (length < 0.04F) {
            length = 0.04F;
        }
        // For example, a length of 1.0 gives ceil(2.22) = 3 segments of 0.333 each, while any
        // length up to 0.45 gives one.
        int segments = Math.max(1, (int) Math.ceil(length / MAX_SEGMENT));
        float step = length / segments;
        boolean hard = !isSoft(bone);
        // origin is the tMin end of the fitted line: the mean moved tMin along the axis.
        Vector3f origin = new Vector3f(sx, sy, sz).fma(tMin, axis);
        for (int i = 0; i < segments; i++) {
            // Consecutive segments share endpoints, and all of them carry the bone's radius, hard
            // flag and name.
            Vector3f a = new Vector3f(origin).fma(step * i, axis);
            Vector3f b = new Vector3f(origin).fma(step * (i + 1), axis);
            out.add(new Capsule(a, b, radius, hard, bone));
        }
    }

    /**
     * Case-insensitive match at the start of a word (the name's start, after a non-letter, or at a
     * capital) using the root locale. For example, "Hair_L" is soft because it starts with "hair",
     * while "forearm" and "elbow" stay hard. A null name counts as hard, although fit never passes
     * null because it uses "?".
     */
    public static boolean isSoft(String bone) {
        if (bone == null) {
            return false;
        }
        String lower = bone.toLowerCase(Locale.ROOT);
        for (String needle : SOFT) {
            for (int i = lower.indexOf(needle); i >= 0; i = lower.indexOf(needle, i + 1)) {
                if (i == 0 || !Character.isLetter(bone.charAt(i - 1)) || Character.isUpperCase(bone.charAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Averages are taken per capsule, not per bone. rMax starting at 0 is safe because fitted
     * radii are at least MIN_RADIUS.
     */
    public static String summary(List<Capsule> capsules) {
        if (capsules.isEmpty()) {
            return "capsules=0";
        }
        int hard = 0;
        float rAvg = 0.0F;
        float rMax = 0.0F;
        float lenAvg = 0.0F;
        for (Capsule capsule : capsules) {
            if (capsule.hard) {
                hard++;
            }
            rAvg += capsule.radius;
            rMax = Math.max(rMax, capsule.radius);
            lenAvg += capsule.length();
        }
        return String.format(Locale.ROOT, "capsules=%d hard=%d soft=%d rAvg=%.3f rMax=%.3f lenAvg=%.3f",
                capsules.size(), hard, capsules.size() - hard, rAvg / capsules.size(), rMax, lenAvg / capsules.size());
    }
}
