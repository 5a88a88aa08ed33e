/*
 * Runs the maid settings screen, where four toggles, a winter-skip task picker and a paged quilt
 * wall share one panel, and every change goes to the server keyed by the maid's entity id. m_7856_
 * builds the toggles and two icon buttons. The cog opens a WinterSkipPicker overlay and the quilt
 * icon switches the panel into the quilt wall; each mode hides the toggles while it is open. Input
 * handlers send clicks, scrolls, drags and ESC to whichever overlay is open before falling back to
 * the parent screen. Quilt and border picks are also kept in chosenQuilt and chosenBorder, so the
 * wall shows them ahead of the server's copy.
 */
package com.ixdatix.client;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.ixdatix.client.quilt.CustomQuiltLibrary;
import com.ixdatix.client.quilt.QuiltBorder;
import com.ixdatix.client.quilt.QuiltStyle;
import com.ixdatix.client.quilt.QuiltTextures;
import com.ixdatix.config.IxdaTixConfig;
import com.ixdatix.gui.IxdaTixContainer;
import com.ixdatix.network.SaveQuiltBorderPacket;
import com.ixdatix.network.SaveQuiltStylePacket;
import com.ixdatix.network.SaveSettingPacket;
import com.ixdatix.network.SaveSkipTasksPacket;
import com.ixdatix.network.IxdaTixNetwork;
import com.ixdatix.quilt.SavedQuilt;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;

/**
 * Settings page for a maid's sleep behaviour: four toggles on a parchment
 * panel, a task picker behind the cog and a quilt wall behind the quilt icon.
 * Toggle state is kept client-side in {@link #state}; every change is sent to
 * the server together with the maid's entity id.
 */
public class IxdaTixSettingsScreen extends AbstractMaidContainerGui<IxdaTixContainer> {
    /**
     * Panel rectangle, offset from the container's left and top (f_97735_, f_97736_). m_7286_
     * draws the background texture at exactly PANEL_W by PANEL_H.
     */
    private static final int PANEL_X = 80, PANEL_Y = 28, PANEL_W = 176, PANEL_H = 136;
    /**
     * Rows are ROW_H tall and ROW_STEP apart, which leaves a 4-pixel gap. Row n sits at
     * FIRST_ROW_Y + n * ROW_STEP, so the cog row (n = 2) is at 96 and the quilt-icon row (n = 3)
     * is at 120.
     */
    private static final int ROW_X = 96, ROW_W = 144, ROW_H = 20, FIRST_ROW_Y = 48, ROW_STEP = 24;
    /**
     * Both icon buttons sit GEAR_W + ICON_INSET in from the row's right edge: 96 + 144 - 20 - 4 =
     * 216 from the panel origin.
     */
    private static final int TITLE_Y = 32, GEAR_W = 20, GEAR_GAP = 2, ICON_INSET = 4;
    private static final int TITLE_COLOR = 0x4A3324;
    private static final ResourceLocation BACKGROUND =
            new ResourceLocation("touhou_maid_sleep_well", "textures/gui/sleep_well_bg.png");

    /** State per toggle index: {fallback, flee, winterSkip, lieIn}. */
    private final boolean[] state = new boolean[4];
    /** Serene Seasons absent: the winter-skip toggle is disabled and a notice is shown. */
    private boolean sereneMissing;
    /** The four setting toggles, hidden while the picker or the quilt wall is open. */
    private final List<Button> toggles = new ArrayList<>();
    /** Cog that opens the winter-skip task picker. */
    private Button gear;
    /** Icon that opens the quilt wall. */
    private Button quiltIcon;
    /** In-window overlay for the allowed-task list; non-null after {@code m_7856_}. */
    private WinterSkipPicker picker;

    /**
     * Wall cells are 60 by 26 with a 4-pixel gap, two per row, so the second column starts 64
     * pixels right of the first. THUMB is the preview square inside each cell.
     */
    private static final int WALL_COLS = 2, WALL_CELL_W = 60, WALL_CELL_H = 26, WALL_GAP = 4, THUMB = 16;
    private static final int BORDER_CELL_W = 44, BORDER_CELL_H = 22, BORDER_GAP = 2;
    /**
     * WALL_PER_PAGE drives all paging math. WALL_SPLIT is extra space between the wall and the
     * border column.
     */
    private static final int WALL_SPLIT = 8, WALL_ROWS = 4, WALL_PER_PAGE = 8;
    /**
     * Pager offsets are relative to wallLeft(). The arrows and page count are drawn on the header
     * row, 12 pixels above wallTop().
     */
    private static final int PAGE_ARROW_Y = -12, PAGE_PREV_X = 92, PAGE_COUNT_X = 102, PAGE_NEXT_X = 124;
    /**
     * ICON_SOURCE is the square size the quilt icon texture is sampled at; QuiltIconButton scales
     * it down to ICON_SIZE.
     */
    private static final int QUILT_ICON_W = 20, ICON_SIZE = 18, ICON_SOURCE = 512;

