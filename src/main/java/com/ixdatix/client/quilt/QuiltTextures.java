/*
 * Builds and caches client textures for quilt faces: plain style textures, tiled print tiles, user
 * images cropped to the quilt frame, face-plus-border composites and scaled previews. Every public
 * entry point first looks up its key in CACHE, and FAILED, and returns the cached location before
 * doing any work. faceOf is the single source of face pixels. For custom files it records the crop
 * parameters in CUSTOM_PARAMS before readFile runs, because cut reads them from there. Decoded
 * user images sit in PICTURES, so re-cropping does not decode again. Built images are handed to
 * DynamicTexture, and the local reference is nulled so the finally blocks do not close them.
 */
package com.ixdatix.client.quilt;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * 把「花样 × 边框」合成成一张纹理（纯 Java 逐像素），并管理预览图、自定义图片的动态纹理缓存。
 */
public final class QuiltTextures {

    /** 读不到面图时的默认宽高。 */
    public static final int SHEET_W = 192;
    /**
     * Fixed long side of a cropped custom image in cut, and the target size that decode subsamples
     * towards.
     */
    private static final int MAX_CUSTOM_SIDE = 768;
    public static final int SHEET_H = 256;

    /**
     * Shared by composites, print tiles, custom tiles, previews and source textures; their keys
     * differ by markers such as "|print", "|file|", "preview|" and "source|".
     */
    private static final Map<String, ResourceLocation> CACHE = new ConcurrentHashMap<>();
    /**
     * Keys whose build failed; they are not retried until clear() empties this set.
     */
    private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();

    private QuiltTextures() {}

    /**
     * 取合成图。无边框时直接用花样本身的贴图；否则把花样和边框合成（带缓存）。
     *
     * @param style    花样
     * @param borderId 边框 id，""=无边框
     */
    public static ResourceLocation texture(QuiltStyle style, String borderId) {
        QuiltBorder border = QuiltBorder.of(borderId);
        // 无边框：自定义图片、印花、普通花样各走各的贴图。
        if (border.isNone()) {
            if (style.file != null) return fileTile(style);
            return style.print == null ? style.texture() : printTile(style);
        }

        // 自定义时把平铺比例和裁剪参数一起进 key：改了间隔或裁剪要重画。
        QuiltParams q = style.custom == null ? QuiltParams.DEFAULT : style.custom;
        String key = style.id + "|" + border.id
                + (style.file == null ? "" : "@" + style.repeatU + "x" + style.repeatV
                + "|" + q.cropX + "," + q.cropY + "," + q.cropW + "," + QuiltParams.frameAspect(q));
        // For a custom file the key gains "@" plus both repeat counts, the crop and the frame
        // aspect, so the same style and border at a different tiling or crop is a separate entry.
        ResourceLocation cached = CACHE.get(key);
        if (cached != null) return cached;
        // A failed combination falls back through a recursive call with the empty border id, which
        // per the javadoc means no border and so takes the branch above without recursing again.
        if (FAILED.contains(key)) return texture(style, "");

        ResourceLocation built = build(style, border, key);
        if (built == null) {
            FAILED.add(key);
            return texture(style, ""); // 合成失败退回无边框花样
        }
        CACHE.put(key, built);
        return built;
    }

