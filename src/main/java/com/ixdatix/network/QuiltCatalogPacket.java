/*
 * Carries a snapshot of the whole quilt catalog from server to client. encode writes the entry
 * count and then each SavedQuilt as a tag. decode reads the count, clamps it to
 * QuiltCatalog.MAX_ENTRIES and reads that many tags back. On a client the list is handed to
 * ClientQuiltCatalog.receive; on a dedicated server the handler only marks the packet handled.
 */
package com.ixdatix.network;

import com.ixdatix.client.ClientQuiltCatalog;
import com.ixdatix.quilt.QuiltCatalog;
import com.ixdatix.quilt.SavedQuilt;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** The world's whole quilt catalog, sent to a client. */
public final class QuiltCatalogPacket
{
    private final List<SavedQuilt> quilts;

    public QuiltCatalogPacket(List<SavedQuilt> quilts)
    {
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list do not
        // alter what is sent. It throws if any entry is null.
        this.quilts = List.copyOf(quilts);
    }

    public static void encode(QuiltCatalogPacket packet, FriendlyByteBuf buf)
    {
        buf.m_130130_(packet.quilts.size());
        for (SavedQuilt quilt : packet.quilts) buf.m_130079_(quilt.save());
    }

    public static QuiltCatalogPacket decode(FriendlyByteBuf buf)
    {
        // Example: a count of MAX_ENTRIES + 5 reads only MAX_ENTRIES tags.
        int size = Math.min(buf.m_130242_(), QuiltCatalog.MAX_ENTRIES);
        List<SavedQuilt> quilts = new ArrayList<>(size);
        for (int i = 0; i < size; i++) quilts.add(SavedQuilt.load(buf.m_130260_()));
        return new QuiltCatalogPacket(quilts);
    }

    public static void handle(QuiltCatalogPacket packet, Supplier<NetworkEvent.Context> ctxSupplier)
    {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The nested supplier means the client-only class is only reached when running on a
        // client.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientQuiltCatalog.receive(packet.quilts)));
        ctx.setPacketHandled(true);
    }
}
