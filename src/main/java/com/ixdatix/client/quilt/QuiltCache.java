/*
 * Caches solved quilt layouts on disk so a model need not be solved again. save writes the
 * per-cell along, across and height arrays to an NBT file named from the model key, along with the
 * grid size, the collider box count and the collider extents. load returns the arrays only when
 * the grid matches exactly and the box count and extents are close enough to the current collider
 * set. Floats are stored as raw int bits so values read back bit for bit, and any read or write
 * error is logged and treated as a miss or a skipped write.
 */
package com.ixdatix.client.quilt;

import com.ixdatix.client.quilt.collider.ColliderSet;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <h3>被子版型缓存</h3>
 *
 * 解算结果按模型键写到磁盘；此后格数相同、碰撞箱规模相近的就读回，不再解算。
 * 浮点以原始位存成 int 数组。
 */
public final class QuiltCache {

    private static final Logger LOGGER = LoggerFactory.getLogger("sleep_well/quiltCache");
    private static final String DIR_NAME = "sleep_well/quilt_cache";

    // 复用的前提是两份碰撞箱尺度不能差太远，差远了版型对不上。
    private static final float SIZE_EPS = 0.12f;
    private static final float SIZE_REL = 0.25f;   // 长宽高相对容差
    private static final int   BOX_EPS = 12;       // 箱子数量容差

    private QuiltCache() {}

    /** 磁盘上的解算记录：每格 along / across / height。 */
    public static final class Frame {
        /**
         * Each array holds one value per cell and is cols * rows long; load rejects files whose
         * arrays differ from that.
         */
        public float[] along;
        public float[] across;
        public float[] height;
    }

    private static Path dir() {
        return Minecraft.m_91087_().f_91069_.toPath().resolve(DIR_NAME);
    }

    /** 磁盘名把模型键过一遍净：转小写，非字母数字的连串换成下划线。 */
    private static String nameFor(String modelKey) {
        // Example: "Foo:Bar/Baz" becomes "foo_bar_baz", so keys that differ only in case or
        // punctuation map to the same file.
        return modelKey.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
    }

    private static int[] bits(float[] a) {
        int[] out = new int[a.length];
        for (int i = 0; i < a.length; i++) out[i] = Float.floatToRawIntBits(a[i]);
        return out;
    }

    private static float[] floats(int[] b) {
        float[] out = new float[b.length];
        for (int i = 0; i < b.length; i++) out[i] = Float.intBitsToFloat(b[i]);
        return out;
    }

    /**
     * The test allows absolute slack plus a quarter of the larger magnitude: 1.0 vs 1.3 passes
     * (0.3 <= 0.12 + 0.325), while 1.0 vs 2.0 fails (1.0 > 0.62).
     */
    private static boolean close(float a, float b) {
        return Math.abs(a - b) <= SIZE_EPS + SIZE_REL * Math.max(Math.abs(a), Math.abs(b));
    }

    /**
     * @return 命中且尺寸合得上就给记录，其余 null。
     */
    public static Frame load(String modelKey, ColliderSet set, int cols, int rows) {
        if (modelKey == null || set == null) return null;
        Path f = dir().resolve(nameFor(modelKey) + ".nbt");
        if (!Files.isRegularFile(f)) return null;
        try {
            CompoundTag tag;
            try (InputStream in = Files.newInputStream(f)) {
                tag = NbtIo.m_128939_(in);
            }
            // Grid size must match exactly because the arrays are indexed per cell; only the box
            // count and extents get tolerance.
            if (tag.m_128451_("cols") != cols || tag.m_128451_("rows") != rows) return null;
            // Extents are taken as bounds[3..5] minus bounds[0..2], the same way save records
            // them, so both sides compare like with like.
            float dx = set.bounds[3] - set.bounds[0];
            float dy = set.bounds[4] - set.bounds[1];
            float dz = set.bounds[5] - set.bounds[2];
            boolean sizeOk = Math.abs(tag.m_128451_("boxes") - set.boxes.size()) <= BOX_EPS
                    && close(tag.m_128457_("dx"), dx) && close(tag.m_128457_("dy"), dy) && close(tag.m_128457_("dz"), dz);
            if (!sizeOk) {
                LOGGER.info("[被子] 缓存不匹配，重新解算 model={} 盒子 {}->{} 尺寸 {}x{}x{}->{}x{}x{}",
                        modelKey, tag.m_128451_("boxes"), set.boxes.size(),
                        tag.m_128457_("dx"), tag.m_128457_("dy"), tag.m_128457_("dz"), dx, dy, dz);
                return null;
            }
            float[] along  = floats(tag.m_128465_("along"));
            float[] across = floats(tag.m_128465_("across"));
            float[] height   = floats(tag.m_128465_("height"));
            if (along.length != cols * rows || across.length != cols * rows
                    || height.length != cols * rows) return null;
            Frame frame = new Frame();
            frame.along = along; frame.across = across; frame.height = height;
            return frame;
        } catch (Exception e) {
            LOGGER.warn("[被子] 读取缓存失败 model={}：{}", modelKey, e.toString());
            return null;
        }
    }

    public static void save(String modelKey, ColliderSet set, int cols, int rows,
                            float[] along, float[] across, float[] height) {
        // Only along is null-checked; a null across or height throws inside the try and is logged
        // as a write failure. Array lengths are not checked here, but load discards any arrays
        // whose length is not cols * rows.
        if (modelKey == null || set == null || along == null) return;
        try {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("cols", cols);
            tag.m_128405_("rows", rows);
            tag.m_128405_("boxes", set.boxes.size());
            tag.m_128350_("dx", set.bounds[3] - set.bounds[0]);
            tag.m_128350_("dy", set.bounds[4] - set.bounds[1]);
            tag.m_128350_("dz", set.bounds[5] - set.bounds[2]);
            tag.m_128385_("along", bits(along));
            tag.m_128385_("across", bits(across));
            tag.m_128385_("height", bits(height));
            Files.createDirectories(dir());
            try (OutputStream out = Files.newOutputStream(dir().resolve(nameFor(modelKey) + ".nbt"))) {
                NbtIo.m_128947_(tag, out);
            }
        } catch (Exception e) {
            LOGGER.warn("[被子] 写入缓存失败 model={}：{}", modelKey, e.toString());
        }
    }

}
