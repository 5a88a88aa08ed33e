/*
 * Sends quilt style and border packets as several players and checks the gate on them: a locked
 * style is refused until the owner unlocks it, an operator or a custom id gets past it, and
 * lock-all narrows the choice to solid with no border. Each accepted change sends a sync packet to
 * the players tracking the maid, and syncedTo reads those sends back from the channel log after a
 * given position. The tests share one client world, so players added in one test remain in it;
 * some are moved far away so that they do not track maids made later.
 */
package com.ixdatix.network;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.TestWorld;
import com.ixdatix.client.ClientQuiltStyles;
import com.ixdatix.config.IxdaTixConfig;
import com.ixdatix.maid.MaidCapabilities;
import com.ixdatix.maid.MaidSettings;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cat;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Quilt style and border packets, their gate, and the sync to clients tracking the maid. */
class QuiltStyleTest {
    /**
     * A seven-character prefix plus 40 hex characters, 32 from the repeat and 8 more.
     */
    static final String CUSTOM = "custom:" + "0123456789abcdef".repeat(2) + "01234567";
    @TempDir
    static Path dir;
    static TestWorld w;

    @BeforeAll
    static void load() {
        w = TestWorld.client(dir);
    }

    static List<String> syncedTo(int from) {
        List<SimpleChannel.Sent> log = IxdaTixNetwork.CHANNEL.log();
        // Only sync packets logged after from are kept, each as the receiving player's name, with
        // * appended when delivered() is true.
        return log.subList(from, log.size()).stream().filter(s -> s.type() == SyncQuiltStylePacket.class)
                .map(s -> s.player().m_36316_().getName() + (s.delivered() ? "*" : "")).toList();
    }

    @Test
    void lockedStyleIsRefusedUntilUnlockedAndEachChangeReachesTrackingClients() {
        ServerPlayer near = w.server.addPlayer("Near");
        ServerPlayer far = w.server.addPlayer("Far");
        // Moved 400 blocks away so this player does not track the maid and receives no sync.
        far.m_6021_(400, 64, 0);
        EntityMaid maid = w.maid(2, 2);
        int id = maid.m_19879_();
        int from = IxdaTixNetwork.CHANNEL.log().size();

        w.sendAs(w.owner, new SaveQuiltStylePacket(id, "cat"));
        // With no unlock the cat style is ignored, she keeps the default solid, and no sync is
        // sent.
        assertEquals("solid", MaidCapabilities.of(maid).quiltStyle());
        assertEquals(List.of(), syncedTo(from));

        // taming a cat unlocks the cat quilt
        Cat cat = EntityType.CAT.create(w.level);
        w.level.addEntity(cat);
        cat.tame(w.owner);
        w.sendAs(w.owner, new SaveQuiltStylePacket(id, "cat"));
        w.sendAs(w.owner, new SaveQuiltBorderPacket(id, "white"));
        assertEquals("cat", MaidCapabilities.of(maid).quiltStyle());
        assertEquals("cat", ClientQuiltStyles.of(maid));
        assertEquals("white", ClientQuiltStyles.borderOf(maid));
        // One pair for each accepted change: Owner, delivered to the client world, and Near, who
        // tracks her; Far gets neither.
        assertEquals(List.of("Owner*", "Near", "Owner*", "Near"), syncedTo(from));
    }

    @Test
    void aPlayerWhoStartsTrackingAMaidGetsHerQuilt() {
        EntityMaid maid = w.maid(6, -6);
        // Set directly on the server side, so no packet goes out until a player starts tracking
        // her.
        MaidCapabilities.of(maid).setQuiltStyle("silk");
        MaidCapabilities.of(maid).setQuiltBorder("white");
        int from = IxdaTixNetwork.CHANNEL.log().size();
        ServerPlayer later = w.server.addPlayer("Later");
        // One tick lets the new player start tracking her, and that triggers the sync.
        w.tick(1);
        assertEquals(List.of("silk", "white"), List.of(ClientQuiltStyles.of(maid), ClientQuiltStyles.borderOf(maid)));
        // containsAll is used rather than equals because further sync records may be logged in the
        // same tick.
        assertTrue(syncedTo(from).containsAll(List.of("Owner*", "Later")), syncedTo(from).toString());
        // Moved away afterwards so this player does not track maids made in later tests.
        later.m_6021_(0, 64, 400);
    }

    @Test
    void opBypassesUnlocksCustomIdsAreKeptAndLockAllLeavesOnlySolidAndNoBorder() {
        ServerPlayer op = w.server.addPlayer("Op");
        // Level 2 lets this player set a style the owner has not unlocked; the move keeps this
        // player from tracking the maid.
        op.setPermissionLevel(2);
        op.m_6021_(-400, 64, 0);
        EntityMaid maid = w.maid(-2, 2);
        int id = maid.m_19879_();
        MaidSettings settings = MaidCapabilities.of(maid);

        w.sendAs(op, new SaveQuiltStylePacket(id, "sheep"));
        assertEquals("sheep", settings.quiltStyle());
        // The owner can set a custom id without unlocking it.
        w.sendAs(w.owner, new SaveQuiltStylePacket(id, CUSTOM));
        assertEquals(CUSTOM, settings.quiltStyle());
        assertEquals(CUSTOM, ClientQuiltStyles.of(maid));

        // QUILT_LOCK_ALL is shared config, so the finally turns it off again even when an
        // assertion fails.
        IxdaTixConfig.QUILT_LOCK_ALL.set(true);
        try {
            w.sendAs(w.owner, new SaveQuiltStylePacket(id, "custom:" + "f".repeat(40)));
            w.sendAs(w.owner, new SaveQuiltBorderPacket(id, "black"));
            // Under lock-all a new custom id is refused and the earlier one stays, while the black
            // border leaves the border empty.
            assertEquals(CUSTOM, settings.quiltStyle());
            assertEquals("", settings.quiltBorder());
            w.sendAs(w.owner, new SaveQuiltStylePacket(id, "solid"));
            assertEquals("solid", settings.quiltStyle());
            // A border set directly on the server is cleared by an empty-border packet, which
            // lock-all still accepts.
            settings.setQuiltBorder("velvet");
            w.sendAs(w.owner, new SaveQuiltBorderPacket(id, ""));
            assertEquals("", settings.quiltBorder());
        } finally {
            IxdaTixConfig.QUILT_LOCK_ALL.set(false);
        }
    }
}
