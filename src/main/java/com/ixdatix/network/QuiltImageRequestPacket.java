/*
 * Answers a client that asks for a stored picture by its hash. On the server thread the handler
 * reads the file through QuiltImageStore and sends nothing if there is none. Otherwise it cuts the
 * bytes into CHUNK-sized pieces and sends each one as a QuiltImagePacket to the requesting player
 * only, in index order.
 */
package com.ixdatix.network;

import java.util.Arrays;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** A client missing a quilt picture asks the server for it; the answer comes back in chunks. */
public final class QuiltImageRequestPacket
{
    private final String hash;

    public QuiltImageRequestPacket(String hash)
    {
        this.hash = hash;
    }

    public static void encode(QuiltImageRequestPacket packet, FriendlyByteBuf buf)
    {
        buf.m_130072_(packet.hash, 64);
    }

    public static QuiltImageRequestPacket decode(FriendlyByteBuf buf)
    {
        return new QuiltImageRequestPacket(buf.m_130136_(64));
    }

    public static void handle(QuiltImageRequestPacket packet, Supplier<NetworkEvent.Context> ctxSupplier)
    {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        if (player == null) return;

        ctx.enqueueWork(() ->
        {
            byte[] bytes = QuiltImageStore.read(player.m_9236_().m_7654_(), packet.hash);
            if (bytes == null) return;
            // Ceiling division. Example: 70000 bytes with CHUNK 30000 gives (70000 + 29999) /
            // 30000 = 3 pieces. An empty file gives 0 pieces, so nothing is sent.
            int total = (bytes.length + QuiltImageStore.CHUNK - 1) / QuiltImageStore.CHUNK;
            for (int i = 0; i < total; i++)
            {
                // Piece i runs from i * CHUNK to the next boundary or the end of the array. In the
                // 70000-byte example the last piece covers bytes 60000 to 70000, which is 10000
                // long.
                int from = i * QuiltImageStore.CHUNK;
                IxdaTixNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new QuiltImagePacket(packet.hash, i, total,
                        Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + QuiltImageStore.CHUNK))));
            }
        });
    }
}
