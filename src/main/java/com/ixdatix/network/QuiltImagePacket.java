/*
 * Carries one piece of a stored quilt picture from server to client. Each piece is tagged with the
 * picture hash, its position and the piece count, so the client cache can put the picture back
 * together. decode passes QuiltImageStore.CHUNK when reading the bytes, and CHUNK is also the size
 * the request handler cuts pieces to.
 */
package com.ixdatix.network;

import com.ixdatix.client.QuiltImageCache;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** One chunk of a stored quilt picture sent to a client that asked for it. */
public final class QuiltImagePacket
{
    private final String hash;
    /**
     * Zero-based position of this piece among total.
     */
    private final int index;
    /**
     * The number of pieces in the whole picture. Every piece of one picture carries the same
     * value.
     */
    private final int total;
    private final byte[] chunk;

    public QuiltImagePacket(String hash, int index, int total, byte[] chunk)
    {
        this.hash = hash;
        this.index = index;
        this.total = total;
        this.chunk = chunk;
    }

    public static void encode(QuiltImagePacket packet, FriendlyByteBuf buf)
    {
        buf.m_130072_(packet.hash, 64);
        buf.m_130130_(packet.index);
        buf.m_130130_(packet.total);
        buf.m_130087_(packet.chunk);
    }

    public static QuiltImagePacket decode(FriendlyByteBuf buf)
    {
        // Java evaluates the arguments left to right, which makes the reads follow encode's order.
        // Reordering the constructor arguments here would swap index and total.
        return new QuiltImagePacket(buf.m_130136_(64), buf.m_130242_(), buf.m_130242_(), buf.m_130101_(QuiltImageStore.CHUNK));
    }

    public static void handle(QuiltImagePacket packet, Supplier<NetworkEvent.Context> ctxSupplier)
    {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> QuiltImageCache.receiveChunk(packet.hash, packet.index, packet.total, packet.chunk)));
        ctx.setPacketHandled(true);
    }
}
