/*
 * Shows a two-column, scrollable checklist of maid tasks and keeps the ticked ones as bare ids
 * from SkipTaskSelection. The constructor builds the rows once from the task list and the stored
 * ids. render must run before clicks are handled, because it records the box geometry that
 * mouseClicked, scrollToMouse and the layout helpers read. Each toggle hands the whole normalised
 * selection to onChange, while the Done button only runs onClose, leaving the open flag to the
 * owner through setOpen.
 */
package com.ixdatix.client;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.ixdatix.winter.SkipTaskSelection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * Popup list of maid tasks to skip.
 * <p>
 * Two columns, each row toggling one task; every change is reported through the change callback.
 */
final class WinterSkipPicker {
    /**
     * Pixel layout: title strip, row list and footer stack vertically in the box, with PAD on each
     * side and a SCROLL_W strip at the right for the scrollbar.
     */
    private static final int ROW_H = 17;
    private static final int TITLE_H = 14;
    private static final int FOOTER_H = 22;
    private static final int PAD = 5;
    private static final int COL_GAP = 4;
    private static final int SCROLL_W = 4;
    private static final int CLOSE_W = 48;
    private static final int CLOSE_H = 14;

    private static final int TEXT = 0xF2EEE4;
    private static final int TEXT_DIM = 0xC9C4B8;
    private static final int HOVER = 0x3AFFFFFF;
    private static final int BOX_LINE = 0xCCF2EEE4;
    private static final int BOX_ON = 0xFF9BE37A;

    /**
     * bare is the key shared with selected; name is what is shown and sorted on.
     */
    private record Row(String bare, Component name, ItemStack icon) {}

    private final List<Row> rows = new ArrayList<>();
    /**
     * Bare ids in the order they were ticked.
     */
    private final Set<String> selected = new LinkedHashSet<>();
    private final Consumer<List<String>> onChange;
    private final Runnable onClose;

    private boolean open;
    /**
     * Index of the first visible two-task row, not of a task.
     */
    private int scroll;
    /**
     * Set by a click in the scrollbar strip and cleared on release or by any setOpen call, so a
     * drag never carries into a reopened picker.
     */
    private boolean draggingThumb;

    // Geometry captured on each render, used to map the next click.
    private int boxX;
    private int boxY;
    private int boxW;
    private int boxH;

    WinterSkipPicker(List<IMaidTask> tasks, Collection<? extends String> configured, Runnable onClose, Consumer<List<String>> onChange) {
        this.onChange = onChange;
        this.onClose = onClose;
        rebuild(tasks, configured);
    }

    boolean isOpen() {
        return open;
    }

    void setOpen(boolean open) {
        this.open = open;
        this.draggingThumb = false;
        // Closing returns the list to the top; opening keeps the current scroll.
        if (!open) this.scroll = 0;
    }

    private void rebuild(List<IMaidTask> tasks, Collection<? extends String> configured) {
        selected.clear();
        // Reduce stored ids to their bare form
        for (String id : SkipTaskSelection.normalize(configured)) {
            // Ids are normalised and then reduced, so the tick set holds one entry per bare name.
            selected.add(SkipTaskSelection.bare(id));
        }

        Map<String, Row> byName = new LinkedHashMap<>();
        // The idle task is never listed, so it cannot be ticked.
        String idle = TaskManager.getIdleTask().getUid().toString();
        for (IMaidTask task : tasks) {
            String id = task.getUid().toString();
            if (id.equals(idle)) continue;
            // putIfAbsent keeps the first task met for each bare id; later tasks with the same
            // bare id get no row.
            byName.putIfAbsent(SkipTaskSelection.bare(id), new Row(SkipTaskSelection.bare(id), task.getName(), task.getIcon()));
        }
        // Configured entries without a matching task still get a row so they can be unticked.
        for (String name : selected) byName.putIfAbsent(name, new Row(name, Component.m_237113_(name), ItemStack.f_41583_));

        rows.clear();
        rows.addAll(byName.values());
        // Alphabetical by display name
        rows.sort(Comparator.comparing(row -> row.name().getString()));
    }

    private int colWidth() {
        // Two equal columns after padding, the column gap and the scrollbar strip: boxW 200 gives
        // (200 - 10 - 4 - 4) / 2 = 91.
        return (boxW - PAD * 2 - COL_GAP - SCROLL_W) / 2;
    }

    private int visibleRows() {
        // At least 1 even when the box is too short: boxH 150 gives (150 - 14 - 22) / 17 = 6 rows.
        return Math.max(1, (boxH - TITLE_H - FOOTER_H) / ROW_H);
    }

