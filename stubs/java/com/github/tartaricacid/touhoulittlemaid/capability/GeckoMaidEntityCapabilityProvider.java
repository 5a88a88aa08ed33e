// Stand-in for TLM's gecko capability: attaches each maid's GeckoMaidEntity (made on first use) on the client.
package com.github.tartaricacid.touhoulittlemaid.capability;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.GeckoMaidEntity;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GeckoMaidEntityCapabilityProvider implements ICapabilityProvider {
    public static final Capability<GeckoMaidEntity<?>> CAP = CapabilityManager.get(new CapabilityToken<>() {
    });
    public static final ResourceLocation ID = new ResourceLocation("touhou_little_maid", "gecko_maid_entity");
    private static boolean listening;
    private final LazyOptional<GeckoMaidEntity<?>> instance;

    public GeckoMaidEntityCapabilityProvider(EntityMaid maid) {
        instance = LazyOptional.of(() -> new GeckoMaidEntity<>(maid));
    }

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        return cap == CAP ? instance.cast() : LazyOptional.empty();
    }

    /** Host: attach to maids made from now on (the client calls this once when its renderers come up). */
    public static synchronized void listen() {
        if (!listening) MinecraftForge.EVENT_BUS.register(GeckoMaidEntityCapabilityProvider.class);
        listening = true;
    }

    @SubscribeEvent
    public static void onAttach(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof EntityMaid maid) event.addCapability(ID, new GeckoMaidEntityCapabilityProvider(maid));
    }

    /** Host: the entity's attached animatable, or null when it has none. */
    public static GeckoMaidEntity<?> of(Entity entity) {
        return entity.getCapability(CAP).orElse(null);
    }
}