    private static ResourceLocation build(QuiltStyle style, QuiltBorder border, String key) {
        // 正面取底图：自定义图片和生成花样走同一条路。
        NativeImage face = faceOf(style);
        // 边框压板贴图。
        NativeImage band = read(border.texture());
        // Both images are required; whichever one was read is closed before giving up.
        if (face == null || band == null) {
            close(face); close(band);
            return null;
        }
        NativeImage out = null;
        try {
            // 按面原尺寸出图。
            int fw = face.m_84982_();
            int fh = face.m_85084_();
            // 四边各留 28 像素给边框。
            int GAP = 28;
            // With a 192×256 face the sheet is 248×312, with the face drawn at offset (28,28).
            int sheetW = fw + GAP * 2;
            int sheetH = fh + GAP * 2;
            out = new NativeImage(sheetW, sheetH, true);

            // 1) 主体按平铺比例采样，贴在中间。
            for (int y = 0; y < fh; y++) {
                // Coordinates are normalised by fw and fh so repeatU/repeatV tile across the whole
                // face area rather than across the source pixels.
                for (int x = 0; x < fw; x++) {
                    out.m_84988_(x + GAP, y + GAP,
                            sampleAt(face, style, (double) x / fw, (double) y / fh));
                }
            }
            // 2) 压板拉伸铺满成品，透明格不盖（最近邻，保留压板原来的块状针脚）。
            for (int y = 0; y < sheetH; y++) {
                // The long cast keeps y times the band height from overflowing int. For example,
                // with sheetH 312 and a band 64 tall, y=311 maps to row 63, and the min keeps the
                // index inside the band.
                int sy = Math.min((int) ((long) y * band.m_85084_() / sheetH), band.m_85084_() - 1);
                for (int x = 0; x < sheetW; x++) {
                    int sx = Math.min((int) ((long) x * band.m_84982_() / sheetW), band.m_84982_() - 1);
                    int a = band.m_84985_(sx, sy);
                    // Only pixels whose top (alpha) byte is non-zero overwrite the sheet, so
                    // transparent parts of the band leave the sampled face visible.
                    if (((a >>> 24) & 0xFF) != 0) out.m_84988_(x, y, a);
                }
            }

            ResourceLocation id = new ResourceLocation("touhou_maid_sleep_well",
                    "textures/quilt/composite_" + Math.abs(key.hashCode()));
            DynamicTexture tex = new DynamicTexture(out);
            Minecraft.m_91087_().m_91097_().m_118495_(id, tex);
            tex.m_117985_();
            // Ownership has passed to the DynamicTexture; nulling out stops the finally block from
            // closing it.
            out = null;
            return id;
        } catch (Throwable t) {
            // Any failure yields null, which texture() records in FAILED.
            return null;
        } finally {
            close(face); close(band); close(out);
        }
    }

    /**
     * 这个花样+边框合成图的尺寸（像素），按花样和边框缓存。
     * 纯像素尺寸，不碰 GPU。
     * 无边框时取面图本身的尺寸（读不到按 192×256），带边框再四边各加 28 像素。
     */
    public static int[] dimensions(QuiltStyle style, String borderId) {
        // Returns pixel sizes only and never registers a texture, so it works without going
        // through CACHE.
        QuiltBorder border = QuiltBorder.of(borderId);
        // 同一个花样多次查，缓存省掉一次解码。
        String key = style.id + "|" + border.id
                + (style.custom == null ? "" : "@" + QuiltParams.frameAspect(style.custom));
        // The key holds the style and border ids and, for a custom picture, the frame aspect that
        // sets its cropped size; clear() does not reset SIZES.
        int[] hit = SIZES.get(key);
        if (hit != null) return hit;

        // The face is decoded only to read its size. For a custom file this also overwrites that
        // file's entry in CUSTOM_PARAMS.
        NativeImage face = faceOf(style);
        int[] size;
        if (face == null) {
            size = new int[]{SHEET_W, SHEET_H};
        } else {
            size = new int[]{face.m_84982_(), face.m_85084_()};
        }
        close(face);
        // 带边框：和 build 一样四边各留 28 像素，192×256 的面得 248×312。
        if (!border.isNone()) {
            size = new int[]{size[0] + 56, size[1] + 56};
        }
        SIZES.put(key, size);
        return size;
    }

    private static final Map<String, int[]> SIZES = new ConcurrentHashMap<>();

    // ---------------------------------------------------------------- 预览贴图

    private static final Deque<ResourceLocation> PREVIEWS = new ArrayDeque<>();
    /**
     * Each slider step makes a new preview key, so only this many preview textures are kept alive.
     */
    private static final int MAX_PREVIEWS = 12;

