// Stand-in for Minecraft's ServerPlayer: a player on the server with a permission level, stats and advancements.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) m_9236_();
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    @Override
    public boolean m_20310_(int level) {
        // The level is a plain field, 0 until setPermissionLevel; Minecraft reads it from the
        // server's operator list.
        return permissionLevel >= level;
    }

    public ServerStatsCounter m_8951_() {
        return server.m_6846_().statsOf(this);
    }

    public PlayerAdvancements m_8960_() {
        return server.m_6846_().advancementsOf(this);
    }
}
