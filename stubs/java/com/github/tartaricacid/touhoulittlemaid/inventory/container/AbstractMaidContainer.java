// Stand-in for TouhouLittleMaid's AbstractMaidContainer: a menu bound to one maid by entity id.
package com.github.tartaricacid.touhoulittlemaid.inventory.container;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public abstract class AbstractMaidContainer extends AbstractContainerMenu {
    private final Inventory inventory;
    private final int entityId;

    public AbstractMaidContainer(MenuType<?> type, int id, Inventory inventory, int entityId) {
        super(type, id);
        this.inventory = inventory;
        this.entityId = entityId;
    }

    /** The maid with this menu's entity id in the player's level, or null. */
    public EntityMaid getMaid() {
        Entity entity = inventory.player.m_9236_().m_6815_(entityId);
        return entity instanceof EntityMaid maid ? maid : null;
    }

    @Override
    public boolean m_6875_(Player player) {
        EntityMaid maid = getMaid();
        return maid != null && maid.m_6084_();
    }
}
