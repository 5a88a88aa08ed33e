/*
 * Takes a client request to set a maid's quilt style and its QuiltParams, and checks it against
 * ownership and the unlock rules on the server. Once the change is stored, tracking clients get a
 * SyncQuiltStylePacket that also carries the maid's stored border. The sender may then earn
 * CHANGE_STYLE and SOFT_HAND before unlock evaluation runs again.
 */
package com.ixdatix.network;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.advancement.Achievements;
import com.ixdatix.client.quilt.CustomQuiltLibrary;
import com.ixdatix.client.quilt.QuiltParams;
import com.ixdatix.client.quilt.QuiltStyle;
import com.ixdatix.config.IxdaTixConfig;
import com.ixdatix.maid.MaidCapabilities;
import com.ixdatix.maid.MaidSettings;
import com.ixdatix.unlock.UnlockHandler;
import com.ixdatix.unlock.UnlockRules;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public final class SaveQuiltStylePacket
{
    private final int entityId;
    private final String styleId;
    private final QuiltParams params;

    public SaveQuiltStylePacket(int entityId, String styleId)
    {
        this(entityId, styleId, QuiltParams.DEFAULT);
    }

    public SaveQuiltStylePacket(int entityId, String styleId, QuiltParams params)
    {
        this.entityId = entityId;
        this.styleId = styleId == null ? "" : styleId;
        // Missing params fall back to QuiltParams.DEFAULT, the same value the two-argument
        // constructor passes.
        this.params = params == null ? QuiltParams.DEFAULT : params;
    }

    public static void encode(SaveQuiltStylePacket packet, FriendlyByteBuf buf)
    {
        buf.m_130130_(packet.entityId);
        buf.m_130072_(packet.styleId, 64);
        // Params travel as the NBT that save produces, and decode rebuilds them with
        // QuiltParams.load, so those two must stay in step.
        buf.m_130079_(packet.params.save());
    }

    public static SaveQuiltStylePacket decode(FriendlyByteBuf buf)
    {
        int entityId = buf.m_130242_();
        String styleId = buf.m_130136_(64);
        return new SaveQuiltStylePacket(entityId, styleId, QuiltParams.load(buf.m_130260_()));
    }

    public static void handle(SaveQuiltStylePacket packet, Supplier<NetworkEvent.Context> ctxSupplier)
    {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        if (player == null) return;
        if (!(player.m_9236_().m_6815_(packet.entityId) instanceof EntityMaid maid)) return;
        if (!maid.m_21830_(player) && !player.m_20310_(2)) return;

        ctx.enqueueWork(() ->
        {
            // A custom id must start with CustomQuiltLibrary.ID_PREFIX, be at most 64 characters
            // and hold no slash or backslash. An id that has the prefix but contains a slash is
            // instead passed to QuiltStyle.of, like any built-in name.
            boolean custom = packet.styleId.startsWith(CustomQuiltLibrary.ID_PREFIX) && packet.styleId.length() <= 64
                    && packet.styleId.indexOf('/') < 0 && packet.styleId.indexOf('\\') < 0;
            String id = custom ? packet.styleId : QuiltStyle.of(packet.styleId).id;
            // "solid" is always allowed; any other style must be unlocked and not
            // globally locked, unless the player is an operator.
            if (!MaidSettings.DEFAULT_QUILT.equals(id)
                    && (IxdaTixConfig.QUILT_LOCK_ALL.get() || !UnlockRules.isUnlocked(player, id))
                    && !player.m_20310_(2)) return;
            // Params are stored even when the style id is unchanged, so resending the same style
            // with new params updates them.
            String before = MaidCapabilities.of(maid).quiltStyle();
            MaidCapabilities.of(maid).setQuiltStyle(id);
            MaidCapabilities.of(maid).setQuiltParams(packet.params);
            // The sync sends packet.params directly instead of reading them back, together with
            // the border the maid already had.
            IxdaTixNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY.with(() -> maid),
                    new SyncQuiltStylePacket(maid.m_19879_(), id, MaidCapabilities.of(maid).quiltBorder(), packet.params));
            // CHANGE_STYLE needs an id that differs from the previous one. SOFT_HAND is checked on
            // every accepted save, including one that keeps the same style.
            if (!id.equals(before)) Achievements.award(player, Achievements.CHANGE_STYLE, 1);
            if (softHand(packet.params)) Achievements.award(player, Achievements.SOFT_HAND, 1);
            UnlockHandler.evaluate(player);
        });
    }

    // "Soft Hand": loft and body at their maximum, shell at or above 0.1195.
    private static boolean softHand(QuiltParams p)
    {
        // Example: loft 1.0, body 1.0 and shell 0.12 pass, while shell 0.119 or loft 0.99 fails.
        // The 0.999 bounds let values just under 1, such as 0.9995, still count.
        return p.loft >= 0.999f && p.body >= 0.999f && p.shell >= 0.1195f;
    }
}
