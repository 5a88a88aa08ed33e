/*
 * Carries a player's full unlock state from the server: the unlocked target ids and a list of
 * progress rows, each with a target, its current progress and its goal. The client hands both
 * lists to ClientUnlocks.receive.
 */
package com.ixdatix.network;

import com.ixdatix.client.ClientUnlocks;
import com.ixdatix.unlock.UnlockRules;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Full unlock sync: unlocked targets plus current progress rows. */
public final class SyncUnlocksPacket
{
    private final List<String> unlocked;
    private final List<UnlockRules.Progress> progress;

    public SyncUnlocksPacket(List<String> unlocked, List<UnlockRules.Progress> progress)
    {
        // Null lists become empty and all others are copied, so the packet's contents are fixed
        // once it is built.
        this.unlocked = unlocked == null ? List.of() : List.copyOf(unlocked);
        this.progress = progress == null ? List.of() : List.copyOf(progress);
    }

    public static void encode(SyncUnlocksPacket packet, FriendlyByteBuf buf)
    {
        // Layout: a count and then each target with limit 64, followed by a count and then each
        // row as target, progress, goal. An empty state is just two zero counts.
        buf.m_130130_(packet.unlocked.size());
        for (String target : packet.unlocked) buf.m_130072_(target, 64);
        buf.m_130130_(packet.progress.size());
        for (UnlockRules.Progress row : packet.progress)
        {
            buf.m_130072_(row.target(), 64);
            buf.m_130130_(row.progress());
            buf.m_130130_(row.goal());
        }
    }

    public static SyncUnlocksPacket decode(FriendlyByteBuf buf)
    {
        int unlockedSize = buf.m_130242_();
        List<String> unlocked = new ArrayList<>(unlockedSize);
        for (int i = 0; i < unlockedSize; i++) unlocked.add(buf.m_130136_(64));
        int progressSize = buf.m_130242_();
        List<UnlockRules.Progress> progress = new ArrayList<>(progressSize);
        for (int i = 0; i < progressSize; i++)
        {
            // Java evaluates constructor arguments left to right, so target, progress and goal are
            // read in the same order encode wrote them.
            progress.add(new UnlockRules.Progress(buf.m_130136_(64), buf.m_130242_(), buf.m_130242_()));
        }
        return new SyncUnlocksPacket(unlocked, progress);
    }

    public static void handle(SyncUnlocksPacket packet, Supplier<NetworkEvent.Context> ctxSupplier)
    {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientUnlocks.receive(packet.unlocked, packet.progress)));
        ctx.setPacketHandled(true);
    }
}
