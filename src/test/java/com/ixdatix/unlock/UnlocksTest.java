package com.ixdatix.unlock;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.TestWorld;
import com.ixdatix.client.ClientUnlocks;
import com.ixdatix.network.IxdaTixNetwork;
import com.ixdatix.network.OpenSettingsPacket;
import com.ixdatix.network.SyncUnlocksPacket;
import com.ixdatix.network.UnlockToastPacket;
import com.mojang.authlib.GameProfile;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Unlocks and UnlockRules' public calls, without Serene Seasons. */
class UnlocksTest {
    static final List<String> SEASONS = List.of("spring_cherry", "summer_sunflower", "autumn", "winter");
    static TestWorld w;

    @BeforeAll
    static void load(@TempDir Path dir) {
        w = TestWorld.client(dir);
    }

    static long sent(ServerPlayer p, Class<?> type) {
        return IxdaTixNetwork.CHANNEL.log().stream().filter(s -> s.player() == p && s.type() == type).count();
    }

    static boolean unlocked(ServerPlayer p, String target) {
        return UnlockRules.isUnlocked(p, target);
    }

    static ServerPlayer fresh(String name) {
        return new ServerPlayer(w.server, w.level, new GameProfile(UUID.randomUUID(), name));
    }

    static EntityMaid maidOf(ServerPlayer p, int x) {
        EntityMaid maid = new EntityMaid(w.level);
        maid.tame(p);
        maid.setPos(x, 64, 0);
        w.level.addEntity(maid);
        return maid;
    }

    static void bonemealCherry(ServerPlayer p) {
        BlockPos pos = new BlockPos(3, 64, 3);
        w.level.setBlock(pos, Blocks.f_271334_.m_49966_());
        BoneMealItem.applyBonemeal(new ItemStack(Items.BONE_MEAL), w.level, pos, p);
    }

    @Test
    void loginWithoutSereneSeasonsGrantsTheFourSeasonsOnceWithoutToasts() {
        ServerPlayer newcomer = w.server.addPlayer("Newcomer");
        SEASONS.forEach(t -> assertTrue(unlocked(newcomer, t), t));
        assertEquals(0, sent(newcomer, UnlockToastPacket.class));
        assertEquals(List.of(), UnlockCapabilities.of(newcomer).unlocked().stream().filter(t -> !SEASONS.contains(t)).toList());
        // the client (w.owner) got the same at its login
        assertTrue(SEASONS.stream().allMatch(ClientUnlocks::isUnlocked));
        assertEquals(List.of(1, 1), List.of(ClientUnlocks.progressOf("winter")[0], ClientUnlocks.progressOf("winter")[1]));
        // a player whose fallback was already spent (first login with Serene Seasons) never gets it
        ServerPlayer later = fresh("Later");
        UnlockCapabilities.of(later).setSeasonFallbackDone();
        w.server.login(later);
        assertTrue(SEASONS.stream().noneMatch(t -> unlocked(later, t)));
    }

