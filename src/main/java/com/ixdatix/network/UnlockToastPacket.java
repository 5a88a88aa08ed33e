/*
 * Names one unlock target, which the client passes to ClientUnlocks.toast on its own side only. A
 * null target is sent as an empty string.
 */
package com.ixdatix.network;

import com.ixdatix.client.ClientUnlocks;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Tells the client to show an unlock toast for a target. */
public final class UnlockToastPacket
{
    private final String target;

    public UnlockToastPacket(String target)
    {
        this.target = target == null ? "" : target;
    }

    public static void encode(UnlockToastPacket packet, FriendlyByteBuf buf)
    {
        // The target is written with limit 64, the same number decode passes and the one
        // SyncUnlocksPacket uses for targets.
        buf.m_130072_(packet.target, 64);
    }

    public static UnlockToastPacket decode(FriendlyByteBuf buf)
    {
        return new UnlockToastPacket(buf.m_130136_(64));
    }

    public static void handle(UnlockToastPacket packet, Supplier<NetworkEvent.Context> ctxSupplier)
    {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientUnlocks.toast(packet.target)));
        ctx.setPacketHandled(true);
    }
}
