// Stand-in for Minecraft's BoneMealItem: a player uses bone meal on a block, posting Forge's BonemealEvent.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.BonemealEvent;

public final class BoneMealItem {
    private BoneMealItem() {
    }

    /** Posts BonemealEvent for the block at pos; unless it is canceled one item of the stack is used. Nothing grows here. */
    public static boolean applyBonemeal(ItemStack stack, Level level, BlockPos pos, Player player) {
        if (MinecraftForge.EVENT_BUS.post(new BonemealEvent(player, level, pos, level.m_8055_(pos), stack))) {
            return false;
        }
        stack.setCount(stack.getCount() - 1);
        return true;
    }
}
