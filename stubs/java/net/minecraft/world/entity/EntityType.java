// Stand-in for Minecraft's EntityType: an id, a factory and the entity's box size.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = new EntityType<>(null, "minecraft:player", 0.6F, 1.8F);
    public static final EntityType<Cat> CAT = new EntityType<>(Cat::new, "minecraft:cat", 0.6F, 0.7F);
    public static final EntityType<Sheep> SHEEP = new EntityType<>(Sheep::new, "minecraft:sheep", 0.9F, 1.3F);

    private final EntityFactory<T> factory;
    private final ResourceLocation id;
    private final float width;
    private final float height;

    public EntityType(EntityFactory<T> factory, String id, float width, float height) {
        this.factory = factory;
        this.id = new ResourceLocation(id);
        this.width = width;
        this.height = height;
    }

    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public ResourceLocation id() {
        return id;
    }

    public String m_147048_() {
        return id.m_135815_();
    }

    public String getDescriptionId() {
        return "entity." + id.m_135827_() + "." + id.m_135815_();
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    @Override
    public String toString() {
        return id.toString();
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
