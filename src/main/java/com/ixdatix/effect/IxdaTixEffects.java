/*
 * Holds the Forge deferred register that creates the vigor and drowsy effects in the
 * touhou_maid_sleep_well namespace; as with any DeferredRegister, the fields resolve only after
 * EFFECTS is attached to the mod event bus.
 */
package com.ixdatix.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Mob effects registered by the mod.
 */
public final class IxdaTixEffects {

    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(
            ForgeRegistries.MOB_EFFECTS, "touhou_maid_sleep_well");

    /**
     * Each supplier builds a new effect instance when Forge fires registration, under the registry
     * name given here.
     */
    public static final RegistryObject<MobEffect> VIGOR = EFFECTS.register("vigor", VigorEffect::new);
    /** 困倦态，带移速惩罚。 */
    public static final RegistryObject<MobEffect> DROWSY = EFFECTS.register("drowsy", DrowsyEffect::new);

    private IxdaTixEffects() {
    }
}
