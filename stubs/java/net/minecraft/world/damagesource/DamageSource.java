// Stand-in for Minecraft's DamageSource: a damage type and the entity that caused it, if any.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    private final Entity entity;

    public DamageSource(DamageType type) {
        this(type, null);
    }

    public DamageSource(DamageType type, Entity entity) {
        this.type = type;
        this.entity = entity;
    }

    public boolean m_269533_(TagKey<DamageType> tag) {
        // Checks only the tags fixed on the type, while Minecraft reads data-driven registry tags.
        return type.tags().contains(tag);
    }

    public String m_19385_() {
        return type.msgId();
    }

    public DamageType type() {
        return type;
    }

    public Entity getEntity() {
        return entity;
    }

    @Override
    public String toString() {
        return "DamageSource(" + type.msgId() + ")";
    }
}
