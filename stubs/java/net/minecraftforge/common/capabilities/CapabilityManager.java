// Stand-in for Forge's CapabilityManager: one Capability per type name, registered by RegisterCapabilitiesEvent.
package net.minecraftforge.common.capabilities;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CapabilityManager {
    private static final Map<String, Capability<?>> CAPS = new ConcurrentHashMap<>();

    private CapabilityManager() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Capability<T> get(CapabilityToken<T> token) {
        return (Capability<T>) CAPS.computeIfAbsent(token.getType(), Capability::new);
    }

    static void register(Class<?> type) {
        CAPS.computeIfAbsent(type.getName(), Capability::new).registered = true;
    }

    /** Host-only: names of the registered capability types. */
    public static List<String> registered() {
        return CAPS.values().stream().filter(Capability::isRegistered).map(Capability::getName).sorted().toList();
    }
}