    public IxdaTixSettingsScreen(IxdaTixContainer container, Inventory inventory, Component title) {
        super(container, inventory, title);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The list is refilled on every m_7856_ run. Without the clear, old buttons would stay in
        // it and still be shown or hidden by the picker and the wall.
        toggles.clear();
        // Each toggle starts from the container's value. Its index must match the slot in state
        // and the byte sent in SaveSettingPacket.
        addToggle(0, f_97732_.sleepFallback(), "gui.sleep_well.sleep_fallback", FIRST_ROW_Y, ROW_W);
        addToggle(1, f_97732_.campfireFlee(), "gui.sleep_well.campfire_flee", FIRST_ROW_Y + ROW_STEP, ROW_W);
        Button winterSkip = addToggle(2, f_97732_.winterSkip(), "gui.sleep_well.winter_skip", FIRST_ROW_Y + ROW_STEP * 2, ROW_W);
        // Without Serene Seasons the winter-skip toggle stays in place but inactive, and
        // sereneMissing makes m_280003_ draw the notice line.
        if (!f_97732_.sereneSeasons()) {
            winterSkip.f_93623_ = false;
            sereneMissing = true;
        }
        addToggle(3, f_97732_.lieIn(), "gui.sleep_well.lie_in", FIRST_ROW_Y + ROW_STEP * 3, ROW_W);

        // The picker starts from the configured task list. It reports back through closePicker
        // when dismissed and saveSkipTasks when the list changes.
        List<IMaidTask> notHiddenTasks = TaskManager.getTaskIndex().stream().filter(task -> !task.isHidden()).toList();
        picker = new WinterSkipPicker(notHiddenTasks,
                IxdaTixConfig.WINTER_SKIP_TASKS.get(), this::closePicker, this::saveSkipTasks);
        // Cog at the right end of the winter-skip toggle.
        gear = m_142416_(new GearButton(f_97735_ + ROW_X + ROW_W - GEAR_W - ICON_INSET,
                f_97736_ + FIRST_ROW_Y + ROW_STEP * 2, GEAR_W, GEAR_W, b -> openPicker()));
        // The cog follows the same Serene Seasons check as the winter-skip toggle.
        gear.f_93623_ = f_97732_.sereneSeasons();

        // The quilt icon sits at the right end of the lie-in toggle, in the same slot as the cog.
        quiltIcon = m_142416_(new QuiltIconButton(f_97735_ + ROW_X + ROW_W - GEAR_W - ICON_INSET,
                f_97736_ + FIRST_ROW_Y + ROW_STEP * 3, GEAR_W, GEAR_W, b -> openQuiltWall()));
    }

    private static final ResourceLocation QUILT_ICON =
            new ResourceLocation("touhou_maid_sleep_well", "textures/gui/quilt_icon.png");

    /** Quilt wall open: the panel becomes a paged grid of quilt previews. */
    private boolean quiltOpen;
    /** Which page of 8 the wall is showing. Kept across opens. */
    private int quiltPage;

    /** Quilt picked on the wall, shown ahead of the server's copy. */
    private String chosenQuilt;
    /** Same, for the border column. */
    private String chosenBorder;

    /** Returns the maid's current border, with a pending re-pick winning over the server's. */
    private String currentBorder() {
        // A pending pick made on the wall is returned first, so the border column highlights it
        // before the server's copy updates.
        if (chosenBorder != null) {
            return chosenBorder;
        }
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        return ClientQuiltStyles.borderOf(level == null ? null : level.m_6815_(f_97732_.entityId()));
    }

    private void openQuiltWall() {
        quiltOpen = true;
        // Jump to the page that holds the current built-in style: with 8 per page, style index 11
        // lands on page 1. A custom or unknown id matches nothing, so quiltPage keeps its last
        // value.
        List<QuiltStyle> styles = QuiltStyle.all();
        String id = currentQuiltId();
        for (int i = 0; i < styles.size(); i++) {
            if (styles.get(i).id.equals(id)) {
                quiltPage = i / WALL_PER_PAGE;
                break;
            }
        }
        // Hide the toggles and cog so they neither draw nor take clicks under the wall. The quilt
        // icon stays visible.
        toggles.forEach(b -> b.f_93624_ = false);
        if (gear != null) {
            gear.f_93624_ = false;
        }
    }

    private void closeQuiltWall() {
        quiltOpen = false;
        toggles.forEach(b -> b.f_93624_ = true);
        if (gear != null) {
            // The cog's visibility goes back to following sereneSeasons(), as set in m_7856_.
            gear.f_93624_ = f_97732_.sereneSeasons();
        }
    }

    /** @return left edge of the quilt wall. */
    private int wallLeft() { return f_97735_ + PANEL_X; }
    /** @return top edge of the wall's first row. */
    private int wallTop() { return f_97736_ + TITLE_Y + 12; }

    /** @return how many pages the wall has, always at least one. */
    private int wallPages() {
        // Counts built-in styles, saved quilts and one editor tile, then rounds up. For example, 5
        // + 3 + 1 = 9 gives (9 + 7) / 8 = 2 pages.
        int total = QuiltStyle.all().size() + ClientQuiltCatalog.all().size() + 1;
        return Math.max(1, (total + WALL_PER_PAGE - 1) / WALL_PER_PAGE);
    }