    /**
     * 交给界面的预览图，最长边不超过 384。
     * 注册进纹理管理器，只保留最近 12 张，更早的释放掉。
     */
    public static ResourceLocation preview(QuiltStyle style) {
        // 预览要实时跟着参数走，所以 key 里带上参数，而不是只带花样 id。
        // 滑杆一动参数就是一个新 key，所以下面要限制保留的张数。
        QuiltParams q = style.custom == null ? QuiltParams.DEFAULT : style.custom;
        // Rounding to 1/96 means a cropX of 0.5 and one of 0.501 both give 48 and share a preview.
        String key = "preview|" + style.id + "|" + style.repeatU + "x" + style.repeatV + "|"
                // 参数按 1/96 取整，细微抖动不换 key。
                + Math.round(q.cropX * 96f) + "," + Math.round(q.cropY * 96f)
                + "," + Math.round(q.cropW * 96f) + "," + Math.round(QuiltParams.frameAspect(q) * 96f);
        ResourceLocation cached = CACHE.get(key);
        if (cached != null) return cached;

        NativeImage src = faceOf(style);
        // An unreadable face falls back to the plain texture without caching, so the next call
        // tries again.
        if (src == null) return style.texture();
        NativeImage out = null;
        try {
            int w0 = src.m_84982_(), h0 = src.m_85084_();
            // k only ever shrinks the image. A 1000×500 face gives k=0.384 and a 384×192 preview,
            // while a 192×256 face keeps k=1.
            float k = Math.min(1f, 384f / Math.max(w0, h0));
            int w = Math.max(1, Math.round(w0 * k));
            int h = Math.max(1, Math.round(h0 * k));
            out = new NativeImage(w, h, true);
            // 按当前平铺比例采样面图。
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    out.m_84988_(x, y, sampleAt(src, style, (double) x / w, (double) y / h));

            ResourceLocation id = new ResourceLocation("touhou_maid_sleep_well",
                    "textures/quilt/preview_" + Math.abs(key.hashCode()));
            DynamicTexture tex = new DynamicTexture(out);
            Minecraft.m_91087_().m_91097_().m_118495_(id, tex);
            tex.m_117985_();
            out = null; // 所有权已交给纹理管理器
            CACHE.put(key, id);
            // ArrayDeque is not thread-safe, unlike the concurrent maps, so every access to the
            // queue is made under this lock.
            synchronized (PREVIEWS) {
                PREVIEWS.addLast(id);
                while (PREVIEWS.size() > MAX_PREVIEWS) {
                    ResourceLocation old = PREVIEWS.removeFirst();
                    // Removes the CACHE entry that points at the evicted location, so a later
                    // request for those parameters rebuilds it instead of returning a released
                    // texture.
                    CACHE.values().remove(old);
                    Minecraft.m_91087_().m_91097_().m_118513_(old);
                }
            }
            return id;
        } catch (Throwable t) {
            return style.texture();
        } finally {
            close(src); close(out);
        }
    }

    /**
     * Same cache, FAILED and ownership pattern as fileTile. A failure either to build or to
     * register marks the key failed and falls back to the style's own texture.
     */
    private static ResourceLocation printTile(QuiltStyle style) {
        String key = style.id + "|print";
        ResourceLocation cached = CACHE.get(key);
        if (cached != null) return cached;
        if (FAILED.contains(key)) return style.texture();
        NativeImage out = buildPrint(style);
        if (out == null) { FAILED.add(key); return style.texture(); }
        try {
            // The style id goes into the path unchanged; if the ResourceLocation constructor
            // rejects it, the catch below records the key as failed.
            ResourceLocation id = new ResourceLocation("touhou_maid_sleep_well", "textures/quilt/print_" + style.id);
            DynamicTexture tex = new DynamicTexture(out);
            Minecraft.m_91087_().m_91097_().m_118495_(id, tex);
            tex.m_117985_();
            out = null;
            CACHE.put(key, id);
            return id;
        } catch (Throwable t) {
            FAILED.add(key);
            return style.texture();
        } finally { close(out); }
    }

    /**
     * 采样花样：按 repeatU/repeatV 平铺，取小数部分后映射到面图像素（最近邻）。
     */
    private static int sampleAt(NativeImage src, QuiltStyle s, double uNorm, double vNorm) {
        // With uNorm 0.75 and repeatU 2 this gives 1.5, then the fraction 0.5, so a 64-pixel-wide
        // face is read at column 32.
        double sampleU = uNorm * s.repeatU;
        double sampleV = vNorm * s.repeatV;
        // Subtracting the floor keeps the fraction in [0,1), negative values included.
        sampleU -= Math.floor(sampleU);
        sampleV -= Math.floor(sampleV);

        // The min clamps the index so a fraction that rounds up to the full width still addresses
        // the last column.
        int sx = Math.min((int) (sampleU * src.m_84982_()), src.m_84982_() - 1);
        int sy = Math.min((int) (sampleV * src.m_85084_()), src.m_85084_() - 1);
        return src.m_84985_(sx, sy);
    }

