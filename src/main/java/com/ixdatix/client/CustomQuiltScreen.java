/*
 * Holds the editing state for one maid's quilt: the picture list, the chosen index, the preset
 * slot and a QuiltParams value that every control replaces with a new one from a with-method. The
 * constructor rescans the library and selects the file matching a "custom:" id. m_7856_ lays out
 * the panel and all controls from the current params, and most callbacks call m_232761_ after a
 * change so labels match the new values. m_88315_ sizes the preview box and records where the
 * picture is drawn (drawX, drawY, drawW, drawH), which the mouse handlers use to turn pointer
 * positions into crop coordinates. Finishing turns the state into packets for the server.
 */
package com.ixdatix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ixdatix.client.quilt.CustomQuiltLibrary;
import com.ixdatix.client.quilt.QuiltParams;
import com.ixdatix.client.quilt.QuiltStyle;
import com.ixdatix.client.quilt.QuiltTextures;
import com.ixdatix.network.QuiltCatalogAddPacket;
import com.ixdatix.network.SaveQuiltStylePacket;
import com.ixdatix.network.IxdaTixNetwork;
import com.ixdatix.quilt.SavedQuilt;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * The quilt editor for one maid: pick a picture from the quilt folder, frame it
 * with pan (drag) and zoom (wheel), and set its material.
 *
 * New patterns are added from in game: click <b>打开文件夹</b>, drop images in, click
 * <b>刷新</b>, then <b>完成</b> publishes the chosen picture.
 */
public class CustomQuiltScreen extends Screen {

    /**
     * Panel size in GUI pixels; m_7856_ centres it against f_96543_ and f_96544_, and every
     * control position is an offset from the resulting left and top.
     */
    private static final int PANEL_W = 300;
    private static final int PANEL_H = 216;
    /** Material presets cycled by the preset button; each copies the style's hand settings. */
    private static final String[] PRESETS = {
            "cotton", "down", "silk", "synthetic", "summer_cool", "thick_gingham"
    };
    /**
     * Index-aligned with PRESETS, since presetIndex reads both arrays, so the two must keep the
     * same length.
     */
    private static final String[] PRESET_NAMES = {
            "棉被", "羽绒被", "蚕丝被", "化纤被", "夏凉被", "厚实格"
    };

    /**
     * Maid id that both save packets carry.
     */
    private final int entityId;
    /**
     * Never null: a null argument becomes "", and a "custom:" prefix marks a picture from the
     * library.
     */
    private final String currentId;
    /**
     * Read in the constructor and again on refresh; index always points into it while it is
     * non-empty.
     */
    private List<String> files;

    private EditBox nameBox;
    /**
     * Holds the typed name while nameBox is rebuilt, since each layout creates a new EditBox.
     */
    private String quiltName;

    private int index;
    /**
     * Starts at 0 without applying that preset; the first click moves to 1 and applies it.
     */
    private int presetIndex;
    private QuiltParams params;

    private int left, top;
    private int boxX, boxY, boxW, boxH;
    /**
     * On-screen size of the whole source picture, set while framing is drawn; both start at 1 so
     * dragTo never divides by zero before the first frame.
     */
    private float drawW = 1F, drawH = 1F;
    /** Screen position of the source picture's top-left corner, set with drawW and drawH. */
    private float drawX, drawY;
    private boolean dragging;
    /**
     * True shows the source picture with the crop outline and accepts drag and wheel; false shows
     * the finished texture instead.
     */
    private boolean framing = true;

    public CustomQuiltScreen(int entityId, String currentId, QuiltParams params) {
        super(Component.m_237113_("被子编辑"));
        this.entityId = entityId;
        this.currentId = currentId == null ? "" : currentId;
        this.params = params == null ? QuiltParams.DEFAULT : params;
        // Uses the raw argument, so a quilt that is not from the library opens with dye tint off.
        if (!CustomQuiltLibrary.isCustom(currentId)) {
            this.params = this.params.withTint(false);
        }

        CustomQuiltLibrary.rescan();
        this.files = CustomQuiltLibrary.names();

        // Strips the prefix; if the name is missing, indexOf gives -1 and max turns it into 0,
        // while "custom:a.png" with files [b.png, a.png] gives 1.
        String wanted = CustomQuiltLibrary.isCustom(currentId)
                ? currentId.substring(CustomQuiltLibrary.ID_PREFIX.length()) : null;
        this.index = Math.max(0, files.indexOf(wanted));
    }

