/*
 * Mod entry point that sets everything up when Forge constructs it. It first copies an old-named
 * common config file to the current name. Then it registers the common config spec and adds the
 * menu and effect registers to the mod event bus. Networking is initialized last. The migration
 * runs before registerConfig so the file already exists under the new name when the config is
 * registered.
 */
package com.ixdatix;

import com.ixdatix.config.IxdaTixConfig;
import com.ixdatix.effect.IxdaTixEffects;
import com.ixdatix.gui.IxdaTixContainer;
import com.ixdatix.network.IxdaTixNetwork;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 模组入口。 */
@Mod(IxdaTixMod.MOD_ID)
public final class IxdaTixMod {
    public static final String MOD_ID = "touhou_maid_sleep_well";

    /**
     * The old ID is still used to find the old config file and to name the logger.
     */
    private static final String LEGACY_ID = "sleep_well";
    private static final Logger LOGGER = LoggerFactory.getLogger(LEGACY_ID + "/mod");

    public IxdaTixMod() {
        // 档名跟着模组 ID 走，老档在注册 config 之前搬过去
        migrateLegacyConfig();
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, IxdaTixConfig.SPEC);
        IxdaTixContainer.MENUS.register(FMLJavaModLoadingContext.get().getModEventBus());
        IxdaTixEffects.EFFECTS.register(FMLJavaModLoadingContext.get().getModEventBus());
        IxdaTixNetwork.init();
    }

    /** 新档不存在而老档存在时，把老档复制一份成新档名。 */
    private static void migrateLegacyConfig() {
        try {
            Path dir = FMLPaths.CONFIGDIR.get();
            Path current = dir.resolve(MOD_ID + "-common.toml");
            Path legacy = dir.resolve(LEGACY_ID + "-common.toml");
            // The copy happens only when the new file is missing and the old one exists, so an
            // existing new config is never overwritten and the old file is kept. For example,
            // sleep_well-common.toml is copied to touhou_maid_sleep_well-common.toml.
            if (!Files.isRegularFile(current) && Files.isRegularFile(legacy)) {
                Files.copy(legacy, current);
                LOGGER.info("Migrated config {} to {}", legacy.getFileName(), current.getFileName());
            }
        } catch (Throwable failure) {
            LOGGER.warn("Could not migrate the old common config", failure);
        }
    }
}
