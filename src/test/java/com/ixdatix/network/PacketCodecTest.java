/*
 * Drives packets through the mod's channel to check size limits from both sides: an object over
 * its limit fails when it is encoded on send, and bytes written by hand past a limit fail when
 * they are decoded. Both tests share one client world built once, so maids, permission levels and
 * config changes made in one test remain for the other. The wire helper takes a message's id byte
 * from an earlier send in the channel log, so a real packet of a type must be sent before wire can
 * build bytes for that type.
 */
package com.ixdatix.network;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.TestWorld;
import com.ixdatix.client.ClientQuiltCatalog;
import com.ixdatix.config.IxdaTixConfig;
import com.ixdatix.maid.MaidCapabilities;
import com.ixdatix.quilt.QuiltCatalog;
import com.ixdatix.quilt.SavedQuilt;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The limits the mod's packet codecs put on strings, chunks and list sizes, on the wire of its channel. */
class PacketCodecTest {
    static final SimpleChannel CHANNEL = IxdaTixNetwork.CHANNEL;
    @TempDir
    static Path dir;
    static TestWorld w;

    @BeforeAll
    static void load() {
        // Built once for the class, so both tests use the same world, owner and config.
        w = TestWorld.client(dir);
    }

    /** Bytes as a (possibly tampered) sender would put them on the wire after the message id of {@code type}. */
    static byte[] wire(Class<?> type, Consumer<FriendlyByteBuf> body) {
        // The first byte of an earlier send of this type is its message id; if no such send is
        // logged, orElseThrow fails the test.
        byte id = CHANNEL.log().stream().filter(s -> s.type() == type).findFirst().orElseThrow().bytes()[0];
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(id);
        body.accept(buf);
        // unwrap gives the underlying buffer, so getBytes copies exactly the bytes written above.
        return ByteBufUtil.getBytes(buf.unwrap());
    }

    @Test
    void stringsAndChunksAreHeldToTheirLimitsWhenWrittenAndWhenRead() {
        EntityMaid her = w.maid(1, 1);
        int id = her.m_19879_();
        // Seven prefix characters plus 57 make 64, accepted here as the longest style; one more
        // character is refused below.
        String longest = "custom:" + "a".repeat(57);
        CHANNEL.sendToServer(new SaveQuiltStylePacket(id, longest));
        assertEquals(longest, MaidCapabilities.of(her).quiltStyle());

        // Forty characters shaped like a hash; the image request appends 25 more to go past its
        // limit.
        String hash = "ab".repeat(20);
        for (Object tooLong : List.of(new SaveQuiltStylePacket(id, longest + "a"),
                new SaveQuiltBorderPacket(id, "b".repeat(33)),
                new SaveSkipTasksPacket(id, List.of("t".repeat(129))),
                new QuiltCatalogAddPacket(hash, "n".repeat(65), null),
                new QuiltImageRequestPacket(hash + "c".repeat(25)))) {
            // A value over its limit fails on send with IllegalArgumentException, before any bytes
            // reach the wire.
            assertThrows(IllegalArgumentException.class, () -> CHANNEL.sendToServer(tooLong), tooLong.getClass().getName());
        }
        // The server-to-client sync packet checks its border the same way, here 33 characters.
        assertThrows(IllegalArgumentException.class, () -> CHANNEL.send(PacketDistributor.PLAYER.with(() -> w.owner),
                new SyncQuiltStylePacket(id, "solid", "b".repeat(33))));

        // What a tampered client writes past a limit is refused when read.
        byte[] style = wire(SaveQuiltStylePacket.class, b -> {
            b.m_130130_(id);
            // The write itself allows up to 100 characters, so the 65-character style reaches the
            // wire and only the reader's limit can refuse it.
            b.m_130072_(longest + "a", 100);
            b.m_130079_(new CompoundTag());
        });
        // A read past the limit fails with IllegalStateException, a different type from the
        // encode-side check.
        assertThrows(IllegalStateException.class, () -> CHANNEL.decode(style));
        // A chunk one byte longer than QuiltImageStore.CHUNK is refused both on an upload to the
        // server and on an image sent to a client.
        assertThrows(IllegalStateException.class,
                () -> CHANNEL.sendToServer(new QuiltImageUploadPacket(hash, 0, 1, new byte[QuiltImageStore.CHUNK + 1])));
        assertThrows(IllegalStateException.class, () -> CHANNEL.send(PacketDistributor.PLAYER.with(() -> w.owner),
                new QuiltImagePacket(hash, 0, 1, new byte[QuiltImageStore.CHUNK + 1])));
    }

    @Test
    void listCountsClaimedOnTheWireAreCappedAtMaxTasksAndMaxEntries() {
        int id = w.maid(-1, 1).m_19879_();
        // Without level 2 the task list is not written, and the capped list could not be checked
        // in the config.
        w.owner.setPermissionLevel(2); // the task list is server-wide
        CHANNEL.sendToServer(new SaveSkipTasksPacket(id, List.of("farm")));
        byte[] tasks = wire(SaveSkipTasksPacket.class, b -> {
            b.m_130130_(id);
            // The claimed count is a million, but only 512 strings follow, so the reader must stop
            // short of the claim instead of trusting it.
            b.m_130130_(1_000_000);
            for (int i = 0; i < 512; i++) b.m_130072_(String.format("t%03d", i), 128);
        });
        // decode builds the packet from the raw bytes, and sending it runs the handler that writes
        // the config list.
        CHANNEL.sendToServer(CHANNEL.decode(tasks));
        List<? extends String> saved = IxdaTixConfig.WINTER_SKIP_TASKS.get();
        // Checking the size and both ends shows all 512 strings arrived in order.
        assertEquals(List.of(512, "t000", "t511"), List.of(saved.size(), saved.get(0), saved.get(511)));

        // An empty catalog is sent first so that the log holds a QuiltCatalogPacket for wire to
        // find.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> w.owner), new QuiltCatalogPacket(List.of()));
        SavedQuilt quilt = new SavedQuilt("cd".repeat(20), "q", null);
        byte[] catalog = wire(QuiltCatalogPacket.class, b -> {
            b.m_130130_(1_000_000);
            // MAX_ENTRIES copies of one saved quilt follow the inflated count.
            for (int i = 0; i < QuiltCatalog.MAX_ENTRIES; i++) b.m_130079_(quilt.save());
        });
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> w.owner), CHANNEL.decode(catalog));
        // The client catalog ends with exactly MAX_ENTRIES entries, all the ones actually written,
        // despite the larger count claimed.
        assertEquals(QuiltCatalog.MAX_ENTRIES, ClientQuiltCatalog.all().size());
    }
}
