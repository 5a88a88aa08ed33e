// Stand-in for Minecraft's Fluids: the fluids the host's blocks hold.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty");
    public static final Fluid WATER = new Fluid("water", FluidTags.f_13131_);
    public static final Fluid LAVA = new Fluid("lava", FluidTags.f_13132_);

    private Fluids() {
    }
}
