// Stand-in for Minecraft's Font: fixed per-character advances, so widths are the same on every machine.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {

    public int charWidth(int cp) {
        if (cp == ' ') return 4;
        if ("!',.:;i|".indexOf(cp) >= 0) return 2;
        if (cp == 'l' || cp == '`') return 3;
        if ("It[]".indexOf(cp) >= 0) return 4;
        return cp < 0x80 ? 6 : 9;
    }

    /**
     * Formatting codes get a width here, while Minecraft's Font gives them none.
     */
    public int m_92895_(String text) {
        return text == null ? 0 : text.codePoints().map(this::charWidth).sum();
    }

    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    public String m_92834_(String text, int maxWidth) {
        int w = 0;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            w += charWidth(cp);
            if (w > maxWidth) break;
            i += Character.charCount(cp);
        }
        return text.substring(0, i);
    }
}