    private int totalRows() {
        // Rounds up because each row holds two tasks: 7 tasks need 4 rows.
        return (rows.size() + 1) / 2;
    }

    private int maxScroll() {
        return Math.max(0, totalRows() - visibleRows());
    }

    private int rowsTop() {
        return boxY + TITLE_H;
    }

    private int rowsHeight() {
        return boxH - TITLE_H - FOOTER_H;
    }

    private int closeX() {
        return boxX + boxW - PAD - CLOSE_W;
    }

    private int closeY() {
        // Centres the button in the footer: (22 - 14) / 2 = 4 pixels below the footer's top.
        return boxY + boxH - FOOTER_H + (FOOTER_H - CLOSE_H) / 2;
    }

    void render(GuiGraphics graphics, Font font, int x, int y, int w, int h, int mouseX, int mouseY) {
        this.boxX = x;
        this.boxY = y;
        this.boxW = w;
        this.boxH = h;
        // Redone every frame because a resize or a rebuilt list changes maxScroll().
        this.scroll = Mth.m_14045_(scroll, 0, maxScroll());

        graphics.m_280509_(x, y, x + w, y + h, 0xF0141A2B);
        graphics.m_280637_(x, y, w, h, 0x99FFFFFF);

        Component title = Component.m_237115_("gui.sleep_well.skip_tasks");
        graphics.m_280614_(font, title, x + PAD, y + 3, TEXT, false);

        // Ticked count against listed rows, right-aligned by measuring its width first.
        Component count = Component.m_237110_("gui.sleep_well.skip_count", selected.size(), rows.size());
        int countW = font.m_92852_(count);
        graphics.m_280614_(font, count, x + w - PAD - countW, y + 3, TEXT_DIM, false);

        graphics.m_280509_(x + PAD, y + TITLE_H - 2, x + w - PAD, y + TITLE_H - 1, 0x55FFFFFF);

        // Leaves room for the icon on the left and the checkbox on the right; colWidth 91 gives
        // 59.
        int labelW = colWidth() - 32;
        int visible = visibleRows();
        for (int r = 0; r < visible; r++) {
            int rowIndex = scroll + r;
            for (int col = 0; col < 2; col++) {
                // Tasks fill left to right, then down, and the break stops at the empty right cell
                // of an odd last row.
                int idx = rowIndex * 2 + col;
                if (idx >= rows.size()) break;
                Row row = rows.get(idx);
                int rx = x + PAD + col * (colWidth() + COL_GAP);
                int ry = rowsTop() + r * ROW_H;

                boolean hover = mouseX >= rx && mouseX < rx + colWidth() && mouseY >= ry && mouseY < ry + ROW_H;
                if (hover) graphics.m_280509_(rx, ry, rx + colWidth(), ry + ROW_H - 1, HOVER);

                boolean on = selected.contains(row.bare());

                // Checkbox: a one-pixel ring with an inset fill when ticked.
                int boxLeft = rx + colWidth() - 8 - 2;
                // The box sits 2 pixels in from the column's right edge and (17 - 8) / 2 = 4
                // pixels below the row's top.
                int boxTop = ry + (ROW_H - 8) / 2;
                graphics.m_280509_(boxLeft, boxTop, boxLeft + 8, boxTop + 8, 0x66000000);
                graphics.m_280637_(boxLeft, boxTop, 8, 8, BOX_LINE);
                if (on) graphics.m_280509_(boxLeft + 2, boxTop + 2, boxLeft + 6, boxTop + 6, BOX_ON);

                if (!row.icon().m_41619_()) graphics.m_280480_(row.icon(), rx + 2, ry + (ROW_H - 16) / 2);

                // Shorten long names with an ellipsis.
                String full = row.name().getString();
                String shown = font.m_92834_(full, Math.max(8, labelW));
                // If the first pass shortened the name and labelW exceeds 12, it is cut again 6
                // pixels narrower so the appended ellipsis still fits within labelW.
                if (shown.length() < full.length() && labelW > 12) {
                    shown = font.m_92834_(full, labelW - 6) + "\u2026";
                }
                graphics.m_280056_(font, shown, rx + 20, ry + 4, on ? TEXT : TEXT_DIM, false);
            }
        }

        // The scrollbar appears only when there are more tasks than two per visible row.
        if (rows.size() > visible * 2) {
            int trackX = x + w - PAD - SCROLL_W + 1;
            int trackTop = rowsTop();
            int trackH = rowsHeight();
            graphics.m_280509_(trackX, trackTop, trackX + 2, trackTop + trackH, 0x66141A2B);
            // Thumb length follows the visible share, at least 10 pixels: trackH 114 with 6 of 10
            // rows visible gives 68, and its top then moves over the remaining 46 pixels as scroll
            // goes from 0 to maxScroll.
            int thumbH = Math.max(10, trackH * visible / Math.max(1, totalRows()));
            int thumbY = trackTop + (trackH - thumbH) * scroll / Math.max(1, maxScroll());
            graphics.m_280509_(trackX, thumbY, trackX + 2, thumbY + thumbH, 0xD8F2EEE4);
        }

        boolean closeHover = mouseX >= closeX() && mouseX < closeX() + CLOSE_W && mouseY >= closeY() && mouseY < closeY() + CLOSE_H;
        // Blending is on only around the translucent Done button and switched off afterwards.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.m_280509_(closeX(), closeY(), closeX() + CLOSE_W, closeY() + CLOSE_H, closeHover ? 0x8C4A6B9E : 0x6633405E);
        graphics.m_280637_(closeX(), closeY(), CLOSE_W, CLOSE_H, closeHover ? 0xD8FFFFFF : 0x77FFFFFF);
        graphics.m_280653_(font, Component.m_237115_("gui.sleep_well.done"), closeX() + CLOSE_W / 2, closeY() + 3, TEXT);
        RenderSystem.disableBlend();
    }