    /**
     * Slot is the position within the current page. It is only meaningful for indices from
     * pageStart() up to pageEnd().
     */
    private int wallSlot(int index) { return index - quiltPage * WALL_PER_PAGE; }
    private int wallCellX(int index) {
        // Example: on page 1, index 11 is slot 3, so column 3 % 2 = 1 gives x = wallLeft() + 64,
        // and row 3 / 2 = 1 gives y = wallTop() + 30.
        int slot = wallSlot(index);
        return wallLeft() + (slot % WALL_COLS) * (WALL_CELL_W + WALL_GAP);
    }
    private int wallCellY(int index) {
        int slot = wallSlot(index);
        return wallTop() + (slot / WALL_COLS) * (WALL_CELL_H + WALL_GAP);
    }
    /** @return first/exclusive slot index this page will show out of {@code total} entries. */
    private int pageStart() { return quiltPage * WALL_PER_PAGE; }
    /**
     * Clamps the last page: with 9 entries, page 1 covers only index 8.
     */
    private int pageEnd(int total) { return Math.min(total, pageStart() + WALL_PER_PAGE); }

    private boolean overPageArrow(double sx, double sy, int arrowX) {
        // The hit box is 9 by 10 pixels and starts one pixel left of and above the arrow glyph
        // drawn at wallTop() - 12.
        int x = wallLeft() + arrowX - 1, y = wallTop() + PAGE_ARROW_Y - 1;
        return sx >= x && sx < x + 9 && sy >= y && sy < y + 10;
    }

