/*
 * Carries one piece of a quilt picture uploaded by a client, with the same layout as
 * QuiltImagePacket: hash, index, total and the piece bytes. Apart from needing a sender, the
 * handler checks nothing itself. On the server thread it passes everything to
 * QuiltImageStore.receive. That method checks the hash and the index range and collects the pieces
 * in memory. It stores the file only when the last piece arrives and the assembled bytes hash to
 * the given value.
 */
package com.ixdatix.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** One chunk of a quilt picture uploaded by a client; the server keeps the whole picture under its hash. */
public final class QuiltImageUploadPacket
{
    private final String hash;
    private final int index;
    private final int total;
    private final byte[] chunk;

    public QuiltImageUploadPacket(String hash, int index, int total, byte[] chunk)
    {
        this.hash = hash;
        this.index = index;
        this.total = total;
        this.chunk = chunk;
    }

    public static void encode(QuiltImageUploadPacket packet, FriendlyByteBuf buf)
    {
        buf.m_130072_(packet.hash, 64);
        buf.m_130130_(packet.index);
        buf.m_130130_(packet.total);
        buf.m_130087_(packet.chunk);
    }

    public static QuiltImageUploadPacket decode(FriendlyByteBuf buf)
    {
        return new QuiltImageUploadPacket(buf.m_130136_(64), buf.m_130242_(), buf.m_130242_(), buf.m_130101_(QuiltImageStore.CHUNK));
    }

    public static void handle(QuiltImageUploadPacket packet, Supplier<NetworkEvent.Context> ctxSupplier)
    {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        if (player == null) return;
        // receive appends each piece, and index 0 starts a fresh buffer. Pieces therefore have to
        // arrive in index order, starting from 0.
        ctx.enqueueWork(() -> QuiltImageStore.receive(player.m_9236_().m_7654_(), packet.hash, packet.index, packet.total, packet.chunk));
    }
}
