package com.ixdatix.network;

import com.ixdatix.client.ClientQuiltStyles;
import com.ixdatix.client.quilt.QuiltParams;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class SyncQuiltStylePacket
{
    private final int entityId;
    private final String styleId;
    private final String borderId;
    private final QuiltParams params;

    public SyncQuiltStylePacket(int entityId, String styleId, String borderId)
    {
        this(entityId, styleId, borderId, QuiltParams.DEFAULT);
    }

    public SyncQuiltStylePacket(int entityId, String styleId,
                                String borderId, QuiltParams params)
    {
        this.entityId = entityId;
        this.styleId = styleId == null ? "" : styleId;
        this.borderId = borderId == null ? "" : borderId;
        this.params = params == null ? QuiltParams.DEFAULT : params;
    }

    public static void encode(SyncQuiltStylePacket packet, FriendlyByteBuf buf)
    {
        buf.m_130130_(packet.entityId);
        buf.m_130072_(packet.styleId, 64);
        buf.m_130072_(packet.borderId, 32);
        buf.m_130079_(packet.params.save());
    }

    public static SyncQuiltStylePacket decode(FriendlyByteBuf buf)
    {
        int entityId = buf.m_130242_();
        String styleId = buf.m_130136_(64);
        String borderId = buf.m_130136_(32);
        return new SyncQuiltStylePacket(entityId, styleId, borderId, QuiltParams.load(buf.m_130260_()));
    }

    public static void handle(SyncQuiltStylePacket packet, Supplier<NetworkEvent.Context> ctxSupplier)
    {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientQuiltStyles.put(
                        packet.entityId, packet.styleId, packet.borderId, packet.params)));
        ctx.setPacketHandled(true);
    }
}
