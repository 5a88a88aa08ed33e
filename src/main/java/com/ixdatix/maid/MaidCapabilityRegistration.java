/*
 * Registers MaidSettings and PlayerUnlocks as capability types on the mod event bus, so capability
 * tokens such as MaidCapabilities.MAID_SETTINGS can resolve to them.
 */
package com.ixdatix.maid;

import com.ixdatix.unlock.PlayerUnlocks;

import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 在 MOD 总线上注册 {@link MaidSettings} 与 {@link PlayerUnlocks} 能力。
 */
@Mod.EventBusSubscriber(modid = "touhou_maid_sleep_well", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class MaidCapabilityRegistration {

    private MaidCapabilityRegistration() {}

    @SubscribeEvent
    public static void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        // This must run before any maid gets the capability attached.
        event.register(MaidSettings.class);
        // 玩家侧解锁记录
        event.register(PlayerUnlocks.class);
    }
}
