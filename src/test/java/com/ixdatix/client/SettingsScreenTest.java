/*
 * Checks the path from the maid screen's extra tab to saved per-maid settings, on a test client
 * without Serene Seasons. Each test spawns its own maid at a different spot in the one shared
 * world. Each also compares the channel log before and after an action, using Gui's sentCount and
 * sentSince. Payloads are read back through Gui.last in field order, with the maid's entity id
 * first. The screens are saved as images in the temporary folder.
 */
package com.ixdatix.client;

import static com.ixdatix.client.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.MaidTabButton;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.TestWorld;
import com.ixdatix.maid.MaidCapabilities;
import com.ixdatix.network.OpenSettingsPacket;
import com.ixdatix.network.SaveSettingPacket;
import com.ixdatix.unlock.UnlockHandler;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.gui.components.Button;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

/** The maid tab, the settings toggles and the unlock toast, on a client without Serene Seasons. */
class SettingsScreenTest {
    /**
     * NEVER keeps the folder after the run, so the saved images remain.
     */
    @TempDir(cleanup = CleanupMode.NEVER)
    static Path dir;
    static TestWorld w;

    @BeforeAll
    static void load() {
        w = TestWorld.client(dir);
    }

    @Test
    void maidTabOpensTheSettingsScreen() throws Exception {
        EntityMaid maid = w.maid(2, 2);
        var maidScreen = openMaidScreen(w, maid);
        MaidTabButton tab = sleepTab(maidScreen);
        // one step right of the maid mod's rightmost top tab (leftPos + 170)
        assertEquals(maidScreen.leftPos() + 195, tab.m_252754_());
        assertEquals(maidScreen.topPos() + 5, tab.m_252907_());
        // f_93623_ is set on this tab here. Below, it is cleared on the same tab once the settings
        // screen shows it.
        assertTrue(tab.f_93623_);
        render(w, 0, 0, dir.resolve("maid_screen.png"));

        int from = sentCount();
        click(maidScreen, tab, 4, 4);
        // Three messages in this order: the open request, then the catalog and the unlock state
        // that come back.
        assertEquals(List.of("OpenSettingsPacket", "QuiltCatalogPacket", "SyncUnlocksPacket"), sentSince(from));
        // The open request's payload starts with the maid's entity id.
        assertEquals(maid.m_19879_(), last(OpenSettingsPacket.class).m_130242_());
        IxdaTixSettingsScreen settings = assertInstanceOf(IxdaTixSettingsScreen.class, w.client.screen());
        // The settings menu holds the same entity id, which later saves send first.
        assertEquals(maid.m_19879_(), settings.menu().entityId());
        MaidTabButton selected = sleepTab(settings);
        // The tab has the same x on both screens.
        assertEquals(tab.m_252754_(), selected.m_252754_());
        assertFalse(selected.f_93623_);
    }

    @Test
    void togglesFlipAndSaveWinterRowOffWithoutSereneSeasons() throws Exception {
        EntityMaid maid = w.maid(-2, 2);
        IxdaTixSettingsScreen s = openSettings(w, maid);
        int l = s.leftPos(), t = s.topPos();
        // The mouse rests 100 and 50 from the panel corner. Every row label and the missing-mod
        // note must be among the texts.
        List<String> texts = render(w, l + 100, t + 50, dir.resolve("settings.png"));
        assertTrue(texts.containsAll(List.of("Sleep Well", "Sleep fallback  On", "Flee campfires  On",
                "Skip work in winter  On", "Lie-ins and naps  On", "Serene Seasons is not installed")), texts::toString);

        Button lieIn = widget(s, Button.class, "Lie-ins and naps");
        int from = sentCount();
        // One click turns the label from On to Off and sends exactly one SaveSettingPacket.
        click(s, lieIn, 10, 10);
        assertEquals("Lie-ins and naps  Off", lieIn.m_6035_().getString());
        assertEquals(List.of("SaveSettingPacket"), sentSince(from));
        var payload = last(SaveSettingPacket.class);
        assertEquals(maid.m_19879_(), payload.m_130242_());
        // After the entity id comes a byte, 3 for this row, then the new value, false. The maid's
        // capability already reads false when the click returns.
        assertEquals(3, payload.readByte());
        assertFalse(payload.readBoolean());
        assertFalse(MaidCapabilities.of(maid).lieIn());

        // the winter row and its gear take no clicks
        Button winter = widget(s, Button.class, "Skip work in winter");
        // The gear has no label to match, so it is found by its exact corner, 216 and 96 from the
        // panel corner.
        Button gear = (Button) widgetAt(s, l + 216, t + 96);
        assertFalse(winter.f_93623_);
        assertFalse(gear.f_93623_);
        from = sentCount();
        // These clicks are unchecked. On the inactive row and gear they must send nothing and
        // leave the label at On.
        Gui.click(s, winter.m_252754_() + 10, winter.m_252907_() + 10);
        Gui.click(s, gear.m_252754_() + 10, gear.m_252907_() + 10);
        assertEquals(List.of(), sentSince(from));
        assertEquals("Skip work in winter  On", winter.m_6035_().getString());
    }

    @Test
    void unlockToastAndSyncUnlockTheWallCell() throws Exception {
        IxdaTixSettingsScreen s = openSettings(w, w.maid(2, -2));
        int l = s.leftPos(), t = s.topPos();
        // Opens the quilt wall and turns to the next page, where the cat cell is. The count of
        // "？？" placeholders is taken before the unlock.
        Gui.click(s, l + 220, t + 124); // quilt icon
        Gui.click(s, l + 80 + 125, t + 32); // next page: cat is its last cell
        List<String> texts = w.client.renderGui(0, 0).texts();
        long locked = texts.stream().filter("？？"::equals).count();
        assertFalse(texts.contains("猫咪被"));

        // the server unlocks cat: UnlockToastPacket, then SyncUnlocksPacket
        int from = sentCount();
        // Granting the flag makes the server send the toast message first and the unlock sync
        // second.
        UnlockHandler.grantFlag(w.owner, "cat");
        assertEquals(List.of("UnlockToastPacket", "SyncUnlocksPacket"), sentSince(from));
        // Exactly one toast is queued, and its text names the quilt.
        assertEquals(List.of("Quilt unlocked: 猫咪被"), w.client.m_91300_().toasts().stream().map(Object::toString).toList());
        texts = render(w, 0, 0, dir.resolve("wall_and_toast.png"));
        // One placeholder fewer. The quilt's name now appears twice: in its cell and in the toast.
        assertEquals(locked - 1, texts.stream().filter("？？"::equals).count());
        assertEquals(2, texts.stream().filter("猫咪被"::equals).count(), "the cell and the toast");
        // Only the granted flag changed; sheep is still locked.
        assertTrue(ClientUnlocks.isUnlocked("cat"));
        assertFalse(ClientUnlocks.isUnlocked("sheep"));
    }
}
