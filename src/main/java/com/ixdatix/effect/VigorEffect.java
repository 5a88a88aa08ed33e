/*
 * Defines a beneficial mob effect whose constructor attaches one multiplicative modifier to
 * Attributes.f_22279_ under a fixed id, so every entity carrying the effect has that attribute
 * scaled up.
 */
package com.ixdatix.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * 精力充沛：正面效果，移动速度按 {@link #SPEED_BONUS}（+30%，乘算）提升。
 */
public class VigorEffect extends MobEffect {

    /**
     * With MULTIPLY_TOTAL the final value is multiplied by 1 + SPEED_BONUS, so 0.2 becomes 0.26.
     */
    public static final double SPEED_BONUS = 0.3;

    private static final String SPEED_MODIFIER = "a1b5e8f0-3c4d-4e2b-9a77-6f1d2c3b4a55";

    public VigorEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xF2A03A);
        // UUID 固定，同一属性上只会挂一份该修改器。
        this.m_19472_(Attributes.f_22279_, SPEED_MODIFIER, SPEED_BONUS, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }
}