    /**
     * Draws the quilt wall: a paged two-column grid of the built-in styles,
     * the saved custom quilts and a trailing custom-editor tile, with the
     * pager on the header row and the border column to the right.
     */
    private void renderQuiltWall(GuiGraphics g, int mouseX, int mouseY) {
        // Blending is needed for the translucent cell fills; it is switched off again before the
        // tooltip is drawn.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        List<QuiltStyle> styles = QuiltStyle.all();
        // A pending pick wins over the server's quiltStyle, the same rule currentBorder applies to
        // borders.
        String current = chosenQuilt != null ? chosenQuilt : f_97732_.quiltStyle();
        String currentBorder = currentBorder();
        List<SavedQuilt> saved = ClientQuiltCatalog.all();
        // Built-in styles first, then saved quilts, then the editor tile.
        int custom = styles.size() + saved.size();
        // Index layout: 0 to styles - 1 are built-in, then saved quilts offset by styles.size(),
        // and custom is the editor tile. With 5 styles and 3 saved, index 6 is saved.get(1) and
        // index 8 is the editor tile.
        for (int i = pageStart(); i < pageEnd(custom + 1); i++) {
            boolean isCustom = i == custom;
            boolean isSaved = !isCustom && i >= styles.size();
            SavedQuilt savedQuilt = isSaved ? saved.get(i - styles.size()) : null;
            QuiltStyle style = isCustom || isSaved ? null : styles.get(i);
            // Only built-in styles go through the lock check; saved quilts and the editor tile are
            // never locked here.
            boolean locked = !isCustom && !isSaved && quiltLocked(style);
            // A built-in cell is selected by id and a saved cell by "custom:" plus its hash. The
            // editor tile is selected when the current id is custom but no saved entry holds it,
            // such as a custom quilt no longer in the catalog.
            boolean selected = isCustom
                    ? current.startsWith(CustomQuiltLibrary.ID_PREFIX) && !wearsSaved(saved, current)
                    : isSaved
                    ? (CustomQuiltLibrary.ID_PREFIX + savedQuilt.hash()).equals(current)
                    : style.id.equals(current);
            int x = wallCellX(i), y = wallCellY(i);
            boolean hover = mouseX >= x && mouseX < x + WALL_CELL_W
                    && mouseY >= y && mouseY < y + WALL_CELL_H;
            // Locked cells get a grey fill and unlocked ones a blue-dark fill; hover brightens
            // both.
            g.m_280509_(x, y, x + WALL_CELL_W, y + WALL_CELL_H,
                    locked ? (hover ? 0xCC3A3F4A : 0xCC1E2229) : (hover ? 0x8C33405E : 0x66141A2B));
            // Highlight along the top edge.
            g.m_280509_(x, y, x + WALL_CELL_W, y + 1,
                    0x55FFFFFF);
            // A selected cell gets the gold outline, the same colour the border column uses for
            // its selection.
            g.m_280637_(x, y, WALL_CELL_W, WALL_CELL_H,
                    selected ? 0xFFF2E27A : (hover ? 0xD8FFFFFF : 0x77FFFFFF));
            if (isCustom) {
                g.m_280056_(f_96547_, (selected ? "\u2714" : "") + "\u81ea\u5b9a\u4e49\u2026",
                        x + 5, y + 9, locked ? 0x8C8C8C : 0xF2EEE4, false);
            } else if (isSaved) {
                // styleByHash gives null until the quilt's image is ready. In that case the
                // thumbnail is skipped and QuiltImageCache is asked for the hash, so a later frame
                // can draw it.
                QuiltStyle customStyle = CustomQuiltLibrary.styleByHash(savedQuilt.hash(), savedQuilt.params());
                if (customStyle != null) {
                    // The thumbnail is built with the current border, so each preview matches the
                    // border the maid has now.
                    int[] dims = QuiltTextures.dimensions(customStyle, currentBorder);
                    blitScaled(g, QuiltTextures.texture(customStyle, currentBorder),
                            x + 4, y + 5, THUMB, dims[0], dims[1]);
                } else {
                    QuiltImageCache.request(savedQuilt.hash());
                }
                // The saved quilt's name is trimmed with m_92834_ and a limit of 32 before the
                // optional selection mark is prepended.
                g.m_280056_(f_96547_, (selected ? "\u2714" : "")
                                + f_96547_.m_92834_(savedQuilt.name(), 32),
                        x + THUMB + 7, y + 9, locked ? 0x8C8C8C : 0xF2EEE4, false);
            } else if (locked) {
                // A locked cell shows placeholder text and a padlock instead of a preview or name.
                g.m_280056_(f_96547_, "\uff1f\uff1f", x + 6, y + 9, 0x9A9A9A, false);
                drawLock(g, x + WALL_CELL_W - 10, y + WALL_CELL_H - 11);
                // Only the hovered locked cell is remembered. Its tooltip is drawn after
                // everything else, so later cells cannot paint over it.
                if (hover) {
                    lockedHover = lockHint(style.id);
                    lockedHoverX = mouseX;
                    lockedHoverY = mouseY;
                }
            } else {
                int[] dims = QuiltTextures.dimensions(style, currentBorder);
                blitScaled(g, QuiltTextures.texture(style, currentBorder),
                        x + 4, y + 5, THUMB, dims[0], dims[1]);
                g.m_280056_(f_96547_, (selected ? "\u2714" : "") + wallName(style.displayName),
                        x + THUMB + 7, y + 9, 0xF2EEE4, false);
            }
        }
        g.m_280614_(f_96547_, Component.m_237115_("gui.sleep_well.quilt_title"),
                wallLeft(), wallTop() - 12, TITLE_COLOR, false);
        // Pager arrows, shown only with more than one page. An arrow with
        // nowhere to go is dimmed rather than hidden.
        int pages = wallPages();
        // With a single page, no pager is drawn and quiltWallClick skips the arrow tests.
        if (pages > 1) {
            boolean canPrev = quiltPage > 0;
            boolean canNext = quiltPage < pages - 1;
            boolean hoverPrev = canPrev && overPageArrow(mouseX, mouseY, PAGE_PREV_X);
            boolean hoverNext = canNext && overPageArrow(mouseX, mouseY, PAGE_NEXT_X);
            // An arrow with nowhere to go uses a faint colour, and hover brightens only an arrow
            // that can move.
            g.m_280056_(f_96547_, "<", wallLeft() + PAGE_PREV_X, wallTop() + PAGE_ARROW_Y,
                    canPrev ? (hoverPrev ? 0xFFFFFFFF : 0xCCF2EEE4) : 0x55FFFFFF, false);
            g.m_280056_(f_96547_, (quiltPage + 1) + "/" + pages, wallLeft() + PAGE_COUNT_X,
                    wallTop() + PAGE_ARROW_Y, 0xCCF2EEE4, false);
            g.m_280056_(f_96547_, ">", wallLeft() + PAGE_NEXT_X, wallTop() + PAGE_ARROW_Y,
                    canNext ? (hoverNext ? 0xFFFFFFFF : 0xCCF2EEE4) : 0x55FFFFFF, false);
        }

        // Divider between the wall and the border column.
        g.m_280509_(borderX() - WALL_SPLIT + 3, wallTop() - 4,
                borderX() - WALL_SPLIT + 4, wallTop() + 118,
                0x66F2E27A);
        g.m_280614_(f_96547_, Component.m_237115_("gui.sleep_well.border_title"),
                borderX(), wallTop() - 12, TITLE_COLOR, false);
        // Border column: every border but "none" is locked while the quilt is locked.
        List<QuiltBorder> borders = QuiltBorder.all();
        for (int i = 0; i < borders.size(); i++) {
            QuiltBorder border = borders.get(i);
            // The container-wide quilt lock also locks every border except "none", so taking a
            // border off is always allowed.
            boolean locked = f_97732_.quiltLocked() && !border.isNone();
            boolean selected = border.id.equals(currentBorder);
            int x = borderX();
            int y = borderCellY(i);
            // Hover is only tracked for unlocked borders, so locked ones never brighten.
            boolean hover = !locked && mouseX >= x && mouseX < x + BORDER_CELL_W
                    && mouseY >= y && mouseY < y + BORDER_CELL_H;
            g.m_280509_(x, y, x + BORDER_CELL_W, y + BORDER_CELL_H,
                    hover ? 0x8C33405E : 0x66141A2B);
            // Highlight along the top edge.
            g.m_280509_(x, y, x + BORDER_CELL_W, y + 1,
                    0x55FFFFFF);
            g.m_280637_(x, y, BORDER_CELL_W, BORDER_CELL_H, selected ? 0xFFF2E27A : (hover ? 0xD8FFFFFF : 0x77FFFFFF));
            if (!border.isNone()) {
                // The swatch is a 16-pixel square cut at (0, 20) from the border texture. "none"
                // gets no swatch, but its label keeps the same indent.
                blitCrop(g, border.texture(), x + 3, y + 3, 0, 20, 16);
            }
            g.m_280056_(f_96547_, (selected ? "\u2714" : "") + border.displayName,
                    x + 18 + 3, y + 7, locked ? 0x8C8C8C : 0xF2EEE4, false);
        }

        RenderSystem.disableBlend();
        // lockedHover is cleared after drawing, so the tooltip disappears on the first frame the
        // cursor is off a locked cell.
        if (lockedHover != null) {
            g.m_280557_(f_96547_, lockedHover, lockedHoverX, lockedHoverY);
            lockedHover = null;
        }
    }

