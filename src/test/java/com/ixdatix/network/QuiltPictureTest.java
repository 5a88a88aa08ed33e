package com.ixdatix.network;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.TestWorld;
import com.ixdatix.client.ClientQuiltCatalog;
import com.ixdatix.client.QuiltImageCache;
import com.ixdatix.quilt.QuiltCatalog;
import com.ixdatix.quilt.SavedQuilt;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import javax.imageio.ImageIO;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Custom pictures and the quilt catalog, through the mod's channel. */
class QuiltPictureTest {
    @TempDir
    static Path dir;
    static TestWorld w;

    @BeforeAll
    static void load() {
        w = TestWorld.client(dir);
    }

    static Path stored(String hash) {
        return dir.resolve("world/sleep_well_quilts/" + hash + ".png");
    }

    static List<String> hashes(List<SavedQuilt> quilts) {
        return quilts.stream().map(SavedQuilt::hash).toList();
    }

    @Test
    void publishedPictureIsStoredOnTheServerAndAClientMissingItFetchesIt() throws Exception {
        BufferedImage noise = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(5);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) noise.setRGB(x, y, random.nextInt());
        }
        Path png = dir.resolve("noise.png");
        ImageIO.write(noise, "png", png.toFile());

        int from = IxdaTixNetwork.CHANNEL.log().size();
        String hash = QuiltImageCache.publish(png);
        byte[] bytes = Files.readAllBytes(QuiltImageCache.file(hash));
        long uploads = IxdaTixNetwork.CHANNEL.log().stream().skip(from)
                .filter(s -> s.type() == QuiltImageUploadPacket.class).count();
        assertTrue(uploads >= 3, "chunks: " + uploads);
        assertArrayEquals(bytes, Files.readAllBytes(stored(hash)));

        // A second client has no copy: it asks and rebuilds the file from the server's chunks.
        Files.delete(QuiltImageCache.file(hash));
        QuiltImageCache.request(hash);
        assertArrayEquals(bytes, Files.readAllBytes(QuiltImageCache.file(hash)));
    }

    @Test
    void chunksWithABadIndexOrBytesNotMatchingTheHashAreNotStoredAndChunkZeroRestarts() throws Exception {
        byte[] junk = {1, 2, 3};
        record Side(String name, Function<Object[], Object> packet, Function<String, Path> file) {}
        List<Side> sides = List.of(
                new Side("server", a -> new QuiltImageUploadPacket((String) a[0], (int) a[1], (int) a[2], (byte[]) a[3]),
                        QuiltPictureTest::stored),
                new Side("client", a -> new QuiltImagePacket((String) a[0], (int) a[1], (int) a[2], (byte[]) a[3]),
                        QuiltImageCache::file));
        for (Side side : sides) {
            byte[] picture = new byte[40000];
            new Random(side.name().length()).nextBytes(picture);
            String hash = QuiltImageStore.hash(picture);
            byte[] head = Arrays.copyOf(picture, QuiltImageStore.CHUNK);
            byte[] tail = Arrays.copyOfRange(picture, QuiltImageStore.CHUNK, picture.length);
            List<Object[]> chunks = List.of(new Object[] {hash, 0, 2, head}, new Object[] {hash, 2, 2, junk},
                    new Object[] {hash, -1, 2, junk}, new Object[] {hash, 0, 0, junk}, new Object[] {hash, 1, 2, tail});
            for (Object[] chunk : chunks) {
                Object packet = side.packet().apply(chunk);
                if (side.name().equals("server")) w.sendAs(w.owner, packet);
                else IxdaTixNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> w.owner), packet);
            }
            assertArrayEquals(picture, Files.readAllBytes(side.file().apply(hash)), side.name());
        }

        String wrong = "0".repeat(40);
        w.sendAs(w.owner, new QuiltImageUploadPacket(wrong, 0, 1, junk));
        assertFalse(Files.exists(stored(wrong)));

        // An upload that stopped after chunk 0 does not spoil the next one.
        byte[] picture = new byte[40000];
        new Random(9).nextBytes(picture);
        String hash = QuiltImageStore.hash(picture);
        byte[] head = Arrays.copyOf(picture, QuiltImageStore.CHUNK);
        for (Object[] chunk : List.of(new Object[] {0, head}, new Object[] {0, head},
                new Object[] {1, Arrays.copyOfRange(picture, QuiltImageStore.CHUNK, picture.length)})) {
            w.sendAs(w.owner, new QuiltImageUploadPacket(hash, (int) chunk[0], 2, (byte[]) chunk[1]));
        }
        assertArrayEquals(picture, Files.readAllBytes(stored(hash)));
    }

    @Test
    void addedQuiltReachesCatalogFileEveryOnlinePlayerAndALaterSettingsOpener() {
        w.server.addPlayer("Other");
        String hash = "c0ffee".repeat(6) + "beef";
        CompoundTag params = new CompoundTag();
        int from = IxdaTixNetwork.CHANNEL.log().size();
        w.sendAs(w.owner, new QuiltCatalogAddPacket(hash, " My\tquilt ", params));

        List<SavedQuilt> saved = QuiltCatalog.all(w.level);
        SavedQuilt last = saved.get(saved.size() - 1);
        assertEquals(List.of(hash, "Myquilt"), List.of(last.hash(), last.name()));
        assertEquals(hashes(saved), hashes(ClientQuiltCatalog.all()));
        List<SimpleChannel.Sent> catalogs = IxdaTixNetwork.CHANNEL.log().stream().skip(from)
                .filter(s -> s.type() == QuiltCatalogPacket.class).toList();
        assertEquals(w.server.m_6846_().m_11314_(), catalogs.stream().map(SimpleChannel.Sent::player).toList());
        assertTrue(catalogs.stream().allMatch(s -> Arrays.equals(s.bytes(), catalogs.get(0).bytes())));

        // A player who logs in later, with an empty client catalog, gets it on opening settings.
        ServerPlayer late = w.server.addPlayer("Late");
        EntityMaid hers = w.maid(4, -4);
        hers.tame(late);
        ClientQuiltCatalog.receive(List.of());
        w.sendAs(late, new OpenSettingsPacket(hers.m_19879_()));
        assertEquals(hashes(saved), hashes(ClientQuiltCatalog.all()));
    }

    @Test
    void catalogKeepsTheNewest64CleanNamesAndOneEntryPerHash() throws Exception {
        for (int i = 0; i < 65; i++) w.sendAs(w.owner, new QuiltCatalogAddPacket(hex(i), "q" + i, null));
        List<SavedQuilt> all = QuiltCatalog.all(w.level);
        assertEquals(List.of(64, hex(1), hex(64)), List.of(all.size(), all.get(0).hash(), all.get(63).hash()));

        w.sendAs(w.owner, new QuiltCatalogAddPacket(hex(30), "  Re\u0007named ", null));
        w.sendAs(w.owner, new QuiltCatalogAddPacket(hex(65), "x".repeat(40), null));
        w.sendAs(w.owner, new QuiltCatalogAddPacket(hex(66), " \t ", null));
        w.sendAs(w.owner, new QuiltCatalogAddPacket("not-a-hash", "bad", null));
        all = QuiltCatalog.all(w.level);
        assertEquals(64, Set.copyOf(hashes(all)).size());
        assertEquals(List.of(64, hex(3), hex(30), hex(65), hex(66)), List.of(all.size(),
                all.get(0).hash(), all.get(61).hash(), all.get(62).hash(), all.get(63).hash()));
        ListTag file;
        try (InputStream in = Files.newInputStream(dir.resolve("world/sleep_well_quilts/catalog.dat"))) {
            file = NbtIo.m_128939_(in).m_128437_("Quilts", 10);
        }
        assertEquals(List.of("Renamed", "x".repeat(32), "自定义被子"),
                file.subList(61, 64).stream().map(t -> ((CompoundTag) t).m_128461_("Name")).toList());
        assertEquals(hashes(all), hashes(ClientQuiltCatalog.all()));

        // a shelf cut short on disk is not written over with the part that could be read
        Path shelf = dir.resolve("world/sleep_well_quilts/catalog.dat");
        byte[] cut = Arrays.copyOf(Files.readAllBytes(shelf), 200);
        Files.write(shelf, cut);
        w.sendAs(w.owner, new QuiltCatalogAddPacket(hex(67), "new", null));
        assertArrayEquals(cut, Files.readAllBytes(shelf));
        Files.delete(shelf);
    }

    static String hex(int i) {
        return String.format("%040x", 4096 + i);
    }
}
