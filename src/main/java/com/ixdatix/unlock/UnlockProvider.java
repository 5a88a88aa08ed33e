/*
 * Exposes a single PlayerUnlocks as a capability and routes save and load straight to it, so the
 * saved data and the object handed to callers are the same instance.
 */
package com.ixdatix.unlock;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Capability provider. The capability object is final; only its NBT contents change.
 */
public final class UnlockProvider implements ICapabilityProvider, INBTSerializable<CompoundTag> {
    private final PlayerUnlocks unlocks;
    private final LazyOptional<PlayerUnlocks> optional;

    public UnlockProvider(PlayerUnlocks unlocks) {
        this.unlocks = unlocks;
        // The optional is built once and reused. getCapability returns it only for PLAYER_UNLOCKS,
        // ignores the side, and gives an empty optional for any other capability.
        this.optional = LazyOptional.of(() -> unlocks);
    }

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        return cap == UnlockCapabilities.PLAYER_UNLOCKS ? this.optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        return unlocks.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        unlocks.deserializeNBT(nbt);
    }
}
