/*
 * Carries one maid's quilt style, border and params from the server into ClientQuiltStyles. The
 * server sends it after a style or border save. Through the StartTracking subscriber, it also goes
 * to each player who begins tracking a maid, so a player who arrives late sees the same look as
 * everyone else.
 */
package com.ixdatix.network;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.client.ClientQuiltStyles;
import com.ixdatix.client.quilt.QuiltParams;
import com.ixdatix.maid.MaidCapabilities;
import com.ixdatix.maid.MaidSettings;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "touhou_maid_sleep_well")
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

    /**
     * Layout: entity id, then style id with limit 64, then border id with limit 32, then params as
     * NBT. decode reads in this same order with the same limits.
     */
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

    /** A player who starts tracking a maid gets her style, border and params, as tracking clients do on a change. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event)
    {
        // Only a server player who starts tracking a maid gets a packet; other targets, and
        // players that are not ServerPlayer, are ignored.
        if (!(event.getTarget() instanceof EntityMaid maid) || !(event.getEntity() instanceof ServerPlayer player)) return;
        MaidSettings settings = MaidCapabilities.of(maid);
        IxdaTixNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncQuiltStylePacket(maid.m_19879_(), settings.quiltStyle(), settings.quiltBorder(), settings.quiltParams()));
    }

    public static void handle(SyncQuiltStylePacket packet, Supplier<NetworkEvent.Context> ctxSupplier)
    {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // Dist.CLIENT gating means ClientQuiltStyles.put runs only on the client side.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientQuiltStyles.put(
                        packet.entityId, packet.styleId, packet.borderId, packet.params)));
        // setPacketHandled(true) marks the message as consumed once the update is queued.
        ctx.setPacketHandled(true);
    }
}
