// Stand-in for Minecraft's MobEffect: a category, a colour and attribute modifiers it applies.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Attribute, AttributeModifier> modifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        modifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), getClass().getSimpleName(), amount, operation));
        return this;
    }

    /** Puts this effect's modifiers on the entity, scaled by amplifier + 1. */
    public void addModifiers(LivingEntity entity, int amplifier) {
        modifiers.forEach((attribute, m) -> {
            // Nothing checks for a missing attribute instance here, while Minecraft skips
            // attributes the entity lacks.
            AttributeInstance instance = entity.getAttribute(attribute);
            instance.removeModifier(m.getId());
            instance.addTransientModifier(new AttributeModifier(m.getId(), m.getName(),
                    m.getAmount() * (amplifier + 1), m.getOperation()));
        });
    }

    public void removeModifiers(LivingEntity entity) {
        // Same missing-attribute difference as in addModifiers.
        modifiers.forEach((attribute, m) -> entity.getAttribute(attribute).removeModifier(m.getId()));
    }
}
