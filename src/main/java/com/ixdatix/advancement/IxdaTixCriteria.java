/*
 * Owns the single shared trigger instance that Achievements fires, and adds it to the vanilla
 * trigger registry during common setup.
 */
package com.ixdatix.advancement;

import com.ixdatix.IxdaTixMod;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

@Mod.EventBusSubscriber(modid = IxdaTixMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class IxdaTixCriteria {
    public static final IxdaTixTrigger TRIGGER = new IxdaTixTrigger();

    private IxdaTixCriteria() {}

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // Registration is queued with enqueueWork, so it runs on the main thread after the
        // parallel setup phase instead of inside it.
        event.enqueueWork(() -> CriteriaTriggers.m_10595_(TRIGGER));
    }
}
