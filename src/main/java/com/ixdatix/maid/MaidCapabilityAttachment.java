/*
 * Attaches a MaidSettingsProvider holding new MaidSettings to every EntityMaid as its capabilities
 * are gathered; other entities are left untouched.
 */
package com.ixdatix.maid;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.config.IxdaTixConfig;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 把 {@link MaidSettings} 挂到每只 EntityMaid 上（AttachCapabilitiesEvent）——配套
 * MaidCapabilityRegistration 的 RegisterCapabilitiesEvent 注册。
 */
@Mod.EventBusSubscriber(modid = "touhou_maid_sleep_well")
public final class MaidCapabilityAttachment {

    /**
     * Key under which the provider is added to the entity, and so the name under which its NBT is
     * kept with the maid.
     */
    private static final ResourceLocation KEY =
            new ResourceLocation("touhou_maid_sleep_well", "maid_settings");

    private MaidCapabilityAttachment() {}

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof EntityMaid) {
            // The winter-skip default is read from config at attach time; saved data loaded
            // afterwards replaces it through deserializeNBT.
            event.addCapability(KEY,
                    new MaidSettingsProvider(new MaidSettings(IxdaTixConfig.WINTER_SKIP_DEFAULT_ENABLED.get())));
        }
    }
}
