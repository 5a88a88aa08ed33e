// Stand-in for Minecraft's Stats: the item statistics the mod reads.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> f_12981_ = new StatType<>("crafted");
    public static final StatType<Item> f_12982_ = new StatType<>("used");

    private Stats() {
    }
}
