/*
 * Defines a harmful mob effect whose constructor attaches one multiplicative modifier to
 * Attributes.f_22279_ under a fixed id, so every entity carrying the effect has that attribute
 * scaled down.
 */
package com.ixdatix.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * 困倦：负面效果，移动速度按 {@link #SPEED_PENALTY}（-15%，乘算）降低。
 */
public class DrowsyEffect extends MobEffect {

    /**
     * With MULTIPLY_TOTAL the final value is multiplied by 1 + SPEED_PENALTY, so 0.2 becomes 0.17.
     */
    public static final double SPEED_PENALTY = -0.15;

    private static final String SPEED_MODIFIER = "b2c6f9a1-4d5e-4f3c-8b88-7a2e3d4c5b66";

    public DrowsyEffect() {
        super(MobEffectCategory.HARMFUL, 0x7C8AA0);
        // UUID 固定，同一属性上只会挂一份该修改器。
        this.m_19472_(Attributes.f_22279_, SPEED_MODIFIER, SPEED_PENALTY, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }
}
