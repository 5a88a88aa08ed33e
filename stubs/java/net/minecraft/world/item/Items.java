// Stand-in for Minecraft's Items: the items the mod and the host name.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item("minecraft:air");
    public static final Item f_42575_ = new Item("minecraft:melon_slice");
    public static final Item f_42502_ = new Item("minecraft:cake");
    public static final Item BONE_MEAL = new Item("minecraft:bone_meal");

    private Items() {
    }
}
