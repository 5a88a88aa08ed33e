// Stand-in for Minecraft's Item: an item identified by its id.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class Item {
    private final ResourceLocation id;

    public Item(String id) {
        this.id = new ResourceLocation(id);
    }

    public ResourceLocation id() {
        return id;
    }

    public String getDescriptionId() {
        return "item." + id.m_135827_() + "." + id.m_135815_();
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
