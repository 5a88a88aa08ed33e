// Stand-in for Minecraft's EditBox: a one-line text field (typing appends, Backspace deletes) with a hint.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String m_94155_() {
        return value;
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        setFocused(true);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!isFocused() || !f_93623_ || c < ' ' || c == 127) return false;
        // With no cursor, characters only append at the end; the section sign is accepted, which
        // Minecraft's allowed-character check rejects.
        if (value.length() < maxLength) value += c;
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!isFocused() || !f_93623_) return false;
        // Only Backspace edits, dropping the last code point; arrows, Delete, selection and
        // clipboard keys do nothing here.
        if (keyCode == 259 && !value.isEmpty()) {
            value = value.substring(0, value.offsetByCodePoints(value.length(), -1));
            return true;
        }
        return keyCode == 259;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        g.m_280509_(x, y, x + width, y + height, 0xFF000000);
        g.m_280637_(x, y, width, height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        int ty = y + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) {
            g.m_280056_(font, font.m_92834_(hint.getString(), width - 8), x + 4, ty, 0x707070, true);
        } else {
            int end = g.m_280056_(font, font.m_92834_(value, width - 8), x + 4, ty, 0xE0E0E0, true);
            if (isFocused()) g.m_280509_(end, ty - 1, end + 1, ty + 9, 0xFFD0D0D0);
        }
    }
}
