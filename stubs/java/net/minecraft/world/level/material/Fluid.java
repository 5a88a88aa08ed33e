// Stand-in for Minecraft's Fluid: a named fluid with the tags it belongs to.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.TagKey;

public class Fluid {
    private final String name;
    private final Set<TagKey<Fluid>> tags;
    private final FluidState state = new FluidState(this);

    @SafeVarargs
    public Fluid(String name, TagKey<Fluid>... tags) {
        this.name = name;
        this.tags = Set.of(tags);
    }

    public boolean is(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }

    public FluidState defaultFluidState() {
        return state;
    }

    @Override
    public String toString() {
        return name;
    }
}