    /** Last hovered locked row and where to anchor its tooltip. */
    private Component lockedHover;
    private int lockedHoverX;
    private int lockedHoverY;

    /** @return {@code true} when {@code style} cannot be worn yet; the default style never is. */
    private boolean quiltLocked(QuiltStyle style) {
        // The default style bypasses both the container-wide lock and the per-style unlock list.
        if (style.isDefault()) {
            return false;
        }
        // Either condition alone is enough to lock a style.
        return f_97732_.quiltLocked()
                || !ClientUnlocks.isUnlocked(style.id);
    }

    /** @return the unlock hint, with progress appended when the goal counts more than one. */
    private static Component lockHint(String target) {
        Component hint = Component.m_237115_("unlock.sleep_well." + target);
        // Progress is shown as progress[0]/progress[1] and only when the goal is above 1. For
        // example {3, 10} appends 3/10, while a null result or a goal of 1 leaves the plain hint.
        int[] progress = ClientUnlocks.progressOf(target);
        if (progress != null && progress[1] > 1) {
            hint = hint.m_6881_().m_130946_("\uff08" + progress[0] + "/" + progress[1] + "\uff09");
        }
        return hint;
    }

    /** Draws a small padlock out of filled rectangles. */
    private static void drawLock(GuiGraphics g, int x, int y) {
        int body = 0xFFD9CDB4;
        // The padlock fits in an 8 by 10 box. renderQuiltWall places that box 10 pixels from the
        // cell's right edge and 11 from its bottom.
        g.m_280509_(x + 1, y + 4, x + 7, y + 10, body); // body
        g.m_280509_(x + 2, y + 2, x + 3, y + 5, body); // shackle
        g.m_280509_(x + 5, y + 2, x + 6, y + 5, body);
        g.m_280509_(x + 3, y + 2, x + 5, y + 3, body);
        g.m_280509_(x + 3, y + 6, x + 5, y + 8, 0xFF23272E); // keyhole
    }

    /**
     * Draws {@code tex} scaled to {@code side} pixels tall, centred
     * horizontally within a {@code side}-wide square.
     */
    private static void blitScaled(GuiGraphics g, ResourceLocation tex, int x, int y, int side, int texW, int texH) {
        // The texture is scaled so its height fills side, and its width is centred. Example: side
        // 16 with a 64x32 texture gives s = 0.5, w = 32, and an x shift of (16 - 32) / 2 = -8, so
        // a wide texture overhangs the square evenly on both sides.
        float s = (float) side / texH;
        float w = texW * s;
        PoseStack pose = g.m_280168_();
        // Push and pop keep the translate and scale from reaching later draws.
        pose.m_85836_();
        pose.m_252880_(x + (side - w) * 0.5f, y, 0);
        pose.m_85841_(s, s, 1f);
        g.m_280163_(tex, 0, 0, 0f, 0f,
                texW, texH, texW, texH);
        pose.m_85849_();
    }

    /** Blits a {@code side}-pixel square from a 220x284 border texture. */
    private static void blitCrop(GuiGraphics g, ResourceLocation tex, int x, int y, int u, int v, int side) {
        // The 220x284 texture size is fixed here, so every border texture must have those
        // dimensions or the crop lands on the wrong pixels.
        g.m_280163_(tex, x, y, u, v, side, side,
                220, 284);
    }

    private String currentQuiltId() {
        // Same preference as in renderQuiltWall: a pending local pick first, then the server's
        // value.
        return chosenQuilt != null ? chosenQuilt : f_97732_.quiltStyle();
    }

    private int borderX() {
        // Example: wallLeft() + 60 * 2 + 4 + 8 = wallLeft() + 132, one gap plus WALL_SPLIT past
        // the second column.
        return wallLeft() + WALL_CELL_W * WALL_COLS + WALL_GAP + WALL_SPLIT;
    }

