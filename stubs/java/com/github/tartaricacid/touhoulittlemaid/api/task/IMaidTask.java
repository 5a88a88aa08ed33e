// Stand-in for TouhouLittleMaid's IMaidTask: only what the mod and the host use.
package com.github.tartaricacid.touhoulittlemaid.api.task;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IMaidTask {
    ResourceLocation getUid();

    default Component getName() {
        return Component.m_237115_("task." + getUid().toString().replace(':', '.'));
    }

    default ItemStack getIcon() {
        return ItemStack.f_41583_;
    }

    /** Hidden tasks are left out of task lists shown to players. */
    default boolean isHidden() {
        return false;
    }
}
