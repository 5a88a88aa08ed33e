// Stand-in for FML's ModConfig: a config spec registered by a mod, kept in <modid>-<type>.toml.
package net.minecraftforge.fml.config;

import java.util.Locale;
import net.minecraftforge.common.ForgeConfigSpec;

public final class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public Type getType() {
        return type;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    /**
     * Always built from mod id and type in this stub; Forge's ModConfig also accepts a custom file
     * name.
     */
    public String getFileName() {
        return modId + "-" + type.extension() + ".toml";
    }
}
