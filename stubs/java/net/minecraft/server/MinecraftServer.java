// Stand-in for Minecraft's MinecraftServer: a world folder, levels, players, commands, advancements and a single-player owner.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private GameProfile singleplayerOwner;

    /** A server for the world in a folder: builds the overworld, loads advancements, registers commands. */
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        addLevel(Level.OVERWORLD);
        advancements.loadFromClasspath();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    /** Names the player who owns this world when it is played in single player; null on a dedicated server. */
    public void setSingleplayerOwner(GameProfile owner) {
        this.singleplayerOwner = owner;
    }

    /** Whether the profile is the single-player world's owner. */
    public boolean m_7779_(GameProfile profile) {
        return singleplayerOwner != null && singleplayerOwner.getName().equals(profile.getName());
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public CommandDispatcher<CommandSourceStack> dispatcher() {
        return dispatcher;
    }

    public ServerLevel addLevel(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, d -> new ServerLevel(this, d));
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public void tick() {
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
    }

    /** A player logs in to the overworld at 0 64 0; posts PlayerEvent.PlayerLoggedInEvent. */
    public ServerPlayer addPlayer(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, overworld(), new GameProfile(id, name));
        player.m_6021_(0.5, 64, 0.5);
        return login(player);
    }

    /** Logs in an already built (e.g. loaded) player. */
    public ServerPlayer login(ServerPlayer player) {
        player.m_9236_().addEntity(player);
        playerList.m_11314_().add(player);
        player.m_8960_();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Respawns a player (dead, or back from the End) as a new object in its place; posts PlayerEvent.Clone. */
    public ServerPlayer respawn(ServerPlayer old) {
        ServerPlayer fresh = new ServerPlayer(this, old.serverLevel(), old.m_36316_());
        fresh.setPermissionLevel(old.getPermissionLevel());
        fresh.m_6021_(old.m_20185_(), old.m_20186_(), old.m_20189_());
        old.discard();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old));
        playerList.m_11314_().replaceAll(p -> p == old ? fresh : p);
        fresh.m_9236_().addEntity(fresh);
        fresh.m_8960_();
        return fresh;
    }

    /** Runs a command line for a source; a syntax error is reported to the source and gives 0. */
    public int runCommand(CommandSourceStack source, String line) {
        try {
            return dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        }
    }
}
