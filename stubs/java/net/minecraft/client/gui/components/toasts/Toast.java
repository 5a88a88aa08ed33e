// Stand-in for Minecraft's Toast: a notification on the client's toast list, drawn at the top right.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public interface Toast {
    void draw(GuiGraphics graphics, Font font, int x, int y);
}