    /** @return {@code name} cut to its first four characters. */
    private static String wallName(String name) {
        // Names of four characters or fewer pass through unchanged.
        return name.length() <= 4 ? name : name.substring(0, 4);
    }

    private int borderCellY(int index) {
        // Border rows are 22 + 2 = 24 pixels apart, with no paging.
        return wallTop() + index * (BORDER_CELL_H + BORDER_GAP);
    }

    /**
     * Handles a click while the quilt wall is open: pager arrows, quilt cells
     * and border cells. A click anywhere else closes the wall.
     *
     * @return {@code true} whenever the wall was open.
     */
    private boolean quiltWallClick(double sx, double sy) {
        // When the wall is closed, returns false so the picker and the parent screen get the
        // click.
        if (!quiltOpen) {
            return false;
        }

        int pages = wallPages();
        if (pages > 1) {
            // The pager is tested first. A click on an arrow that cannot move falls through to the
            // cell and border tests.
            if (overPageArrow(sx, sy, PAGE_PREV_X) && quiltPage > 0) { quiltPage--; return true; }
            if (overPageArrow(sx, sy, PAGE_NEXT_X) && quiltPage < pages - 1) { quiltPage++; return true; }
        }

        List<QuiltStyle> styles = QuiltStyle.all();
        List<SavedQuilt> saved = ClientQuiltCatalog.all();
        int custom = styles.size() + saved.size();
        // Uses the same index layout as renderQuiltWall; the two loops must stay in step or clicks
        // hit different cells than the ones drawn.
        for (int i = pageStart(); i < pageEnd(custom + 1); i++) {
            int x = wallCellX(i), y = wallCellY(i);
            if (sx >= x && sx < x + WALL_CELL_W && sy >= y && sy < y + WALL_CELL_H) {
                if (i == custom) {
                    openCustomEditor();
                } else if (i >= styles.size()) {
                    SavedQuilt entry = saved.get(i - styles.size());
                    // A saved quilt is sent as "custom:" plus its hash, together with the entry's
                    // params.
                    String id = CustomQuiltLibrary.ID_PREFIX + entry.hash();
                    // The pick is only made once the image is loaded. Otherwise the image is
                    // requested, and the wall still closes below without any change.
                    if (CustomQuiltLibrary.styleByHash(entry.hash(), entry.params()) != null) {
                        chosenQuilt = id;
                        IxdaTixNetwork.CHANNEL.sendToServer(
                                new SaveQuiltStylePacket(f_97732_.entityId(), id, entry.params()));
                    } else {
                        // Image not loaded yet; ask for it.
                        QuiltImageCache.request(entry.hash());
                    }
                } else {
                    QuiltStyle style = styles.get(i);
                    // A locked style sends its unlock hint to the local player, if there is one,
                    // and returns before closeQuiltWall, so the wall stays open.
                    if (quiltLocked(style)) {
                        // Locked: tell the player what unlocks it and keep the wall open.
                        if (Minecraft.m_91087_().f_91074_ != null) {
                            Minecraft.m_91087_().f_91074_.m_5661_(lockHint(style.id), true);
                        }
                        return true;
                    }
                    // The choice is recorded locally before the packet goes out, so the wall and
                    // the editor show it at once.
                    this.chosenQuilt = style.id;
                    IxdaTixNetwork.CHANNEL.sendToServer(
                            new SaveQuiltStylePacket(f_97732_.entityId(), style.id));
                }
                // Reached after any quilt cell click except a locked one: the editor tile, a saved
                // quilt with or without its image, or a built-in pick.
                closeQuiltWall();
                return true;
            }
        }

        List<QuiltBorder> borders = QuiltBorder.all();
        for (int i = 0; i < borders.size(); i++) {
            QuiltBorder border = borders.get(i);
            int x = borderX(), y = borderCellY(i);
            if (sx >= x && sx < x + BORDER_CELL_W && sy >= y && sy < y + BORDER_CELL_H) {
                // Border clicks always keep the wall open; a locked border consumes the click
                // without any change.
                boolean locked = f_97732_.quiltLocked() && !border.isNone();
                if (!locked) {
                    this.chosenBorder = border.id;
                    IxdaTixNetwork.CHANNEL.sendToServer(
                            new SaveQuiltBorderPacket(f_97732_.entityId(), border.id));
                }
                return true;
            }
        }
        // A click anywhere else on the screen closes the wall and is consumed.
        closeQuiltWall();
        return true;
    }