    void mouseClicked(double mouseX, double mouseY, int button) {
        // Only the primary button counts, and only while open.
        if (!open || button != 0) return;

        // Hit tests use the geometry from the last render; before any render every box field is 0.
        if (mouseX >= closeX() && mouseX < closeX() + CLOSE_W && mouseY >= closeY() && mouseY < closeY() + CLOSE_H) {
            onClose.run();
            return;
        }
        // A click at or right of the strip's left edge within the row band grabs the thumb and
        // jumps there even when no scrollbar is drawn; then maxScroll() is 0 and scroll stays 0.
        if (mouseX >= boxX + boxW - PAD - SCROLL_W && mouseY >= rowsTop() && mouseY < rowsTop() + rowsHeight()) {
            draggingThumb = true;
            scrollToMouse(mouseY);
            return;
        }
        if (mouseY < rowsTop() || mouseY >= rowsTop() + rowsHeight() || mouseX < boxX + PAD || mouseX >= boxX + boxW - PAD - SCROLL_W) return;

        int r = (int) ((mouseY - rowsTop()) / ROW_H);
        // The pixels below the last whole row hold no drawn row.
        if (r >= visibleRows()) return;
        // Dividing by column width plus gap picks the column, and withinColumn rejects the gap:
        // with width 91, an offset of 93 gives column 0 yet lies outside it.
        int col = (int) ((mouseX - boxX - PAD) / (colWidth() + COL_GAP));
        if (col < 0 || col >= 2 || !withinColumn(mouseX, col)) return;

        int idx = (scroll + r) * 2 + col;
        // The bounds check skips the empty right cell of an odd last row.
        if (idx >= 0 && idx < rows.size()) toggle(rows.get(idx).bare());
    }

    /** True within the column's own width, so clicking the gap between columns does nothing. */
    private boolean withinColumn(double mouseX, int col) {
        int rx = boxX + PAD + col * (colWidth() + COL_GAP);
        return mouseX >= rx && mouseX < rx + colWidth();
    }

    void mouseDragged(double mouseY) {
        if (open && draggingThumb) scrollToMouse(mouseY);
    }

    void mouseReleased() {
        draggingThumb = false;
    }

    boolean mouseScrolled(double delta) {
        if (!open) return false;
        // One row per wheel event whatever the delta's size, with positive delta moving up;
        // returning true while open consumes the event.
        scroll = Mth.m_14045_(scroll - (int) Math.signum(delta), 0, maxScroll());
        return true;
    }

    private void scrollToMouse(double mouseY) {
        int trackH = rowsHeight();
        int thumbH = Math.max(10, trackH * visibleRows() / Math.max(1, totalRows()));
        double usable = Math.max(1, trackH - thumbH);
        // Puts the thumb's centre under the pointer: with thumbH 68 and usable 46, a pointer 57
        // below rowsTop gives (57 - 34) / 46 = 0.5, and with maxScroll 4 that rounds to scroll 2.
        double ratio = Mth.m_14008_((mouseY - rowsTop() - thumbH / 2.0) / usable, 0.0, 1.0);
        scroll = (int) Math.round(ratio * maxScroll());
    }

    private void toggle(String bare) {
        // remove returning false means the id was absent, so it is added; ticking and unticking
        // share this one call.
        if (!selected.remove(bare)) selected.add(bare);
        // The full normalised selection, not just the change, is reported after every toggle.
        onChange.accept(SkipTaskSelection.normalize(selected));
    }
}
