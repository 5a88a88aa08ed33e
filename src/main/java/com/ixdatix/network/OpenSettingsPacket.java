/*
 * Opens the maid settings menu in answer to a client request that carries only the maid's entity
 * id. The handler drops the request if there is no sender, if the id does not resolve to an
 * EntityMaid, or if both sender checks fail. Otherwise, on the server thread, it reads the maid's
 * settings and four config and mod flags once. It then sends the quilt catalog and unlock progress
 * to the player, and only after that opens the menu, passing the same eight values both to the
 * server container and to the buffer that goes with the open-screen message.
 */
package com.ixdatix.network;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.config.IxdaTixConfig;
import com.ixdatix.gui.IxdaTixContainer;
import com.ixdatix.maid.MaidCapabilities;
import com.ixdatix.maid.MaidSettings;
import com.ixdatix.quilt.QuiltCatalog;
import com.ixdatix.unlock.UnlockHandler;
import com.ixdatix.winter.SeasonBridge;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

/** Sent by the maid tab: opens the settings menu for the maid with a snapshot of her settings. */
public final class OpenSettingsPacket
{
    /**
     * Only meaningful in the sender's level at the time the packet is handled.
     */
    private final int entityId;

    public OpenSettingsPacket(int entityId)
    {
        this.entityId = entityId;
    }

    public static void encode(OpenSettingsPacket packet, FriendlyByteBuf buf)
    {
        buf.m_130130_(packet.entityId);
    }

    public static OpenSettingsPacket decode(FriendlyByteBuf buf)
    {
        // Must read back exactly what encode writes, in the same order.
        return new OpenSettingsPacket(buf.m_130242_());
    }

    public static void handle(OpenSettingsPacket packet, Supplier<NetworkEvent.Context> ctxSupplier)
    {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        // Without a sender there is no player to open a menu for, so nothing happens.
        if (player == null) return;
        if (!(player.m_9236_().m_6815_(packet.entityId) instanceof EntityMaid maid)) return;
        // One passing check is enough; if both fail the request is dropped without any reply.
        if (!maid.m_21830_(player) && !player.m_20310_(2)) return;

        ctx.enqueueWork(() ->
        {
            MaidSettings settings = MaidCapabilities.of(maid);
            // The flags are read into locals once, so the server container and the client copy
            // written below get identical values.
            boolean sleepFallback = IxdaTixConfig.SLEEP_FALLBACK_ENABLED.get();
            boolean campfireFlee = IxdaTixConfig.CAMPFIRE_FLEE_ENABLED.get();
            boolean sereneSeasons = SeasonBridge.sereneSeasonsLoaded();
            boolean locked = IxdaTixConfig.QUILT_LOCK_ALL.get();
            // The quilt wall lists the saved quilts and the player's unlock progress, so the catalog
            // and the unlocks go out before the menu opens.
            QuiltCatalog.sendTo(player);
            UnlockHandler.sync(player);
            // The create arguments and the writeData arguments must keep the same count and order.
            // The client builds its menu from the written buffer, so a mismatch would show
            // settings that differ from the server's.
            NetworkHooks.openScreen(player,
                    IxdaTixContainer.create(packet.entityId, sleepFallback, campfireFlee, settings.winterSkip(),
                            settings.lieIn(), sereneSeasons, settings.quiltStyle(), locked),
                    buf -> IxdaTixContainer.writeData(buf, packet.entityId, sleepFallback, campfireFlee,
                            settings.winterSkip(), settings.lieIn(), sereneSeasons, settings.quiltStyle(), locked));
        });
    }
}
