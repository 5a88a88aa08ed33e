// Stand-in for FML's ModLoadingContext: the mod being loaded, its mod bus and its configs.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static ModLoadingContext current;
    private final String modId;
    private final IEventBus modBus;
    private final List<ModConfig> configs = new ArrayList<>();

    ModLoadingContext(String modId, IEventBus modBus) {
        this.modId = modId;
        this.modBus = modBus;
    }

    public static ModLoadingContext get() {
        if (current == null) {
            throw new IllegalStateException("No mod is being loaded");
        }
        return current;
    }

    static void set(ModLoadingContext context) {
        current = context;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
    }

    /** Host-only: the id of the mod this context belongs to. */
    public String modId() {
        return modId;
    }

    /** Host-only: the mod's own event bus. */
    public IEventBus modBus() {
        return modBus;
    }

    /** Host-only: configs the mod registered. */
    public List<ModConfig> configs() {
        return configs;
    }
}
