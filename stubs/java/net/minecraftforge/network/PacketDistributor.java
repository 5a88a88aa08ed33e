// Stand-in for Forge's PacketDistributor: picks the players a server-to-client message goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PacketDistributor<T> {
    /** Players within this distance of an entity track it. */
    public static final double TRACKING_RANGE = 160.0;

    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    /**
     * Forge uses the server's entity tracker, whose range varies by entity type and view distance;
     * here any other player in the level within TRACKING_RANGE counts.
     */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(entity ->
            entity.m_9236_().m_6907_().stream()
                    .filter(p -> p != entity && p instanceof ServerPlayer
                            && p.m_20280_(entity) <= TRACKING_RANGE * TRACKING_RANGE)
                    .map(p -> (ServerPlayer) p)
                    .toList());

    private final Function<T, List<ServerPlayer>> targets;

    private PacketDistributor(Function<T, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> targets.apply(input.get()));
    }

    public static final class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        /** Host-only: the players this target reaches now. */
        public List<ServerPlayer> players() {
            return players.get();
        }
    }
}
