/*
 * Takes a client request to replace the server-wide list of task names kept in WINTER_SKIP_TASKS,
 * sent along with the id of a maid. decode caps the list, SkipTaskSelection normalizes it, and the
 * result is saved to config.
 */
package com.ixdatix.network;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.config.IxdaTixConfig;
import com.ixdatix.winter.SkipTaskSelection;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class SaveSkipTasksPacket
{
    /**
     * This caps the entries read in decode: a claimed count of 600 results in only 512 strings
     * being read.
     */
    private static final int MAX_TASKS = 512;

    private final int entityId;
    private final List<String> tasks;

    public SaveSkipTasksPacket(int entityId, List<String> tasks)
    {
        this.entityId = entityId;
        // List.copyOf makes the packet's list immutable, and it throws on a null list or a null
        // entry.
        this.tasks = List.copyOf(tasks);
    }

    public static void encode(SaveSkipTasksPacket packet, FriendlyByteBuf buf)
    {
        buf.m_130130_(packet.entityId);
        buf.m_130130_(packet.tasks.size());
        for (String task : packet.tasks) buf.m_130072_(task, 128);
    }

    public static SaveSkipTasksPacket decode(FriendlyByteBuf buf)
    {
        int entityId = buf.m_130242_();
        int size = Math.min(buf.m_130242_(), MAX_TASKS);
        List<String> tasks = new ArrayList<>(size);
        for (int i = 0; i < size; i++) tasks.add(buf.m_130136_(128));
        return new SaveSkipTasksPacket(entityId, tasks);
    }

    public static void handle(SaveSkipTasksPacket packet, Supplier<NetworkEvent.Context> ctxSupplier)
    {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        if (player == null) return;
        // The id only has to name a maid; m_21830_ is not consulted here.
        if (!(player.m_9236_().m_6815_(packet.entityId) instanceof EntityMaid)) return;
        // The task list is server-wide config, so only an operator or the owner of a single-player
        // world may change it.
        if (!player.m_20310_(2) && !player.m_9236_().m_7654_().m_7779_(player.m_36316_())) return;

        ctx.enqueueWork(() ->
        {
            // normalize runs before set, so the config receives SkipTaskSelection's form of the
            // list, which SPEC.save then persists.
            IxdaTixConfig.WINTER_SKIP_TASKS.set(SkipTaskSelection.normalize(packet.tasks));
            IxdaTixConfig.SPEC.save();
        });
    }
}