    @Test
    void eventsMaidsAndStatsUnlockWithOneToastAndASyncEach() {
        ServerPlayer owner = w.owner;
        List<Runnable> causes = List.of(
                () -> bonemealCherry(owner),
                () -> {
                    Sheep a = EntityType.SHEEP.create(w.level);
                    Sheep b = EntityType.SHEEP.create(w.level);
                    a.setInLove(owner);
                    a.spawnChildFromBreeding(w.level, b);
                },
                () -> EntityType.CAT.create(w.level).tame(owner),
                () -> {
                    for (int i = 0; i < 3; i++) w.maid(6 + 2 * i, -6);
                    w.tick(20);
                },
                () -> {
                    owner.m_8951_().increment(Stats.f_12982_, Items.f_42575_, 3);
                    w.tick(20);
                },
                () -> {
                    owner.m_8951_().increment(Stats.f_12981_, Items.f_42502_, 1);
                    w.tick(20);
                });
        List<String> targets = List.of("spring_blossom", "sheep", "cat", "thick_gingham", "watermelon", "cake");
        for (int i = 0; i < targets.size(); i++) {
            String target = targets.get(i);
            assertFalse(ClientUnlocks.isUnlocked(target), target);
            long toasts = sent(owner, UnlockToastPacket.class);
            long syncs = sent(owner, SyncUnlocksPacket.class);
            int shown = w.client.m_91300_().history().size();
            causes.get(i).run();
            assertTrue(unlocked(owner, target), target);
            assertEquals(toasts + 1, sent(owner, UnlockToastPacket.class), target);
            assertEquals(syncs + 1, sent(owner, SyncUnlocksPacket.class), target);
            assertEquals(shown + 1, w.client.m_91300_().history().size(), target);
            assertTrue(ClientUnlocks.isUnlocked(target), target);
        }
        assertArrayEquals(new int[] {3, 3}, ClientUnlocks.progressOf("thick_gingham"));
        assertTrue(UnlockRules.hasRule("cat"));
        assertFalse(UnlockRules.hasRule("cotton"));
        assertTrue(unlocked(owner, "cotton"), "no rule: always unlocked");
    }

    /** Progress is capped at the goal; a maid beyond 32 blocks and a repeated flag count for nothing. */
    @Test
    void progressCapsAtTheGoalAndFlagsCountOnce() {
        ServerPlayer p = w.server.addPlayer("Edges");
        p.m_6021_(200.5, 64, 0.5);
        for (int x : new int[] {202, 204, 240}) maidOf(p, x);
        p.m_8951_().increment(Stats.f_12982_, Items.f_42575_, 2);
        w.tick(20);
        assertFalse(unlocked(p, "thick_gingham"), "the third maid is too far");
        assertFalse(unlocked(p, "watermelon"));
        assertTrue(UnlockRules.progress(p).containsAll(List.of(
                new UnlockRules.Progress("thick_gingham", 2, 3), new UnlockRules.Progress("watermelon", 2, 3))));
        for (int x : new int[] {206, 208}) maidOf(p, x);
        p.m_8951_().increment(Stats.f_12982_, Items.f_42575_, 3);
        w.tick(20);
        assertTrue(unlocked(p, "thick_gingham") && unlocked(p, "watermelon"));
        assertTrue(UnlockRules.progress(p).containsAll(List.of(
                new UnlockRules.Progress("thick_gingham", 3, 3), new UnlockRules.Progress("watermelon", 3, 3))));
        bonemealCherry(p);
        int before = IxdaTixNetwork.CHANNEL.log().size();
        bonemealCherry(p);
        assertEquals(before, IxdaTixNetwork.CHANNEL.log().size(), "a flag held already sends nothing");
    }

    @Test
    void openingSettingsSendsTheCurrentProgress() {
        ServerPlayer p = w.server.addPlayer("Opener");
        p.m_6021_(-200.5, 64, 0.5);
        maidOf(p, -202);
        int id = maidOf(p, -204).m_19879_();
        w.tick(20);
        w.sendAs(p, new OpenSettingsPacket(id));
        assertArrayEquals(new int[] {2, 3}, ClientUnlocks.progressOf("thick_gingham"));
    }

    @Test
    void unlocksStayAfterDeathTheEndAndSaveAndLoad() throws Exception {
        ServerPlayer p = w.server.addPlayer("Mortal");
        EntityType.CAT.create(w.level).tame(p);
        p.setHealth(0F);
        ServerPlayer dead = w.server.respawn(p);
        assertTrue(unlocked(dead, "cat"));
        ServerPlayer reborn = w.server.respawn(dead); // alive: back from the End
        assertTrue(unlocked(reborn, "cat"));
        assertTrue(unlocked(reborn, "winter"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        NbtIo.write(reborn.save(new CompoundTag()), new DataOutputStream(bytes));
        ServerPlayer loaded = fresh("Mortal");
        loaded.load(NbtIo.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
        assertTrue(unlocked(loaded, "cat"));
        assertTrue(UnlockCapabilities.of(loaded).seasonFallbackDone());
    }
}
