// Stand-in for Forge's RegisterEvent: posted on the mod bus once per registry while the mod loads.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final ForgeRegistry<?> registry;

    public RegisterEvent(ForgeRegistry<?> registry) {
        this.registry = registry;
        registry.clear();
    }

    public ForgeRegistry<?> getRegistry() {
        return registry;
    }
}
