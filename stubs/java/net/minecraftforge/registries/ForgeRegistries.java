// Stand-in for Forge's ForgeRegistries: the registries the mod adds to.
package net.minecraftforge.registries;

import java.util.List;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.inventory.MenuType;

public final class ForgeRegistries {
    public static final ForgeRegistry<MobEffect> MOB_EFFECTS = new ForgeRegistry<>("mob_effect");
    public static final ForgeRegistry<MenuType<?>> MENU_TYPES = new ForgeRegistry<>("menu");

    /** Host-only: every registry, in the order the loader fires registration. */
    public static final List<ForgeRegistry<?>> ALL = List.of(MOB_EFFECTS, MENU_TYPES);

    private ForgeRegistries() {
    }
}
