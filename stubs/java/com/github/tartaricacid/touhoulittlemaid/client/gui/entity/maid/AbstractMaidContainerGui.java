// Stand-in for TouhouLittleMaid's AbstractMaidContainerGui: the maid screen frame, its top tabs and the Init event.
package com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid;

import com.github.tartaricacid.touhoulittlemaid.api.event.client.MaidContainerGuiEvent;
import com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.MaidTabButton;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.common.MinecraftForge;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractMaidContainerGui<T extends AbstractMaidContainer> extends AbstractContainerScreen<T> {
    /** The maid mod's own top-row tabs (main, attributes, task, backpack), at leftPos + 95 + 25 * i. */
    public static final String[] TABS = {"main", "attribute", "task", "backpack"};
    @Nullable
    private final EntityMaid maid;

    public AbstractMaidContainerGui(T container, Inventory inventory, Component title) {
        super(container, inventory, title);
        this.f_97726_ = 256;
        this.f_97727_ = 166;
        this.maid = container.getMaid();
    }

    @Nullable
    public EntityMaid getMaid() {
        return maid;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        for (int i = 0; i < TABS.length; i++) {
            // The stand-in has no other maid pages to open, so these tabs only mark the row.
            MaidTabButton tab = new MaidTabButton(f_97735_ + 95 + 25 * i, f_97736_ + 5, i, TABS[i], b -> {
            });
            m_142416_(tab);
        }
        MaidContainerGuiEvent.Init event = new MaidContainerGuiEvent.Init(this, f_97735_, f_97736_);
        MinecraftForge.EVENT_BUS.post(event);
        for (Button button : event.buttons().values()) m_142416_(button);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // The background is two flat rectangles, a grey fill and a dark outline, drawn below the
        // 28-pixel tab row, where the mod's screen draws a background texture instead.
        g.m_280509_(f_97735_, f_97736_ + 28, f_97735_ + f_97726_, f_97736_ + f_97727_, 0xFFC6C6C6);
        g.m_280637_(f_97735_, f_97736_ + 28, f_97726_, f_97727_ - 28, 0xFF373737);
    }
}
