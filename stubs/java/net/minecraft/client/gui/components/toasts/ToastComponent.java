// Stand-in for Minecraft's ToastComponent: the client's list of toasts shown.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public class ToastComponent {
    private final List<Toast> toasts = new ArrayList<>();
    private final List<String> history = new ArrayList<>();

    public void add(Toast toast) {
        toasts.add(toast);
        shown(toast);
    }

    /** Records what a toast shows each time it is added or its text replaced. */
    public void shown(Toast toast) {
        history.add(toast.toString());
    }

    /** Every text ever shown, in order (a toast updated in place counts again). */
    public List<String> history() {
        return history;
    }

    public List<Toast> toasts() {
        return toasts;
    }

    public void clear() {
        toasts.clear();
    }
}
