// Stand-in for Minecraft's StateDefinition: only its Builder, which collects a block's properties.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition {
    private StateDefinition() {
    }

    public static class Builder<O, S> {
        private final List<Property<?>> properties = new ArrayList<>();

        /**
         * Duplicates are kept, whereas Minecraft's Builder rejects a repeated property name.
         */
        public Builder<O, S> m_61104_(Property<?>... props) {
            properties.addAll(List.of(props));
            return this;
        }

        public List<Property<?>> properties() {
            return properties;
        }
    }
}
