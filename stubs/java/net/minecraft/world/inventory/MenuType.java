// Stand-in for Minecraft's MenuType: a menu kind with the supplier that builds it.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    public MenuSupplier<T> constructor() {
        return constructor;
    }

    public T create(int windowId, Inventory inventory) {
        return constructor.create(windowId, inventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int windowId, Inventory inv);
    }
}
