/*
 * Looks up a maid's attached MaidSettings capability and, when none is present, builds a fresh one
 * from the configured winter-skip default.
 */
package com.ixdatix.maid;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.config.IxdaTixConfig;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;

/** 统一取女仆偏好：能力经 AttachCapabilitiesEvent 挂上；兜底用配置默认值。 */
public final class MaidCapabilities {

    public static final Capability<MaidSettings> MAID_SETTINGS =
            CapabilityManager.get(new CapabilityToken<MaidSettings>() {});

    private MaidCapabilities() {}

    public static MaidSettings of(EntityMaid maid) {
        // The fallback is a new object on each call and is attached nowhere, so changes made to it
        // are not kept.
        return maid.getCapability(MAID_SETTINGS).orElseGet(() ->
                new MaidSettings(IxdaTixConfig.WINTER_SKIP_DEFAULT_ENABLED.get()));
    }
}
