/*
 * Resolves the player unlock capability token and offers a lookup helper that never returns null.
 */
package com.ixdatix.unlock;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;

/**
 * Access to the unlock capability.
 */
public final class UnlockCapabilities {
    public static final Capability<PlayerUnlocks> PLAYER_UNLOCKS =
            CapabilityManager.get(new CapabilityToken<>() {});

    private UnlockCapabilities() {
    }

    /**
     * When the player has no attached capability, this returns a fresh, detached PlayerUnlocks, so
     * anything marked on it is never stored.
     */
    public static PlayerUnlocks of(Player player) {
        return player.getCapability(PLAYER_UNLOCKS).orElseGet(PlayerUnlocks::new);
    }
}