    /**
     * Returns the cloth image with a print stamped on it; the caller owns the result, while the
     * sprite sheet is always closed here.
     */
    private static NativeImage buildPrint(QuiltStyle style) {
        QuiltStyle.Print p = style.print;
        NativeImage dst = read(style.clothTexture());
        NativeImage src = read(new ResourceLocation(p.sprite));
        if (dst == null || src == null) { close(dst); close(src); return null; }
        try {
            // 布身当底，每格印一份从精灵图剪出的花样；跳过全透明像素，让布底透出来。
            for (int gy = 0; gy < p.grid; gy++) for (int gx = 0; gx < p.grid; gx++) {
                // The cloth is divided into grid×grid cells of p.cell pixels each, and every cell
                // gets one copy of the sprite region (sx,sy,sw,sh).
                for (int y = 0; y < p.cell; y++) {
                    // Cells that run past the cloth edge are cut off here instead of writing
                    // outside the image.
                    int dy = gy * p.cell + y; if (dy >= dst.m_85084_()) break;
                    // Nearest-neighbour scaling: with cell 16 and sh 8, rows 0 and 1 both read
                    // sprite row sy, rows 2 and 3 read sy+1, and so on.
                    int sy = p.sy + Math.min(p.sh - 1, y * p.sh / p.cell);
                    for (int x = 0; x < p.cell; x++) {
                        int dx = gx * p.cell + x; if (dx >= dst.m_84982_()) break;
                        int sx = p.sx + Math.min(p.sw - 1, x * p.sw / p.cell);
                        int a = src.m_84985_(sx, sy);
                        // Fully transparent sprite pixels are skipped so the cloth shows through
                        // around the motif.
                        if (((a >>> 24) & 0xFF) != 0) dst.m_84988_(dx, dy, a);
                    }
                }
            }
            return dst;
        } finally { close(src); }
    }

    /** 底图：自定义按裁剪走，生成花样直接读。 */
    private static NativeImage faceOf(QuiltStyle style) {
        // The params must be stored before readFile, because cut reads them from CUSTOM_PARAMS by
        // path; missing params fall back to QuiltParams.DEFAULT.
        if (style.file != null) {
            CUSTOM_PARAMS.put(style.file, style.custom == null ? QuiltParams.DEFAULT : style.custom);
            return readFile(style.file);
        }
        return style.print == null ? read(style.texture()) : buildPrint(style);
    }

    /**
     * 从磁盘读一张自定义图片，按当前参数裁剪后转成 NativeImage。
     */
    private static NativeImage readFile(java.nio.file.Path path) {
        // Any exception, including one from decoding or encoding, yields null, and callers treat
        // that as an unreadable face.
        try {
            // 解码后的原图有缓存，裁剪每次重做。
            BufferedImage img = picture(path);
            if (img == null) return null;
            BufferedImage crop = cut(img, path);

            // NativeImage 只认流，不认 BufferedImage——绕一圈内存，省得自己碰字节序。
            java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
            // The PNG round trip through memory hands NativeImage an input stream, the only form
            // its loader takes here.
            ImageIO.write(crop, "png", buf);
            return NativeImage.m_85058_(new java.io.ByteArrayInputStream(buf.toByteArray()));
        } catch (Exception e) { return null; }
    }

    /**
     * 按参数从原图裁出一块，拉伸成被面的比例（长边 768）。
     */
    private static BufferedImage cut(BufferedImage img, java.nio.file.Path path) {
        // The params are keyed by path, so this reads whatever was stored last for this file.
        QuiltParams q = CUSTOM_PARAMS.getOrDefault(path, QuiltParams.DEFAULT);
        float imgW = img.getWidth(), imgH = img.getHeight();
        // 目标比例只看被面本身，与原图比例无关。
        float aspect = QuiltParams.frameAspect(q);

        // The crop values are fractions of the source image; multiplying by its size gives the
        // pixel rectangle, and w and h are at least 1.
        int x0 = Math.round(q.cropLeft(imgW, imgH) * imgW);
        int y0 = Math.round(q.cropTop(imgW, imgH) * imgH);
        int w = Math.max(1, Math.round(q.effectiveCropW(imgW, imgH) * imgW));
        int h = Math.max(1, Math.round(q.effectiveCropH(imgW, imgH) * imgH));

        // 长边定为 768，另一边按 aspect 等比。
        int W, H;
        // An aspect of 2 gives 768×384 and an aspect of 0.75 gives 576×768, whatever the size of
        // the source crop.
        if (aspect >= 1f) { W = MAX_CUSTOM_SIDE; H = Math.max(1, Math.round(W / aspect)); }
        else              { H = MAX_CUSTOM_SIDE; W = Math.max(1, Math.round(H * aspect)); }

        BufferedImage out = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // 从原图的 (x0,y0,w,h) 取一块，双线性拉满到 W×H。
        g.drawImage(img, 0, 0, W, H, x0, y0, x0 + w, y0 + h, null);
        g.dispose();
        return out;
    }

