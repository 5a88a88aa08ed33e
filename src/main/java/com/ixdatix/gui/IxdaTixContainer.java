/*
 * Registers the menu type for the Sleep Well settings screen and holds an unchanging snapshot of
 * one maid's settings for that screen to read. On the server, create returns a provider whose
 * createMenu builds the menu from values captured at call time. The same values go to the client
 * as a payload written by writeData. The registered type uses fromNetwork as its client factory to
 * parse that payload back into an identical menu. writeData and fromNetwork define one wire format
 * together, so the field order and the 64-character string limit must match on both sides.
 */
package com.ixdatix.gui;

import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The menu behind the Sleep Well settings screen. It carries a snapshot of the maid's settings,
 * taken when the menu opened and sent to the client in one piece.
 */
public class IxdaTixContainer extends AbstractMaidContainer {
    /**
     * Menu types are registered under the mod id here; TYPE only resolves once this register has
     * filled its entries, so nothing may construct the menu before registration has run.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "touhou_maid_sleep_well");

    /**
     * On the client the registered type hands the extra bytes sent with the open request to
     * fromNetwork, so the client menu is rebuilt from the same snapshot the server used.
     */
    public static final RegistryObject<MenuType<IxdaTixContainer>> TYPE =
            MENUS.register("settings", () -> IForgeMenuType.create(IxdaTixContainer::fromNetwork));

    private final int entityId;
    private final boolean sleepFallback;
    private final boolean campfireFlee;
    private final boolean winterSkip;
    private final boolean lieIn;
    private final boolean sereneSeasons;
    private final String quiltStyle;
    private final boolean quiltLocked;

    public IxdaTixContainer(int id, Inventory inventory, int entityId, boolean sleepFallback, boolean campfireFlee,
                              boolean winterSkip, boolean lieIn, boolean sereneSeasons, String quiltStyle,
                              boolean quiltLocked) {
        // TYPE.get() is looked up on every construction, which is why a menu can only be built
        // after registration has completed.
        super(TYPE.get(), id, inventory, entityId);
        this.entityId = entityId;
        this.sleepFallback = sleepFallback;
        this.campfireFlee = campfireFlee;
        this.winterSkip = winterSkip;
        this.lieIn = lieIn;
        this.sereneSeasons = sereneSeasons;
        this.quiltStyle = quiltStyle;
        this.quiltLocked = quiltLocked;
    }

    /** The quilt selection, as a {@link com.ixdatix.client.quilt.QuiltStyle} key. */
    public String quiltStyle() { return quiltStyle; }

    /** Whether the maid's quilt selection is locked. */
    public boolean quiltLocked() { return quiltLocked; }

    /** The maid entity id carried in the snapshot. */
    public int entityId() { return entityId; }

    /** The maid's sleep-fallback setting. */
    public boolean sleepFallback() { return sleepFallback; }

    /** The maid's campfire-flee setting. */
    public boolean campfireFlee() { return campfireFlee; }

    /** The maid's winter-skip setting. */
    public boolean winterSkip() { return winterSkip; }

    /** Whether lie-ins and naps run for this maid. */
    public boolean lieIn() { return lieIn; }

    /** The maid's Serene Seasons setting. */
    public boolean sereneSeasons() { return sereneSeasons; }

    // No inventory slots, so shift-clicking never moves anything.
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    /** Writes the snapshot the menu carries across the network. */
    public static void writeData(FriendlyByteBuf buf, int entityId, boolean sleepFallback, boolean campfireFlee,
                                 boolean winterSkip, boolean lieIn, boolean sereneSeasons,
                                 String quiltStyle, boolean quiltLocked) {
        // The write order here is the wire format: fromNetwork reads the same eight values in
        // exactly this order, so adding, removing or moving a field needs the identical change in
        // both methods or every later value is read misaligned.
        buf.m_130130_(entityId);
        buf.writeBoolean(sleepFallback);
        buf.writeBoolean(campfireFlee);
        buf.writeBoolean(winterSkip);
        buf.writeBoolean(lieIn);
        buf.writeBoolean(sereneSeasons);
        // The quilt key must fit the 64-character limit, because fromNetwork reads it back with
        // the same limit.
        buf.m_130072_(quiltStyle, 64);
        buf.writeBoolean(quiltLocked);
    }

    /**
     * The window id comes from the open request, not from the buffer; only the eight snapshot
     * values are read here, in writeData's order.
     */
    private static IxdaTixContainer fromNetwork(int windowId, Inventory inventory, FriendlyByteBuf buf) {
        int entityId = buf.m_130242_();
        boolean sleepFallback = buf.readBoolean();
        boolean campfireFlee = buf.readBoolean();
        boolean winterSkip = buf.readBoolean();
        boolean lieIn = buf.readBoolean();
        boolean sereneSeasons = buf.readBoolean();
        String quiltStyle = buf.m_130136_(64);
        boolean quiltLocked = buf.readBoolean();
        return new IxdaTixContainer(windowId, inventory, entityId, sleepFallback, campfireFlee, winterSkip,
                lieIn, sereneSeasons, quiltStyle, quiltLocked);
    }

    /** Server-side provider for the menu; the snapshot values are captured by the anonymous provider. */
    public static MenuProvider create(int entityId, boolean sleepFallback, boolean campfireFlee, boolean winterSkip,
                                      boolean lieIn, boolean sereneSeasons, String quiltStyle, boolean quiltLocked) {
        // Each call captures its arguments, so the menu shows the settings as they were when
        // create was called, even if the maid's settings change before the menu is built.
        return new MenuProvider() {
            @Override
            public Component m_5446_() {
                // Only the translation key is sent; the client resolves it to the displayed title.
                return Component.m_237115_("gui.sleep_well.title");
            }

            // Typed variant returning the concrete menu class, so callers holding this provider
            // need no cast; the interface method below simply delegates to it.
            public IxdaTixContainer createMenu(int id, Inventory inventory, Player player) {
                return new IxdaTixContainer(id, inventory, entityId, sleepFallback, campfireFlee, winterSkip,
                        lieIn, sereneSeasons, quiltStyle, quiltLocked);
            }

            @Override
            public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
                return createMenu(id, inventory, player);
            }
        };
    }
}
