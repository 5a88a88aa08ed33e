/*
 * Gives every player entity its own unlock capability and carries that state to each new player
 * entity, after death or on the way back from the End, so unlocks, flags, seen seasons and the
 * fallback marker survive both.
 */
package com.ixdatix.unlock;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "touhou_maid_sleep_well")
public final class UnlockAttachment {
    private static final ResourceLocation KEY = new ResourceLocation("touhou_maid_sleep_well", "player_unlocks");

    private UnlockAttachment() {
    }

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player) {
            event.addCapability(KEY, new UnlockProvider(new PlayerUnlocks()));
        }
    }

    /**
     * Keep once-granted unlocks on death and on leaving the End.
     */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // The old player's capabilities are revived so they can be read. The state is copied into
        // the new player through a serialize and deserialize round trip, then the old capabilities
        // are invalidated again. Without the revive the lookup comes back empty and nothing is
        // copied.
        event.getOriginal().reviveCaps();
        CompoundTag saved = event.getOriginal()
                .getCapability(UnlockCapabilities.PLAYER_UNLOCKS)
                .map(unlocks -> unlocks.serializeNBT())
                .orElse(null);
        if (saved != null) {
            event.getEntity().getCapability(UnlockCapabilities.PLAYER_UNLOCKS)
                    .ifPresent(unlocks -> unlocks.deserializeNBT(saved));
        }
        event.getOriginal().invalidateCaps();
    }
}
