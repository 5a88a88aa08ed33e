/*
 * Takes a client request to set one boolean setting, chosen by a one-byte key. Two keys write
 * server-wide config and save it at once, and two write settings of the addressed maid. Every key
 * has to pass the maid check and the owner-or-m_20310_(2) check. The server-wide keys also need
 * m_20310_(2) or m_7779_ on the sender's profile.
 */
package com.ixdatix.network;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.config.IxdaTixConfig;
import com.ixdatix.maid.MaidCapabilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Persists a single boolean setting change. */
public final class SaveSettingPacket
{
    /**
     * Keys are sent as single bytes and matched in the switch in handle, so the client must use
     * these same numbers.
     */
    public static final byte KEY_SLEEP_FALLBACK = 0;
    public static final byte KEY_CAMPFIRE_FLEE = 1;
    public static final byte KEY_WINTER_SKIP = 2;
    /** Per-maid lie-in setting. */
    public static final byte KEY_LIE_IN = 3;

    private final int entityId;
    private final byte key;
    private final boolean value;

    public SaveSettingPacket(int entityId, byte key, boolean value)
    {
        this.entityId = entityId;
        this.key = key;
        this.value = value;
    }

    public static void encode(SaveSettingPacket packet, FriendlyByteBuf buf)
    {
        buf.m_130130_(packet.entityId);
        buf.writeByte(packet.key);
        buf.writeBoolean(packet.value);
    }

    public static SaveSettingPacket decode(FriendlyByteBuf buf)
    {
        return new SaveSettingPacket(buf.m_130242_(), buf.readByte(), buf.readBoolean());
    }

    public static void handle(SaveSettingPacket packet, Supplier<NetworkEvent.Context> ctxSupplier)
    {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        if (player == null) return;
        if (!(player.m_9236_().m_6815_(packet.entityId) instanceof EntityMaid maid)) return;
        if (!maid.m_21830_(player) && !player.m_20310_(2)) return;
        // The sleep fallback and campfire switches are server-wide, so only an operator or the
        // owner of a single-player world may change them.
        boolean global = packet.key == KEY_SLEEP_FALLBACK || packet.key == KEY_CAMPFIRE_FLEE;
        // Example: a maid's owner who fails both m_20310_(2) and m_7779_ sends KEY_CAMPFIRE_FLEE,
        // and the packet is dropped here. The same owner may still send KEY_WINTER_SKIP.
        if (global && !player.m_20310_(2) && !player.m_9236_().m_7654_().m_7779_(player.m_36316_())) return;

        ctx.enqueueWork(() ->
        {
            switch (packet.key)
            {
                case KEY_SLEEP_FALLBACK ->
                {
                    IxdaTixConfig.SLEEP_FALLBACK_ENABLED.set(packet.value);
                    // SPEC.save follows each set so the new server-wide value is persisted right
                    // away.
                    IxdaTixConfig.SPEC.save();
                }
                case KEY_CAMPFIRE_FLEE ->
                {
                    IxdaTixConfig.CAMPFIRE_FLEE_ENABLED.set(packet.value);
                    IxdaTixConfig.SPEC.save();
                }
                case KEY_WINTER_SKIP -> MaidCapabilities.of(maid).setWinterSkip(packet.value);
                case KEY_LIE_IN -> MaidCapabilities.of(maid).setLieIn(packet.value);
                // An unknown key byte passes every check above and then changes nothing.
                default -> {}
            }
        });
    }
}
