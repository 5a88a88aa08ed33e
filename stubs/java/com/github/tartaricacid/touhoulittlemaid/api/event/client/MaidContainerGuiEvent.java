// Stand-in for TouhouLittleMaid's MaidContainerGuiEvent: posted on the FORGE bus by the maid container screens.
package com.github.tartaricacid.touhoulittlemaid.api.event.client;

import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.gui.components.Button;
import net.minecraftforge.eventbus.api.Event;

public abstract class MaidContainerGuiEvent extends Event {
    private final AbstractMaidContainerGui<?> gui;
    private final int leftPos;
    private final int topPos;

    protected MaidContainerGuiEvent(AbstractMaidContainerGui<?> gui, int leftPos, int topPos) {
        this.gui = gui;
        this.leftPos = leftPos;
        this.topPos = topPos;
    }

    public AbstractMaidContainerGui<?> getGui() {
        return gui;
    }

    public int getLeftPos() {
        return leftPos;
    }

    public int getTopPos() {
        return topPos;
    }

    /** While the screen initialises: buttons added here go onto the screen, in order. */
    public static class Init extends MaidContainerGuiEvent {
        private final Map<String, Button> buttons = new LinkedHashMap<>();

        public Init(AbstractMaidContainerGui<?> gui, int leftPos, int topPos) {
            super(gui, leftPos, topPos);
        }

        public void addButton(String name, Button button) {
            buttons.put(name, button);
        }

        public Map<String, Button> buttons() {
            return buttons;
        }
    }
}
