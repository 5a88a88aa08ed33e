/*
 * Wraps one MaidSettings as a Forge capability provider. getCapability hands out the same settings
 * for MAID_SETTINGS and empty for any other capability. NBT saving and loading are passed straight
 * to the settings.
 */
package com.ixdatix.maid;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** 给每只 EntityMaid 提供一个 {@link MaidSettings} 能力，并负责 NBT 序列化。 */
public final class MaidSettingsProvider implements ICapabilityProvider, INBTSerializable<CompoundTag> {

    private final MaidSettings settings;
    private final LazyOptional<MaidSettings> optional;

    public MaidSettingsProvider(MaidSettings settings) {
        this.settings = settings;
        // Built once, so every lookup shares one LazyOptional and one settings object.
        this.optional = LazyOptional.of(() -> settings);
    }

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Compared by identity against the single capability instance; the side argument is
        // ignored.
        return cap == MaidCapabilities.MAID_SETTINGS ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() { return settings.serializeNBT(); }

    @Override
    public void deserializeNBT(CompoundTag nbt) { settings.deserializeNBT(nbt); }
}
