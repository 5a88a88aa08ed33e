// Stand-in for Minecraft's DamageTypeTags: only the tag keys the mod and the host use.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    public static final TagKey<DamageType> f_268745_ =
            TagKey.m_203882_(Registries.DAMAGE_TYPE, new ResourceLocation("is_fire"));

    private DamageTypeTags() {
    }
}
