// Stand-in for TouhouLittleMaid's MaidTabButton: a 24x26 tab on the maid screen's top row.
package com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class MaidTabButton extends Button {
    private static final ResourceLocation SIDE = new ResourceLocation("touhou_little_maid", "textures/gui/maid_gui_side.png");
    private final int index;
    private final String name;

    public MaidTabButton(int x, int y, int index, String name, OnPress onPress) {
        super(x, y, 24, 26, Component.m_237113_(name), onPress, f_252438_);
        this.index = index;
        this.name = name;
    }

    public int index() {
        return index;
    }

    public String name() {
        return name;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        g.m_280163_(SIDE, x, y, index * 25, 0, width, height, 256, 256);
        // This fill hides the texture just blitted, so the tab shows as a plain box with an
        // initial rather than the mod's textured tab.
        g.m_280509_(x, y, x + width, y + height, f_93623_ ? 0xFF8B8B8B : 0xFFC6C6C6);
        g.m_280637_(x, y, width, height, f_93622_ ? 0xFFFFFFFF : 0xFF373737);
        g.m_280056_(net.minecraft.client.Minecraft.font(), name.substring(0, 1).toUpperCase(), x + 9, y + 9, 0x404040, false);
    }
}