    @Override
    protected void m_7856_() {
        left = (this.f_96543_ - PANEL_W) / 2;
        top = (this.f_96544_ - PANEL_H) / 2;

        // Controls sit in a column 122 px right of the panel edge; two 78 px buttons plus a 4 px
        // gap give the 160 px full width.
        int ctrl = left + 122;
        int y = top + 22;
        int w = 78;
        int full = w * 2 + 4;

        m_142416_(Button.m_253074_(Component.m_237113_(params.tiled ? "平铺" : "整张"), b -> {
            params = params.withTiled(!params.tiled);
            b.m_93666_(Component.m_237113_(params.tiled ? "平铺" : "整张"));
            m_232761_();
        }).m_252987_(ctrl, y, w, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(params.wideAcross ? "加宽" : "标准"), b -> {
            params = params.withWide(!params.wideAcross);
            b.m_93666_(Component.m_237113_(params.wideAcross ? "加宽" : "标准"));
            m_232761_();
        }).m_252987_(ctrl + w + 4, y, w, 18).m_253136_());

        y += 22;
        m_142416_(Button.m_253074_(
                Component.m_237113_(params.dyeTinted ? "跟随床色染色" : "保持原色"), b -> {
            params = params.withTint(!params.dyeTinted);
            b.m_93666_(Component.m_237113_(params.dyeTinted ? "跟随床色染色" : "保持原色"));
        }).m_252987_(ctrl, y, full, 18).m_253136_());

        // Repeat count: the slider's 0..1 maps onto 1..4.
        y += 22;
        // Repeat 2.5 opens the slider at (2.5-1)/3 = 0.5, labelled "格数 2.5"; moving it sets U and
        // V to the same value.
        m_142416_(new PctSlider(ctrl, y, full, 18, (params.repeatU - 1F) / 3F,
                v -> "格数 " + String.format(Locale.ROOT, "%.1f", 1F + v * 3F)) {
            protected void apply(float v) {
                float s = 1F + v * 3F;
                params = params.withRepeat(s, s);
            }
        });

        y += 22;
        m_142416_(Button.m_253074_(
                Component.m_237113_("材质预设 " + PRESET_NAMES[presetIndex]), b -> {
            // Wraps from the sixth preset back to the first; an unknown style leaves params as
            // they were, but the label still advances.
            presetIndex = (presetIndex + 1) % PRESETS.length;
            QuiltStyle ps = QuiltStyle.of(PRESETS[presetIndex]);
            if (ps != null) {
                // Copies only the hand settings from the preset; tiling, tint, repeat and crop are
                // kept.
                params = params.withHand(ps.shell, ps.underShade, ps.rimShade, ps.loft, ps.body);
            }
            b.m_93666_(Component.m_237113_("材质预设 " + PRESET_NAMES[presetIndex]));
            m_232761_();
        }).m_252987_(ctrl, y, full, 18).m_253136_());

        y += 22;
        m_142416_(new PctSlider(ctrl, y, full, 18, params.loft,
                v -> "蓬松 " + Math.round(v * 100) + "%") {
            protected void apply(float v) { params = params.withLoft(v); }
        });

        y += 22;
        m_142416_(new PctSlider(ctrl, y, full, 18, params.body,
                v -> "挺括 " + Math.round(v * 100) + "%") {
            protected void apply(float v) { params = params.withBody(v); }
        });

        // Shell thickness: the slider's 0..1 maps onto 0..0.12.
        y += 22;
        // Shell 0.06 opens at 0.5 and reads "厚度 50%"; the slider writes back v*0.12, so its top
        // end is 0.12.
        m_142416_(new PctSlider(ctrl, y, full, 18,
                params.shell / 0.12F,
                v -> "厚度 " + Math.round(v * 100) + "%") {
            protected void apply(float v) { params = params.withShell(v * 0.12F); }
        });

        int bottom = top + PANEL_H - 24;
        m_142416_(Button.m_253074_(Component.m_237113_("打开文件夹"), b -> openFolder())
                .m_252987_(left + 10, bottom, 68, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("重置裁剪"), b -> {
            // Recentres the crop with width 0, the same reset shift uses when a new picture is
            // picked.
            params = params.withCrop(0.5F, 0.5F, 0F);
            m_232761_();
        }).m_252987_(left + 12, top + PANEL_H - 46, 46, 18).m_253136_());
        m_142416_(Button.m_253074_(
                Component.m_237113_(framing ? "确定取景" : "重新取景"), b -> {
            framing = !framing;
            b.m_93666_(Component.m_237113_(framing ? "确定取景" : "重新取景"));
            m_232761_();
        }).m_252987_(left + 62, top + PANEL_H - 46, 54, 18).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> shift(-1))
                .m_252987_(ctrl, bottom, 20, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> shift(1))
                .m_252987_(ctrl + 24, bottom, 20, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("完成"), b -> apply())
                .m_252987_(ctrl + 48, bottom, 54, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("刷新"), b -> {
            CustomQuiltLibrary.rescan();
            files = CustomQuiltLibrary.names();
            index = Math.min(index, Math.max(0, files.size() - 1));
            m_232761_();
        }).m_252987_(ctrl + 106, bottom, 54, 18).m_253136_());

