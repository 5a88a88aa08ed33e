// Stand-in for Forge's NetworkHooks: opens a menu on the server and its screen on the client from extra bytes.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class NetworkHooks {
    private static int windowId;

    private NetworkHooks() {
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        // Vanilla keeps this counter per player; here all players share one.
        windowId = windowId % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(windowId, player.m_150109_(), player);
        if (menu == null) {
            return;
        }
        FriendlyByteBuf bytes = new FriendlyByteBuf(Unpooled.buffer());
        extraData.accept(bytes);
        // Forge also rejects extra data over 32600 bytes and initialises the menu's listeners;
        // this stub does neither.
        player.f_36096_ = menu;
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ != player) {
            return;
        }
        MenuType<?> type = menu.m_6772_();
        Inventory inventory = player.m_150109_();
        AbstractContainerMenu clientMenu = type.constructor() instanceof IContainerFactory<?> factory
                ? factory.create(windowId, inventory, bytes)
                : type.constructor().create(windowId, inventory);
        Screen screen = MenuScreens.create(type, clientMenu, inventory, provider.m_5446_());
        if (screen != null) {
            mc.m_91152_(screen);
        }
    }
}
