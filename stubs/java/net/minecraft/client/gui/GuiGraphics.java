// Stand-in for Minecraft's GuiGraphics: paints into a java.awt image (GUI pixels) the host can save as PNG.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

public class GuiGraphics {
    private static final Map<ResourceLocation, Optional<BufferedImage>> CLASSPATH = new HashMap<>();
    private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    private final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    private final List<String> texts = new ArrayList<>();
    private final List<ResourceLocation> blits = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    public GuiGraphics(BufferedImage image) {
        this.image = image;
        this.g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setComposite(AlphaComposite.SrcOver);
        g.setFont(GLYPHS);
    }

    public BufferedImage image() {
        return image;
    }

    /** Every string drawn, in order (text, tooltips, labels). */
    public List<String> texts() {
        return texts;
    }

    /** Every texture blitted, in order (also the missing ones). */
    public List<ResourceLocation> blits() {
        return blits;
    }

    public void savePng(Path file) throws IOException {
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());
    }

    public PoseStack m_280168_() {
        return pose;
    }

    private Graphics2D posed() {
        Matrix4f m = pose.m_85850_().m_252922_();
        g.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        return g;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        Graphics2D gg = posed();
        gg.setColor(new Color(color, true));
        gg.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void m_280637_(int x, int y, int w, int h, int color) {
        m_280509_(x, y, x + w, y + 1, color);
        m_280509_(x, y + h - 1, x + w, y + h, color);
        m_280509_(x, y + 1, x + 1, y + h - 1, color);
        m_280509_(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /**
     * Formatting codes are drawn as characters here, while Minecraft applies them as colour and
     * style.
     */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (shadow) glyphs(font, text, x + 1, y + 1, (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2));
        return glyphs(font, text, x, y, color) + (shadow ? 1 : 0);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public void m_280653_(Font font, Component text, int centreX, int y, int color) {
        String s = text.getString();
        m_280056_(font, s, centreX - font.m_92895_(s) / 2, y, color, true);
    }

    private int glyphs(Font font, String text, int x, int y, int color) {
        Graphics2D gg = posed();
        gg.setColor(new Color(color, true));
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            int w = font.charWidth(cp);
            if (GLYPHS.canDisplay(cp)) {
                gg.drawString(new String(Character.toChars(cp)), x, y + 7);
            } else if (cp != ' ') {
                gg.drawRect(x, y, w - 2, 7);
            }
            x += w;
            i += Character.charCount(cp);
        }
        return x;
    }

    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
        String s = text.getString();
        int w = font.m_92895_(s);
        // Minecraft flips a tooltip that would run past the right edge to the left of the cursor,
        // while this stub slides it left just enough to fit; its border is also one solid colour
        // where Minecraft draws a gradient down to a darker purple.
        int x = Math.max(4, Math.min(mouseX + 12, image.getWidth() - w - 4));
        int y = Math.max(4, mouseY - 12);
        m_280509_(x - 3, y - 3, x + w + 3, y + 11, 0xF0100010);
        m_280637_(x - 3, y - 3, w + 6, 14, 0x505000FF);
        m_280056_(font, s, x, y, 0xFFFFFFFF, true);
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) return;
        texts.add("item:" + stack);
        // Paints a square tinted from the stack's text instead of the item model that Minecraft
        // renders.
        m_280509_(x + 2, y + 2, x + 14, y + 14, 0xFF000000 | (stack.toString().hashCode() & 0xFFFFFF));
        m_280637_(x + 2, y + 2, 12, 12, 0xFF202020);
    }

    public void m_280163_(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        m_280411_(tex, x, y, w, h, u, v, w, h, texW, texH);
    }

    public void m_280411_(ResourceLocation tex, int x, int y, int w, int h, float u, float v,
                          int uw, int vh, int texW, int texH) {
        blits.add(tex);
        BufferedImage img = texture(tex);
        // A missing texture draws nothing here, while Minecraft draws its magenta-and-black
        // missing texture.
        if (img == null || w <= 0 || h <= 0) return;
        double sx = img.getWidth() / (double) texW, sy = img.getHeight() / (double) texH;
        posed().drawImage(img, x, y, x + w, y + h, (int) Math.round(u * sx), (int) Math.round(v * sy),
                (int) Math.round((u + uw) * sx), (int) Math.round((v + vh) * sy), null);
    }

    /** A texture registered in the client's texture manager, else the classpath file; null when missing. */
    public static BufferedImage texture(ResourceLocation tex) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) {
            BufferedImage registered = mc.m_91097_().image(tex);
            if (registered != null) return registered;
        }
        return CLASSPATH.computeIfAbsent(tex, t -> {
            URL url = Minecraft.asset(t);
            if (url == null) return Optional.empty();
            try (InputStream in = url.openStream()) {
                return Optional.ofNullable(ImageIO.read(in));
            } catch (IOException e) {
                return Optional.empty();
            }
        }).orElse(null);
    }
}
