// Stand-in for Minecraft's DamageType: a message id and the damage-type tags it is in.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

public record DamageType(String msgId, Set<TagKey<DamageType>> tags) {
    public static final DamageType GENERIC = of("generic");
    public static final DamageType IN_FIRE = of("inFire", DamageTypeTags.f_268745_);
    public static final DamageType LAVA = of("lava", DamageTypeTags.f_268745_);
    public static final DamageType HOT_FLOOR = of("hotFloor", DamageTypeTags.f_268745_);

    @SafeVarargs
    public static DamageType of(String msgId, TagKey<DamageType>... tags) {
        return new DamageType(msgId, Set.of(tags));
    }
}
