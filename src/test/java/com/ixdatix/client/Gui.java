/*
 * Drives the mod's screens in tests the way a player would, and inspects what the mod's network
 * channel logged. openMaidScreen builds a throwaway maid container and screen and installs it on
 * the test client. openSettings clicks that screen's sleep tab and expects the client's current
 * screen to be the settings screen. The widget lookups search a screen's children by type, label
 * prefix or exact corner, and each throws when nothing matches. sentCount and sentSince work as a
 * pair: a test notes the log size before an action, then reads the names of everything logged
 * after it, and last decodes the newest message of one type.
 */
package com.ixdatix.client;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.MaidTabButton;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;
import com.ixdatix.TestWorld;
import com.ixdatix.network.IxdaTixNetwork;
import io.netty.buffer.Unpooled;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/** Test helper: opens screens as the game does, clicks where widgets are, reads what the channel sent. */
final class Gui {
    private Gui() {
    }

    /** The maid mod's own container screen for this maid, opened on the client. */
    static AbstractMaidContainerGui<?> openMaidScreen(TestWorld w, EntityMaid maid) {
        // The container is built with id 1, the player's inventory and the maid's entity id. The
        // anonymous subclass answers m_7648_ with ItemStack.f_41583_ for every player and slot
        // index.
        AbstractMaidContainer menu = new AbstractMaidContainer(new MenuType<>((id, inv) -> null), 1,
                w.owner.m_150109_(), maid.m_19879_()) {
            @Override
            public ItemStack m_7648_(Player player, int index) {
                return ItemStack.f_41583_;
            }
        };
        // The empty braces make an anonymous subclass, which lets the abstract screen class be
        // instantiated.
        AbstractMaidContainerGui<?> gui = new AbstractMaidContainerGui<>(menu, w.owner.m_150109_(),
                Component.m_237113_("Maid")) {
        };
        // The screen is handed to the test client before it is returned, so callers can click it
        // and later compare w.client.screen() against it.
        w.client.m_91152_(gui);
        return gui;
    }

    /** Maid screen -> tab -> OpenSettingsPacket -> the settings screen the server opens. */
    static IxdaTixSettingsScreen openSettings(TestWorld w, EntityMaid maid) {
        var maidScreen = openMaidScreen(w, maid);
        // Clicks 2 pixels inside the tab's corner. If the click does not replace the client's
        // screen with the settings screen, assertInstanceOf fails the test.
        click(maidScreen, sleepTab(maidScreen), 2, 2);
        return assertInstanceOf(IxdaTixSettingsScreen.class, w.client.screen());
    }

    static MaidTabButton sleepTab(Screen screen) {
        // The first MaidTabButton named sleep_well wins. orElseThrow fails when the screen has no
        // such tab.
        return screen.m_6702_().stream().filter(c -> c instanceof MaidTabButton t && t.name().equals("sleep_well"))
                .map(MaidTabButton.class::cast).findFirst().orElseThrow();
    }

    static <T extends AbstractWidget> T widget(Screen screen, Class<T> type, String labelStart) {
        // Labels match by prefix, so "Lie-ins and naps" finds the button whether its text ends in
        // On or Off.
        return screen.m_6702_().stream().filter(type::isInstance).map(type::cast)
                .filter(b -> b.m_6035_().getString().startsWith(labelStart)).findFirst().orElseThrow();
    }

    static AbstractWidget widgetAt(Screen screen, int x, int y) {
        // Both coordinates must equal the widget's corner exactly. A point inside the widget but
        // not at its corner matches nothing and throws.
        return screen.m_6702_().stream().filter(c -> c instanceof AbstractWidget b
                && b.m_252754_() == x && b.m_252907_() == y).map(AbstractWidget.class::cast).findFirst().orElseThrow();
    }

    static void click(Screen screen, AbstractWidget widget, int dx, int dy) {
        // Both calls go to the same point, offset by dx and dy from the widget's corner. The first
        // must return true, so a click the screen declines fails here.
        assertTrue(screen.m_6375_(widget.m_252754_() + dx, widget.m_252907_() + dy, 0));
        screen.m_6348_(widget.m_252754_() + dx, widget.m_252907_() + dy, 0);
    }

    static void click(Screen screen, int x, int y) {
        // Neither return value is checked, so tests can click inactive widgets or empty space and
        // then assert that nothing was sent.
        screen.m_6375_(x, y, 0);
        screen.m_6348_(x, y, 0);
    }

    static int sentCount() {
        // Its value, taken before an action, is the from index that sentSince takes afterwards.
        return IxdaTixNetwork.CHANNEL.log().size();
    }

    /** Names of the messages sent on the mod's channel since {@code from}. */
    static List<String> sentSince(int from) {
        var log = IxdaTixNetwork.CHANNEL.log();
        // Takes everything from index from to the end of the log. Each entry becomes its type's
        // simple class name, e.g. "SaveSettingPacket".
        return log.subList(from, log.size()).stream().map(s -> s.type().getSimpleName()).toList();
    }

    /** The payload of the last message of this type, after its id byte. */
    static FriendlyByteBuf last(Class<?> type) {
        var log = IxdaTixNetwork.CHANNEL.log();
        // Walks backwards so that the most recent matching message is returned.
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).type() == type) {
                FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(log.get(i).bytes()));
                // Skips the id byte, so the caller reads the payload fields in order, starting
                // with the first field.
                buf.readByte();
                return buf;
            }
        }
        // Reached only when no logged entry's type is this exact class; the check uses ==, so
        // subclasses do not match.
        throw new AssertionError("nothing sent of " + type.getSimpleName());
    }

    static List<String> render(TestWorld w, int mouseX, int mouseY, Path png) throws Exception {
        // Draws with the mouse at the given point, writes the image to png, then returns the texts
        // drawn.
        var g = w.client.renderGui(mouseX, mouseY);
        g.savePng(png);
        return g.texts();
    }
}
