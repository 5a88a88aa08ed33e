package com.ixdatix;

import com.github.tartaricacid.touhoulittlemaid.block.BlockMaidBed;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

/** The host's part for tests: loads the mod once per JVM and builds a small flat world. */
public final class TestWorld {
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer owner;
    public final Minecraft client;

    private TestWorld(Path dir, Dist dist, String... mods) {
        ModLoader.load(dist, dir, mods);
        server = new MinecraftServer(dir.resolve("world"));
        level = server.overworld();
        for (int x = -24; x <= 24; x++) {
            for (int z = -24; z <= 24; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.m_49966_());
        }
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Owner"));
        player.setPos(0.5, 64, 0.5);
        client = dist == Dist.CLIENT ? new Minecraft(dir.toFile()) : null;
        if (client != null) {
            // the client sees the server's world and is that player, so packets to it are handled
            client.f_91073_ = new ClientLevel(level);
            client.f_91074_ = player;
        }
        owner = server.login(player);
    }

    public static TestWorld server(Path dir, String... mods) {
        return new TestWorld(dir, Dist.DEDICATED_SERVER, mods);
    }

    public static TestWorld client(Path dir, String... mods) {
        return new TestWorld(dir, Dist.CLIENT, mods);
    }

    /** An owned maid at x/z on the floor. */
    public EntityMaid maid(double x, double z) {
        EntityMaid maid = new EntityMaid(level);
        maid.tame(owner);
        maid.setPos(x, 64, z);
        level.addEntity(maid);
        return maid;
    }

    /** A maid bed with its head at x/z facing north, set as the maid's sleep point when one is given. */
    public BlockPos bed(int x, int z, EntityMaid sleeper) {
        BlockPos head = new BlockPos(x, 64, z);
        BlockMaidBed.place(level, head, Direction.NORTH, DyeColor.PINK);
        if (sleeper != null) sleeper.getSchedulePos().setSleepPos(head, Level.OVERWORLD.m_135782_());
        return head;
    }

    /** Sends a packet to the server from the client as another player for the time being. */
    public void sendAs(ServerPlayer player, Object message) {
        client.f_91074_ = player;
        try {
            com.ixdatix.network.IxdaTixNetwork.CHANNEL.sendToServer(message);
        } finally {
            client.f_91074_ = owner;
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }
}
