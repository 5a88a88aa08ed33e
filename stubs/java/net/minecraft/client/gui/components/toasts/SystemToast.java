// Stand-in for Minecraft's SystemToast: a titled text toast; one per id, later calls replace its text.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class SystemToast implements Toast {
    private final SystemToastIds id;
    private Component title;
    @Nullable
    private Component message;

    public SystemToast(SystemToastIds id, Component title, @Nullable Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    /**
     * As in Minecraft, an existing toast with the id takes the new text, but no display timer
     * restarts: these toasts have no timing and stay until cleared.
     */
    public static void m_94855_(ToastComponent toasts, SystemToastIds id, Component title, @Nullable Component message) {
        for (Toast t : toasts.toasts()) {
            if (t instanceof SystemToast s && s.id == id) {
                s.title = title;
                s.message = message;
                toasts.shown(s);
                return;
            }
        }
        toasts.add(new SystemToast(id, title, message));
    }

    public SystemToastIds id() {
        return id;
    }

    public Component title() {
        return title;
    }

    @Nullable
    public Component message() {
        return message;
    }

    @Override
    public String toString() {
        return title.getString() + (message == null ? "" : ": " + message.getString());
    }

    @Override
    public void draw(GuiGraphics g, Font font, int x, int y) {
        g.m_280509_(x, y, x + 160, y + 32, 0xE0202020);
        g.m_280637_(x, y, 160, 32, 0xFF8080FF);
        g.m_280614_(font, title, x + 8, y + 7, 0xFFFF00, false);
        if (message != null) g.m_280614_(font, message, x + 8, y + 18, 0xFFFFFF, false);
    }

    public enum SystemToastIds {
        TUTORIAL_HINT, NARRATOR_TOGGLE, WORLD_BACKUP, PACK_LOAD_FAILURE, PERIODIC_NOTIFICATION
    }
}
