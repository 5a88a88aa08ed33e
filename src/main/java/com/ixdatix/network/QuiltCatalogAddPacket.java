/*
 * Records a quilt picture in the world's quilt catalog under its hash, with a display name and
 * optional render parameters. Both strings are capped at 64 characters on write and on read. When
 * the parameter tag is null, QuiltParams.DEFAULT is used instead.
 */
package com.ixdatix.network;

import com.ixdatix.client.quilt.QuiltParams;
import com.ixdatix.quilt.QuiltCatalog;
import com.ixdatix.quilt.SavedQuilt;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Adds a published picture to the world's quilt catalog, then sends the catalog to everyone. */
public final class QuiltCatalogAddPacket
{
    private final String hash;
    private final String name;
    /**
     * handle treats a null tag as the default parameters.
     */
    private final CompoundTag params;

    public QuiltCatalogAddPacket(String hash, String name, CompoundTag params)
    {
        this.hash = hash;
        this.name = name;
        this.params = params;
    }

    public static void encode(QuiltCatalogAddPacket packet, FriendlyByteBuf buf)
    {
        buf.m_130072_(packet.hash, 64);
        buf.m_130072_(packet.name, 64);
        buf.m_130079_(packet.params);
    }

    public static QuiltCatalogAddPacket decode(FriendlyByteBuf buf)
    {
        return new QuiltCatalogAddPacket(buf.m_130136_(64), buf.m_130136_(64), buf.m_130260_());
    }

    public static void handle(QuiltCatalogAddPacket packet, Supplier<NetworkEvent.Context> ctxSupplier)
    {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        // The level is captured here and used later on the server thread; a sender that is not in
        // a ServerLevel adds nothing.
        if (player == null || !(player.m_9236_() instanceof ServerLevel level)) return;

        ctx.enqueueWork(() ->
        {
            // The put has to come before the broadcast. The broadcast sends the catalog as it
            // stands, so swapping the two lines would send a list without the new entry.
            QuiltCatalog.put(level, new SavedQuilt(packet.hash, packet.name,
                    packet.params == null ? QuiltParams.DEFAULT : QuiltParams.load(packet.params)));
            QuiltCatalog.broadcast(level.m_7654_());
        });
    }
}
