package com.ixdatix.client;

import static com.ixdatix.client.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.ixdatix.TestWorld;
import com.ixdatix.config.IxdaTixConfig;
import com.ixdatix.network.SaveSkipTasksPacket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.Button;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

/** The gear and task picker, on a client with Serene Seasons. */
class WinterSkipPickerTest {
    @TempDir(cleanup = CleanupMode.NEVER)
    static Path dir;
    static TestWorld w;

    @BeforeAll
    static void load() {
        w = TestWorld.client(dir, "sereneseasons");
    }

    /** Clicks the picker row that holds task number {@code idx} (two per line, by name) on the first lines. */
    static void tick(IxdaTixSettingsScreen s, int idx) {
        Gui.click(s, s.leftPos() + 5 + idx % 2 * 123 + 30, s.topPos() + 14 + idx / 2 * 17 + 8);
    }

    /** The task list the last SaveSkipTasksPacket carried. */
    static List<String> sentTasks() {
        var buf = last(SaveSkipTasksPacket.class);
        buf.m_130242_();
        List<String> tasks = new ArrayList<>();
        for (int n = buf.m_130242_(); n > 0; n--) tasks.add(buf.m_130136_(128));
        return tasks;
    }

    @Test
    void gearOpensThePickerWhoseTicksAreSaved() throws Exception {
        IxdaTixConfig.WINTER_SKIP_TASKS.set(List.of("farm", "touhou_little_maid:snow"));
        IxdaTixSettingsScreen s = openSettings(w, w.maid(2, 2));
        int l = s.leftPos(), t = s.topPos();
        assertFalse(w.client.renderGui(0, 0).texts().contains("Serene Seasons is not installed"));
        assertTrue(widget(s, Button.class, "Skip work in winter").f_93623_);
        Gui.click(s, l + 226, t + 106); // gear
        List<String> texts = render(w, l + 40, t + 22, dir.resolve("picker.png"));
        // the task manager's 18 tasks without idle, two of them ticked
        assertTrue(texts.containsAll(List.of("Tasks skipped in winter", "2 / 18", "Attack", "Berries Farm", "Done")), texts::toString);
        assertFalse(texts.contains("Idle"));
        assertFalse(widget(s, Button.class, "Sleep fallback").f_93624_);

        int from = sentCount();
        tick(s, 0); // Attack
        assertEquals(List.of("SaveSkipTasksPacket"), sentSince(from));
        List<String> expected = List.of("attack", "farm", "snow");
        assertEquals(expected, sentTasks());
        assertEquals(expected, IxdaTixConfig.WINTER_SKIP_TASKS.get());
        Gui.click(s, l + 226, t + 130); // the row over the hidden quilt icon
        assertEquals(List.of("attack", "farm", "ranged_attack", "snow"), sentTasks());

        assertTrue(s.m_7933_(256, 0, 0)); // ESC closes the picker only
        assertSame(s, w.client.screen());
        assertTrue(widget(s, Button.class, "Sleep fallback").f_93624_);
        Gui.click(s, l + 226, t + 106);
        Gui.click(s, l + 210, t + 152); // Done
        assertTrue(widget(s, Button.class, "Sleep fallback").f_93624_);
        assertSame(s, w.client.screen());
        Gui.click(s, l + 226, t + 130); // the quilt icon is back: the wall opens
        assertFalse(widget(s, Button.class, "Sleep fallback").f_93624_);
    }

    @Test
    void pickerSelectionRules() {
        // a hidden task and a second "farm" from another mod get no row; a configured id no task has does
        TaskManager.register(new IMaidTask() {
            public ResourceLocation getUid() {
                return new ResourceLocation("othermod", "farm");
            }
        });
        TaskManager.register(new IMaidTask() {
            public ResourceLocation getUid() {
                return new ResourceLocation("othermod", "secret");
            }

            public boolean isHidden() {
                return true;
            }
        });
        IxdaTixConfig.WINTER_SKIP_TASKS.set(List.of("touhou_little_maid:farm", "farm", "  farm ", "zz_gone"));
        IxdaTixSettingsScreen s = openSettings(w, w.maid(-2, 2));
        Gui.click(s, s.leftPos() + 226, s.topPos() + 106);
        List<String> texts = w.client.renderGui(0, 0).texts();
        assertTrue(texts.contains("2 / 19"), texts::toString);
        assertFalse(texts.contains("task.othermod.secret"));

        // 7 rows of 17 are drawn in the 130 pixels between title and footer; the 11 below them take no click
        int from = sentCount();
        Gui.click(s, s.leftPos() + 5 + 30, s.topPos() + 14 + 7 * 17 + 5);
        assertEquals(List.of(), sentSince(from));
        tick(s, 5); // Farm: unticked, the list keeps only the id no task has
        assertEquals(List.of("zz_gone"), sentTasks());
        tick(s, 5);
        tick(s, 1); // Berries Farm
        assertEquals(List.of("berries_farm", "farm", "zz_gone"), sentTasks());
        // the wheel brings the last line into view; its left cell is the id no task has
        for (int i = 0; i < 5; i++) s.m_6050_(s.leftPos() + 50, s.topPos() + 50, -1);
        Gui.click(s, s.leftPos() + 5 + 30, s.topPos() + 14 + 6 * 17 + 8);
        assertEquals(List.of("berries_farm", "farm"), sentTasks());
        assertEquals(List.of("berries_farm", "farm"), IxdaTixConfig.WINTER_SKIP_TASKS.get());
    }
}