    /** @return {@code true} if {@code current} names a quilt {@code saved} still holds. */
    private static boolean wearsSaved(List<SavedQuilt> saved, String current) {
        for (SavedQuilt entry : saved) {
            if ((CustomQuiltLibrary.ID_PREFIX + entry.hash()).equals(current)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the custom quilt editor for this maid, starting from its current quilt. */
    private void openCustomEditor() {
        // With no client level the entity is null, and that null is what
        // ClientQuiltStyles.paramsOf receives.
        Entity entity = f_96541_.f_91073_ == null ? null : f_96541_.f_91073_.m_6815_(f_97732_.entityId());
        // The editor starts from the pending pick if there is one, otherwise from the server's
        // style id.
        String current = chosenQuilt != null ? chosenQuilt : f_97732_.quiltStyle();
        Minecraft.m_91087_().m_91152_(new CustomQuiltScreen(f_97732_.entityId(), current,
                ClientQuiltStyles.paramsOf(entity)));
    }

    private Button addToggle(int idx, boolean value, String labelKey, int y, int width) {
        // The initial value is stored before the button is built, because the label and the press
        // handler both read state[idx].
        state[idx] = value;
        SoftButton button = new SoftButton(f_97735_ + ROW_X, f_97736_ + y, width, ROW_H,
                label(labelKey, state[idx]), b -> {
            // The press handler flips the stored value, rebuilds the label, then sends the
            // toggle's index as a byte with the new value.
            state[idx] = !state[idx];
            b.m_93666_(label(labelKey, state[idx]));
            IxdaTixNetwork.CHANNEL.sendToServer(
                    new SaveSettingPacket(f_97732_.entityId(), (byte) idx, state[idx]));
        });
        // Kept in toggles so the picker and the wall can hide and restore it together with the
        // others.
        toggles.add(button);
        return m_142416_(button);
    }

    private static Component label(String labelKey, boolean on) {
        // The label is the setting's translation, two spaces, then the on or off translation.
        return Component.m_237115_(labelKey).m_130946_("  ")
                .m_7220_(Component.m_237115_(on ? "gui.sleep_well.on" : "gui.sleep_well.off"));
    }

    private void saveSkipTasks(List<String> ids) {
        // Writing the local config as well means a picker built later starts from the list just
        // saved.
        IxdaTixConfig.WINTER_SKIP_TASKS.set(ids);
        IxdaTixNetwork.CHANNEL.sendToServer(new SaveSkipTasksPacket(f_97732_.entityId(), ids));
    }

    private void openPicker() {
        // picker is null until m_7856_ has run, so these guards cover input that arrives before
        // that.
        if (picker == null) return;
        picker.setOpen(true);
        toggles.forEach(b -> b.f_93624_ = false);
        gear.f_93624_ = false;
        quiltIcon.f_93624_ = false;
    }

    private void closePicker() {
        if (picker == null) return;
        picker.setOpen(false);
        toggles.forEach(b -> b.f_93624_ = true);
        // Unlike closeQuiltWall, this sets the cog visible without checking sereneSeasons().
        gear.f_93624_ = true;
        quiltIcon.f_93624_ = true;
    }

    private boolean pickerOpen() {
        return picker != null && picker.isOpen();
    }

    @Override
    public boolean m_6375_(double sx, double sy, int button) {
        // Order: the visible cog, then the visible quilt icon, then the wall, then the picker,
        // then the parent. The wall and the picker consume every click while open, so nothing
        // behind them receives one.
        if (gear != null && gear.f_93624_ && gear.m_6375_(sx, sy, button)) return true;
        if (quiltIcon != null && quiltIcon.f_93624_ && quiltIcon.m_6375_(sx, sy, button)) return true;
        if (quiltWallClick(sx, sy)) return true;
        if (pickerOpen()) {
            // The picker's own result is ignored; the click is consumed even outside it.
            picker.mouseClicked(sx, sy, button);
            return true;
        }
        return super.m_6375_(sx, sy, button);
    }

    @Override
    public boolean m_6050_(double sx, double sy, double wheel) {
        if (pickerOpen()) {
            // Scrolling goes only to an open picker; otherwise the parent screen handles it.
            picker.mouseScrolled(wheel);
            return true;
        }
        return super.m_6050_(sx, sy, wheel);
    }

    @Override
    public boolean m_7979_(double sx, double sy, int button, double dx, double dy) {
        if (pickerOpen()) {
            // Only the vertical position is passed to the picker's drag handler.
            picker.mouseDragged(sy);
            return true;
        }
        return super.m_7979_(sx, sy, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double sx, double sy, int button) {
        // The release is forwarded even when the picker is closed, so a drag ends cleanly if the
        // picker closed mid-drag.
        if (picker != null) picker.mouseReleased();
        return super.m_6348_(sx, sy, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (pickerOpen() && keyCode == 256) { // ESC closes the picker, not the screen.
            closePicker();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        super.m_7286_(g, partialTick, mouseX, mouseY);
        // Drawn after the parent's background so the parchment panel covers it.
        g.m_280411_(BACKGROUND, f_97735_ + PANEL_X, f_97736_ + PANEL_Y,
                PANEL_W, PANEL_H, 0, 0, PANEL_W, PANEL_H, PANEL_W, PANEL_H);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // The wall and the picker are drawn after the parent's widgets so they appear above them.
        if (quiltOpen) {
            renderQuiltWall(g, mouseX, mouseY);
        }
        if (pickerOpen()) {
            picker.render(g, f_96547_, f_97735_, f_97736_, f_97726_, f_97727_, mouseX, mouseY);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        // The title and the notice are skipped while the wall is open, because the wall draws its
        // own titles on the same header row.
        if (!quiltOpen) {
            g.m_280614_(f_96547_, Component.m_237115_("gui.sleep_well.title"),
                    ROW_X, TITLE_Y, TITLE_COLOR, false);
        }
        if (sereneMissing && !quiltOpen) {
            // y 142 places the notice just below the last toggle row, which ends at 120 + 20 =
            // 140.
            g.m_280614_(f_96547_, Component.m_237115_("gui.sleep_well.no_serene_seasons"),
                    ROW_X, 142, 0x8C6A4A, false);
        }
    }

    /**
     * Translucent flat button with a thin outline and a highlight along its
     * top edge; brighter when hovered, greyed label when inactive.
     */
    private static class SoftButton extends Button {
        private SoftButton(int x, int y, int width, int height, Component label, OnPress onPress) {
            super(x, y, width, height, label, onPress, Button.f_252438_);
        }

        @Override
        public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int x = m_252754_(), y = m_252907_(), w = m_5711_(), h = m_93694_();
            // Hover needs f_93623_, so an inactive button never brightens, matching its greyed
            // label.
            boolean hovered = f_93623_ && m_198029_();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            g.m_280509_(x, y, x + w, y + h, hovered ? 0x8C33405E : 0x66141A2B);
            // Highlight along the top edge.
            g.m_280509_(x, y, x + w, y + 1, 0x55FFFFFF);
            g.m_280637_(x, y, w, h, hovered ? 0xD8FFFFFF : 0x77FFFFFF);
            // The label is centred horizontally, and vertically for an 8-pixel line: with h = 20
            // it starts at y + 6.
            g.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(),
                    x + w / 2, y + (h - 8) / 2, f_93623_ ? 0xF2EEE4 : 0x8C8C8C);
            RenderSystem.disableBlend();
        }
    }

    /** Opens the quilt wall; draws the 512-pixel quilt icon scaled down to {@link #ICON_SIZE}. */
    private static final class QuiltIconButton extends SoftButton {
        private QuiltIconButton(int x, int y, int width, int height, OnPress onPress) {
            super(x, y, width, height, Component.m_237119_(), onPress);
        }

        @Override
        public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int x = m_252754_(), y = m_252907_(), w = m_5711_(), h = m_93694_();
            boolean hovered = f_93623_ && m_198029_();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            if (hovered) {
                g.m_280509_(x, y + 2, x + w, y + h - 2, 0x55FFFFFF);
            }
            // The 512-pixel source is scaled by 18 / 512, and the integer offset (20 - 18) / 2 = 1
            // centres it in the 20-pixel button.
            float scale = (float) ICON_SIZE / ICON_SOURCE;
            PoseStack pose = g.m_280168_();
            pose.m_85836_();
            pose.m_252880_(x + (w - ICON_SIZE) / 2, y + (h - ICON_SIZE) / 2, 0);
            pose.m_85841_(scale, scale, 1f);
            g.m_280163_(QUILT_ICON, 0, 0,
                    0f, 0f,
                    ICON_SOURCE, ICON_SOURCE,
                    ICON_SOURCE, ICON_SOURCE);
            pose.m_85849_();
            RenderSystem.disableBlend();
        }
    }

    /** Same glass as the toggles; the cog is grey while inactive because Serene Seasons is missing. */
    private static final class GearButton extends SoftButton {
        private GearButton(int x, int y, int width, int height, OnPress onPress) {
            super(x, y, width, height, Component.m_237119_(), onPress);
        }

        @Override
        public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int x = m_252754_(), y = m_252907_(), w = m_5711_(), h = m_93694_();
            boolean hovered = f_93623_ && m_198029_();
            int cx = x + w / 2, cy = y + h / 2;
            // Bright white when hovered, the off-white label colour when idle, grey when inactive.
            int color = f_93623_ ? (hovered ? 0xFFFFFFFF : 0xE8F2EEE4) : 0x8C8C8C;
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            if (hovered) {
                g.m_280509_(x, y + 2, x + w, y + h - 2, 0x55FFFFFF);
            }
            g.m_280509_(cx - 3, cy - 3, cx + 3, cy + 3, color); // hub
            g.m_280509_(cx - 5, cy - 1, cx + 5, cy + 1, color); // four teeth
            g.m_280509_(cx - 1, cy - 5, cx + 1, cy + 5, color);
            // The diagonal teeth are 2x2 boxes at each corner of the hub, one pixel out from it.
            g.m_280509_(cx - 4, cy - 4, cx - 2, cy - 2, color); // four more, drawn as boxes
            g.m_280509_(cx + 2, cy - 4, cx + 4, cy - 2, color);
            g.m_280509_(cx - 4, cy + 2, cx - 2, cy + 4, color);
            g.m_280509_(cx + 2, cy + 2, cx + 4, cy + 4, color);
            // The centre hole uses the same dark tone as the idle button fill.
            g.m_280509_(cx - 1, cy - 1, cx + 1, cy + 1, 0xFF141A2B); // hole
            RenderSystem.disableBlend();
        }
    }
}
