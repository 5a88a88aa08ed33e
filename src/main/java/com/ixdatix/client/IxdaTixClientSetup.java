/*
 * Hands MenuScreens.m_96206_ the IxdaTixContainer menu type with a factory that builds a
 * IxdaTixSettingsScreen from the menu, player inventory and title.
 */
package com.ixdatix.client;

import com.ixdatix.gui.IxdaTixContainer;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "touhou_maid_sleep_well", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class IxdaTixClientSetup {
    private IxdaTixClientSetup() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the call to run on the main thread after parallel setup, not on the
        // event's thread.
        event.enqueueWork(() -> MenuScreens.m_96206_(IxdaTixContainer.TYPE.get(), (menu, playerInventory, title) -> new IxdaTixSettingsScreen(menu, playerInventory, title)));
    }
}
