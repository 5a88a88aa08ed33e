// Stand-in for FML's ModList: which mods are loaded (the host picks them through ModLoader).
package net.minecraftforge.fml;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Host-only: the ids of every loaded mod. */
    public Set<String> ids() {
        return Collections.unmodifiableSet(loaded);
    }

    void set(Collection<String> ids) {
        loaded.clear();
        loaded.addAll(ids);
    }
}