        // Keep the typed name across re-inits.
        if (nameBox != null) quiltName = nameBox.m_94155_();
        // Only the first layout falls back to the suggested name; later layouts keep what was
        // typed.
        if (quiltName == null) quiltName = suggestedName();
        nameBox = new EditBox(this.f_96547_, left + 10, top + 152, 104, 16,
                Component.m_237113_("被子名称"));
        // Caps the name at 32 characters.
        nameBox.m_94199_(32);
        nameBox.m_257771_(Component.m_237113_("被子名称"));
        nameBox.m_94144_(quiltName);
        m_142416_(nameBox);
    }

    /** The name to open the editor with: whatever the maid is wearing, then the file. */
    private String suggestedName() {
        // A worn library quilt with a catalog name wins over the file name.
        if (CustomQuiltLibrary.isCustom(currentId)) {
            String held = ClientQuiltCatalog.nameOf(currentId.substring(CustomQuiltLibrary.ID_PREFIX.length()));
            if (!held.isEmpty()) return held;
        }
        if (files.isEmpty()) return "自定义被子";
        String f = files.get(index);
        // For "sunset.png" this gives "sunset" before cleaning; dot > 0 leaves a name such as
        // ".png" whole instead of emptying it.
        int dot = f.lastIndexOf('.');
        return SavedQuilt.clean(dot > 0 ? f.substring(0, dot) : f);
    }

    private Path currentFile() {
        // Null when the folder holds no pictures.
        return files.isEmpty() ? null : CustomQuiltLibrary.path(files.get(index));
    }

    private void shift(int step) {
        if (files.isEmpty()) return;
        index = Mth.m_14100_(index + step, files.size());
        // A new picture gets a fresh, centred frame rather than inheriting the last crop.
        params = params.withCrop(0.5F, 0.5F, 0F);
        m_232761_();
    }

    private void apply() {
        // With no pictures there is nothing to publish, so the screen just closes.
        if (files.isEmpty()) {
            m_7379_();
            return;
        }

        Path file = currentFile();
        String name = SavedQuilt.clean(nameBox == null ? "" : nameBox.m_94155_());
        // An empty hash means publishing did not succeed, either from the call itself or because
        // there was no file.
        String hash = file == null ? "" : QuiltImageCache.publish(file);
        if (hash.isEmpty()) {
            // Publishing failed: record the framing for the local file instead.
            String id = CustomQuiltLibrary.ID_PREFIX + files.get(index);
            // This path sends no catalog entry, so the typed name is not recorded.
            IxdaTixNetwork.CHANNEL.sendToServer(new SaveQuiltStylePacket(entityId, id, params));
            m_7379_();
            return;
        }

        // Add the published picture to the catalog under its name, then put it on the maid.
        IxdaTixNetwork.CHANNEL.sendToServer(
                new QuiltCatalogAddPacket(hash, name, params.save()));
        IxdaTixNetwork.CHANNEL.sendToServer(
                new SaveQuiltStylePacket(entityId, CustomQuiltLibrary.ID_PREFIX + hash, params));
        m_7379_();
    }

    private void openFolder() {
        Path dir = CustomQuiltLibrary.folder();
        try {
            // Creating the folder first lets an absent folder still be opened; if creation throws,
            // nothing is opened.
            Files.createDirectories(dir);
        } catch (IOException ignored) {
            return;
        }
        Util.m_137581_().m_137644_(dir.toFile());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        g.m_280509_(left, top, left + PANEL_W, top + PANEL_H, 0xF0141A2B);
        g.m_280637_(left, top, PANEL_W, PANEL_H, 0x88F2E27A);

        g.m_280056_(this.f_96547_, "自定义被子", left + 10, top + 7, 0xFFF2E27A, false);
        String label = files.isEmpty() ? "（文件夹里还没有图片）" : files.get(index);
        g.m_280056_(this.f_96547_, label, left + 10, top + 19, 0xFFF2EEE4, false);

        // The preview box takes the shape of the quilt's frame.
        float fa = QuiltParams.frameAspect(params);
        if (fa >= 1F) {
            boxW = 104;
            boxH = Math.max(40, Math.min(116, Math.round(boxW / fa)));
        } else {
            boxH = 116;
            boxW = Math.max(40, Math.min(104, Math.round(boxH * fa)));
        }
        boxX = left + 12;
        boxY = top + 34;
        g.m_280509_(boxX - 1, boxY - 1, boxX + boxW + 1, boxY + boxH + 1, 0xFF0B0F18);

        Path file = currentFile();

        // The finished texture is scaled from its own dimensions to fill the box, so it may be
        // stretched.
        if (!framing && !files.isEmpty()) {
            // Preview of the finished quilt texture.
            QuiltStyle ps = CustomQuiltLibrary.style(files.get(index), params);
            if (ps != null) {
                int[] pd = QuiltTextures.dimensions(ps, "");
                PoseStack pm = g.m_280168_();
                pm.m_85836_();
                pm.m_252880_(boxX, boxY, 0F);
                pm.m_85841_((float) boxW / pd[0], (float) boxH / pd[1], 1F);
                g.m_280163_(QuiltTextures.preview(ps), 0, 0, 0F, 0F,
                        pd[0], pd[1], pd[0], pd[1]);
                pm.m_85849_();
            }
        }

        // Framing: draw the source picture so that the crop centre sits in the middle of the box.
        if (framing && file != null) {
            ResourceLocation tex = QuiltTextures.sourceTexture(file);
            if (tex != null) {
                int[] src = QuiltTextures.pictureSize(file);
                float autoW = params.effectiveCropW(src[0], src[1]);
                float autoH = params.effectiveCropH(src[0], src[1]);
                // With autoW 0.5 and a 104 px box, the whole picture is drawn 208 px wide; cropX
                // 0.5 then gives dx = boxX + 52 - 104, putting the crop centre in the middle of
                // the box.
                drawW = boxW / autoW;
                drawH = boxH / autoH;
                float dx = boxX + boxW * 0.5F - params.cropX * drawW;
                float dy = boxY + boxH * 0.5F - params.cropY * drawH;
                drawX = dx;
                drawY = dy;
                PoseStack m = g.m_280168_();
                m.m_85836_();
                m.m_252880_(dx, dy, 0F);
                // Scales the picture's source pixels down to drawW by drawH, so pictures of any
                // size take the same on-screen size for a given crop.
                m.m_85841_(drawW / src[0], drawH / src[1], 1F);
                g.m_280163_(tex, 0, 0, 0F, 0F, src[0], src[1], src[0], src[1]);
                m.m_85849_();
            }
        }

        // The tint and outline are drawn over the picture to mark the frame area.
        if (framing) {
            g.m_280509_(boxX, boxY, boxX + boxW, boxY + boxH, 0x22141A2B);
            g.m_280637_(boxX, boxY, boxW, boxH, 0xEEF2E27A);
        }

        // Reads "1/1" even with an empty folder because of the max.
        g.m_280056_(this.f_96547_, (index + 1) + "/" + Math.max(1, files.size()),
                left + PANEL_W - 34, top + 7, 0xFFB9C0CC, false);
        // Widgets are drawn last so they sit above the panel and preview.
        super.m_88315_(g, mx, my, pt);
    }

    /** Centre the frame where the mouse is, and nowhere off the picture. */
    private void dragTo(double mx, double my) {
        // The pointer is turned into a fraction of the picture as last drawn, via drawX, drawY,
        // drawW and drawH, then clamped so the frame stays inside: with autoW 0.4, cx stays in
        // 0.2..0.8.
        Path file = currentFile();
        if (file == null) return;
        float autoW, autoH;
        int[] src = QuiltTextures.pictureSize(file);
        autoW = params.effectiveCropW(src[0], src[1]);
        autoH = params.effectiveCropH(src[0], src[1]);
        float cx = Mth.m_14036_((float) ((mx - drawX) / drawW), autoW * 0.5F, 1F - autoW * 0.5F);
        float cy = Mth.m_14036_((float) ((my - drawY) / drawH), autoH * 0.5F, 1F - autoH * 0.5F);
        // The frame keeps its width; only its centre moves.
        params = params.withCrop(cx, cy, params.cropW);
    }

    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        // Only a left click inside the box starts a drag; anything else goes to the widgets.
        if (framing && btn == 0 && mx >= boxX && mx < boxX + boxW && my >= boxY && my < boxY + boxH) {
            dragging = true;
            dragTo(mx, my);
            return true;
        }
        return super.m_6375_(mx, my, btn);
    }

    @Override
    public boolean m_6348_(double mx, double my, int btn) {
        // Every release ends a drag, whatever the button or position.
        dragging = false;
        return super.m_6348_(mx, my, btn);
    }

    @Override
    public boolean m_7979_(double mx, double my, int btn, double dx, double dy) {
        // While dragging, moves follow the pointer even outside the box.
        if (dragging) {
            dragTo(mx, my);
            return true;
        }
        return super.m_7979_(mx, my, btn, dx, dy);
    }

    @Override
    public boolean m_6050_(double mx, double my, double dir) {
        // Zoom = resize the frame about its centre.
        if (framing && mx >= boxX && mx < boxX + boxW && my >= boxY && my < boxY + boxH) {
            Path file = currentFile();
            if (file != null) {
                int[] src = QuiltTextures.pictureSize(file);
                float auto = params.effectiveCropW(src[0], src[1]);
                // One notch with dir 1 shrinks an effective width of 0.5 to 0.45 and dir -1 grows
                // it to about 0.556; the result is held between 0.1 and 1.
                float cw = Mth.m_14036_(auto * (float) Math.pow(0.9, dir), 0.1F, 1F);
                // The centre is kept as it was, so only the drag handler clamps it to the picture.
                params = params.withCrop(params.cropX, params.cropY, cw);
                return true;
            }
        }
        return super.m_6050_(mx, my, dir);
    }

    /**
     * A 0..1 slider whose label is produced by a formatter and whose value is handed
     * to {@link #apply(float)} on every change.
     */
    private abstract static class PctSlider extends AbstractSliderButton {
        private final Function<Float, String> fmt;

        PctSlider(int x, int y, int w, int h, float value,
                  Function<Float, String> fmt) {
            // Clamps the starting value to 0..1 and fills the label at once, so it is correct
            // before the first move.
            super(x, y, w, h, Component.m_237119_(),
                    Mth.m_14036_(value, 0F, 1F));
            this.fmt = fmt;
            this.m_5695_();
        }

        /** Applies the slider value (0..1) to the quilt parameters. */
        protected abstract void apply(float value);

        @Override
        protected void m_5695_() {
            this.m_93666_(Component.m_237113_(fmt.apply((float) this.f_93577_)));
        }

        @Override
        protected void m_5697_() {
            // Every change is forwarded, so params follow the slider continuously, not only on
            // release.
            apply((float) this.f_93577_);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