    /**
     * 把解码后的原图重新编码成 PNG 字节；读不到时返回 null。
     */
    public static byte[] normalisedPng(java.nio.file.Path path) {
        try {
            // The bytes come from the cached, possibly subsampled decode, so a file whose long
            // side is over 768 is re-encoded at the reduced size.
            BufferedImage img = picture(path);
            if (img == null) return null;
            java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", buf);
            return buf.toByteArray();
        } catch (Exception e) { return null; }
    }

    /** 解码后的原图尺寸，读不到时为 1×1。 */
    public static int[] pictureSize(java.nio.file.Path path) {
        // A 1×1 fallback keeps callers that divide by these sizes away from zero.
        BufferedImage img = picture(path);
        return img == null ? new int[]{1, 1} : new int[]{img.getWidth(), img.getHeight()};
    }

    // ---------------------------------------------------------------- 原图层

    /** 把原图上传成纹理（只显示、不采样），按路径缓存。 */
    public static ResourceLocation sourceTexture(java.nio.file.Path path) {
        // Keyed by path alone, so a file that changes on disk keeps its first uploaded texture
        // until clear().
        String key = "source|" + path;
        ResourceLocation cached = CACHE.get(key);
        if (cached != null) return cached;
        try {
            BufferedImage img = picture(path);
            if (img == null) return null;

            java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", buf);
            NativeImage nat = NativeImage.m_85058_(new java.io.ByteArrayInputStream(buf.toByteArray()));

            ResourceLocation id = new ResourceLocation("touhou_maid_sleep_well",
                    "textures/quilt/source_" + Math.abs(key.hashCode()));
            DynamicTexture tex = new DynamicTexture(nat);
            Minecraft.m_91087_().m_91097_().m_118495_(id, tex);
            tex.m_117985_();
            CACHE.put(key, id);
            return id;
        } catch (Exception e) { return null; }
    }

    // ---------------------------------------------------------------- 解码

    /** 解码后的原图缓存，以及每个文件当前的裁剪参数。 */
    private static final Map<java.nio.file.Path, BufferedImage> PICTURES = new ConcurrentHashMap<>();
    private static final Map<java.nio.file.Path, QuiltParams> CUSTOM_PARAMS = new ConcurrentHashMap<>();

    /**
     * Failed decodes are not cached, so an unreadable path is decoded again on each call.
     */
    private static BufferedImage picture(java.nio.file.Path path) {
        BufferedImage hit = PICTURES.get(path);
        if (hit != null) return hit;
        BufferedImage img = decode(path);
        if (img == null) return null;
        // The check runs before the insert, so the map holds at most nine images before it is
        // emptied all at once.
        if (PICTURES.size() > 8) PICTURES.clear(); // 超过 8 张就整个清掉，别攒
        PICTURES.put(path, img);
        return img;
    }

