/*
 * Takes a client request to change one maid's quilt border, applies it on the server and then
 * broadcasts a SyncQuiltStylePacket to the clients tracking that maid. handle checks the sender,
 * the maid and ownership before queueing anything. The queued work stores the border, may award an
 * achievement, runs unlock evaluation again and sends the sync.
 */
package com.ixdatix.network;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.advancement.Achievements;
import com.ixdatix.client.quilt.QuiltBorder;
import com.ixdatix.config.IxdaTixConfig;
import com.ixdatix.maid.MaidCapabilities;
import com.ixdatix.unlock.UnlockHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public final class SaveQuiltBorderPacket
{
    private final int entityId;
    private final String borderId;

    public SaveQuiltBorderPacket(int entityId, String borderId)
    {
        this.entityId = entityId;
        // A null border id becomes empty, so encode always has a string to write.
        this.borderId = borderId == null ? "" : borderId;
    }

    public static void encode(SaveQuiltBorderPacket packet, FriendlyByteBuf buf)
    {
        buf.m_130130_(packet.entityId);
        buf.m_130072_(packet.borderId, 32);
    }

    public static SaveQuiltBorderPacket decode(FriendlyByteBuf buf)
    {
        return new SaveQuiltBorderPacket(buf.m_130242_(), buf.m_130136_(32));
    }

    public static void handle(SaveQuiltBorderPacket packet, Supplier<NetworkEvent.Context> ctxSupplier)
    {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        if (player == null) return;
        // The id must resolve, in the sender's level, to an EntityMaid. Any other entity, or no
        // entity, ends the handling here without a reply.
        if (!(player.m_9236_().m_6815_(packet.entityId) instanceof EntityMaid maid)) return;
        if (!maid.m_21830_(player) && !player.m_20310_(2)) return;

        ctx.enqueueWork(() ->
        {
            // QuiltBorder.of turns the raw string into a border. While QUILT_LOCK_ALL is on, only
            // the none border can be set, and no m_20310_ check gets past that.
            QuiltBorder border = QuiltBorder.of(packet.borderId);
            if (IxdaTixConfig.QUILT_LOCK_ALL.get() && !border.isNone()) return;
            String beforeBorder = MaidCapabilities.of(maid).quiltBorder();
            MaidCapabilities.of(maid).setQuiltBorder(border.id);
            // FLUFFY needs a real change: setting border X when the maid already had X awards
            // nothing, and neither does setting none.
            if (!border.isNone() && !border.id.equals(beforeBorder)) Achievements.award(player, Achievements.FLUFFY, 1);
            UnlockHandler.evaluate(player);
            // The sync carries the maid's stored style and stored params unchanged, so tracking
            // clients keep those while the border updates.
            IxdaTixNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY.with(() -> maid),
                    new SyncQuiltStylePacket(maid.m_19879_(), maidQuilt(maid), border.id, MaidCapabilities.of(maid).quiltParams()));
        });
    }

    private static String maidQuilt(EntityMaid maid) { return MaidCapabilities.of(maid).quiltStyle(); }
}
