// Stand-in for Minecraft's PlayerList: the players online, and each player's stats and advancements by UUID.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerStatsCounter;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerStatsCounter> stats = new HashMap<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public ServerStatsCounter statsOf(ServerPlayer player) {
        // Starts an empty counter in memory, whereas Minecraft's list loads it from the world's
        // stats file.
        return stats.computeIfAbsent(player.m_20148_(), id -> new ServerStatsCounter());
    }

    public PlayerAdvancements advancementsOf(ServerPlayer player) {
        PlayerAdvancements a = advancements.computeIfAbsent(player.m_20148_(),
                id -> new PlayerAdvancements(server.getAdvancements()));
        a.setPlayer(player);
        return a;
    }
}