    /** 解码图片；长边超过 768 的按整数步长跳读，近似缩到 768 左右。 */
    private static BufferedImage decode(java.nio.file.Path path) {
        try (javax.imageio.stream.ImageInputStream in =
                     javax.imageio.ImageIO.createImageInputStream(path.toFile())) {
            // ImageIO returns null when it has no stream for the file, and then no reader is
            // tried.
            if (in == null) return null;
            java.util.Iterator<javax.imageio.ImageReader> rs = javax.imageio.ImageIO.getImageReaders(in);
            if (!rs.hasNext()) return null;
            javax.imageio.ImageReader r = rs.next();
            try {
                r.setInput(in, true, true);
                int sw = r.getWidth(0), sh = r.getHeight(0);
                // Width and height come from the header, so an oversized image is rejected before
                // any pixel data is read.
                if ((long) sw * sh > CustomQuiltLibrary.MAX_PIXELS) return null; // 像素数过大直接放弃
                // 让 reader 跳着读，避免先整张解码再缩小。
                int step = Math.max(1, (int) Math.ceil(Math.max(sw, sh) / (double) MAX_CUSTOM_SIDE));
                javax.imageio.ImageReadParam p = r.getDefaultReadParam();
                // A 2000×1000 file gives a step of 3 and decodes to about 667×334. Anything up to
                // 768 on its long side is read in full.
                if (step > 1) p.setSourceSubsampling(step, step, 0, 0);
                return r.read(0, p);
            } finally { r.dispose(); }
        } catch (Exception e) { return null; }
    }

    /**
     * 把图等比缩到最长边不超过 maxSide；本来就不超过时原样返回。
     */
    private static BufferedImage downscale(BufferedImage src, int maxSide) {
        // Returns the same object when no scaling is needed, so the caller cannot assume it holds
        // a copy.
        if (src.getWidth() <= maxSide && src.getHeight() <= maxSide) return src;
        // A 1000×500 source with maxSide 768 gives k=0.768 and a 768×384 result.
        double k = Math.min(maxSide / (double) src.getWidth(), maxSide / (double) src.getHeight());
        int w = Math.max(1, (int) Math.round(src.getWidth() * k));
        int h = Math.max(1, (int) Math.round(src.getHeight() * k));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return out;
    }

    /** 自定义被面的成品贴图（带缓存）。 */
    private static ResourceLocation fileTile(QuiltStyle style) {
        // Follows the same path as printTile, but the pixels come from the user's file, cropped by
        // the current params.
        QuiltParams q = style.custom == null ? QuiltParams.DEFAULT : style.custom;
        // 裁剪参数进 key：参数变了要重画。
        String key = style.id + "|file|" + Math.round(q.cropX * 64) + "," + Math.round(q.cropY * 64) + "," + Math.round(q.cropW * 64)
                // 宽高比也进 key。
                + "," + Math.round(QuiltParams.frameAspect(q) * 16);
        // For example, cropX 0.25, cropY 0, cropW 0.5 and aspect 0.75 give the key suffix
        // "16,0,32,12"; steps finer than 1/64 do not force a rebuild.
        ResourceLocation cached = CACHE.get(key);
        if (cached != null) return cached;
        if (FAILED.contains(key)) return style.texture();
        // 登记裁剪参数，cut 从这里取；不登记就会落到默认值。
        CUSTOM_PARAMS.put(style.file, q);
        NativeImage nat = readFile(style.file);
        if (nat == null) { FAILED.add(key); return style.texture(); }
        try {
            ResourceLocation id = new ResourceLocation("touhou_maid_sleep_well",
                    "textures/quilt/custom_" + Math.abs(key.hashCode()));
            DynamicTexture tex = new DynamicTexture(nat);
            Minecraft.m_91087_().m_91097_().m_118495_(id, tex);
            tex.m_117985_();
            // Ownership has passed to the DynamicTexture; nulling nat keeps the finally block from
            // closing it.
            nat = null;
            CACHE.put(key, id);
            return id;
        } catch (Throwable t) {
            FAILED.add(key);
            return style.texture();
        } finally { close(nat); }
    }

    /**
     * Loads an image through the resource manager; a null location, a missing resource or a decode
     * error all give null.
     */
    private static NativeImage read(ResourceLocation loc) {
        if (loc == null) return null;
        try {
            java.util.Optional<net.minecraft.server.packs.resources.Resource> res =
                    Minecraft.m_91087_().m_91098_().m_213713_(loc);
            if (res.isEmpty()) return null;
            // The try-with-resources closes the resource stream once the NativeImage has been read
            // from it.
            try (InputStream in = res.get().m_215507_()) { return NativeImage.m_85058_(in); }
        } catch (Exception e) { return null; }
    }

    /**
     * Null-tolerant, so a finally block can call it on images that were never created or were
     * handed over.
     */
    private static void close(NativeImage img) { if (img != null) img.close(); }

    /** 清空合成缓存和失败记录。 */
    public static void clear() { CACHE.clear(); FAILED.clear(); }
}
