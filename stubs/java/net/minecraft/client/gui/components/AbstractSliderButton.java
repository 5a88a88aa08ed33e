// Stand-in for Minecraft's AbstractSliderButton: a 0..1 value set by clicking/dragging along it or the arrow keys.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_();

    protected abstract void m_5697_();

    public double value() {
        return f_93577_;
    }

    protected void setValue(double value) {
        double old = f_93577_;
        f_93577_ = Math.max(0.0, Math.min(1.0, value));
        if (old != f_93577_) m_5697_();
        m_5695_();
    }

    private void setFromMouse(double mouseX) {
        setValue((mouseX - (m_252754_() + 4)) / (width - 8));
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        setFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        setFromMouse(mouseX);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!isFocused() || (keyCode != 263 && keyCode != 262)) return false;
        setValue(f_93577_ + (keyCode == 263 ? -1.0 : 1.0) / (width - 8));
        return true;
    }

    /**
     * Flat filled boxes replace Minecraft's textured slider sprites; only the handle offset, value
     * times (width minus 8), matches.
     */
    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        g.m_280509_(x, y, x + width, y + height, 0xFF303030);
        g.m_280637_(x, y, width, height, f_93622_ ? 0xFFFFFFFF : 0xFF000000);
        int hx = x + (int) (f_93577_ * (width - 8));
        g.m_280509_(hx, y, hx + 8, y + height, f_93622_ ? 0xC0FFFFFF : 0xC0A0A0A0);
        g.m_280653_(net.minecraft.client.Minecraft.font(), m_6035_(), x + width / 2, y + (height - 8) / 2, 0xFFFFFF);
    }
}
