/*
 * Adds a tab to every maid container screen that asks the server, through OpenSettingsPacket, to
 * open this mod's settings. onGuiInit places the tab from the tabs already present and marks it
 * selected when the screen is the settings screen itself. IxdaTixTabButton then draws the icon,
 * over a side-texture backdrop when selected.
 */
package com.ixdatix.client;

import com.github.tartaricacid.touhoulittlemaid.api.event.client.MaidContainerGuiEvent;
import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.MaidTabButton;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.blaze3d.systems.RenderSystem;
import com.ixdatix.network.OpenSettingsPacket;
import com.ixdatix.network.IxdaTixNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Adds a Sleep Well tab to the maid's container screen.
 * <p>
 * The tab goes on the top row, one step to the right of the rightmost tab already there.
 */
@Mod.EventBusSubscriber(modid = "touhou_maid_sleep_well", value = Dist.CLIENT)
public final class IxdaTixMaidTab {
    private static final ResourceLocation ICON = new ResourceLocation("touhou_maid_sleep_well", "textures/gui/maid_tab_icon.png");
    private static final ResourceLocation SIDE = new ResourceLocation("touhou_little_maid", "textures/gui/maid_gui_side.png");
    /**
     * Passed to the MaidTabButton constructor together with the "sleep_well" name.
     */
    private static final int TAB_ID = 6;
    private static final int TOP_TAB_Y_OFFSET = 5;
    private static final int TAB_SPACING = 25;
    private static final int FIRST_EXTERNAL_TAB_X = 194;
    private static final int TAB_W = 24;
    private static final int TAB_H = 26;
    private static final int ICON_SRC = 64;
    private static final int ICON_DRAW = 24;
    private static final int ICON_INSET_X = 0;
    private static final int ICON_INSET_Y = 1;
    private static final int SIDE_SELECTED_U = 107;
    private static final int SIDE_SELECTED_V = 21;

    private IxdaTixMaidTab() {
    }

    /**
     * Low priority makes this handler run after handlers at normal or higher priority on the same
     * event.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onGuiInit(MaidContainerGuiEvent.Init event) {
        AbstractMaidContainerGui<?> gui = event.getGui();
        EntityMaid maid = gui.getMaid();
        if (maid == null) return;

        // Only MaidTabButtons whose m_252907_() equals this top-row y count; the new tab goes
        // TAB_SPACING right of the largest m_252754_() among them, so 170 becomes 195, or at
        // leftPos + 194 when none match.
        int topY = event.getTopPos() + TOP_TAB_Y_OFFSET;
        int maxRight = Integer.MIN_VALUE;
        for (GuiEventListener child : gui.m_6702_()) {
            if (child instanceof MaidTabButton tab && tab.m_252907_() == topY) {
                maxRight = Math.max(maxRight, tab.m_252754_());
            }
        }
        int x = maxRight == Integer.MIN_VALUE
                ? event.getLeftPos() + FIRST_EXTERNAL_TAB_X
                : maxRight + TAB_SPACING;

        // On the settings screen itself, pressing the tab does nothing; elsewhere it sends the
        // maid's m_19879_() in an OpenSettingsPacket.
        boolean selected = gui instanceof IxdaTixSettingsScreen;
        event.addButton("sleep_well_tab", new IxdaTixTabButton(x, topY, selected, button -> {
            if (!selected) {
                IxdaTixNetwork.CHANNEL.sendToServer(new OpenSettingsPacket(maid.m_19879_()));
            }
        }));
    }

    /**
     * A MaidTabButton that draws its own icon.
     */
    private static final class IxdaTixTabButton extends MaidTabButton {
        private final boolean selected;

        private IxdaTixTabButton(int x, int y, boolean selected, Button.OnPress press) {
            super(x, y, TAB_ID, "sleep_well", press);
            this.selected = selected;
            // f_93623_ is false when the tab is already selected and true otherwise.
            this.f_93623_ = !selected;
        }

        @Override
        public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            RenderSystem.enableDepthTest();
            // The SIDE region is drawn before the icon so the icon lands on top; unselected tabs
            // get only the icon.
            if (this.selected) {
                graphics.m_280163_(SIDE, this.m_252754_(), this.m_252907_(),
                        SIDE_SELECTED_U, SIDE_SELECTED_V, TAB_W, TAB_H, 256, 256);
            }
            // The whole ICON_SRC-square source is drawn at ICON_DRAW size, ICON_INSET_Y below the
            // button's top.
            graphics.m_280411_(ICON,
                    this.m_252754_() + ICON_INSET_X,
                    this.m_252907_() + ICON_INSET_Y,
                    ICON_DRAW, ICON_DRAW, 0, 0, ICON_SRC, ICON_SRC, ICON_SRC, ICON_SRC);
        }
    }
}
