// Stand-in for Minecraft's TamableAnimal: an owner by UUID, taming posts AnimalTameEvent.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.AnimalTameEvent;

public class TamableAnimal extends Animal {
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    public LivingEntity m_269323_() {
        return ownerUUID == null ? null : m_9236_().getPlayerByUUID(ownerUUID);
    }

    public boolean m_21830_(LivingEntity entity) {
        return entity != null && entity == m_269323_();
    }

    /** A player tames this animal: posts AnimalTameEvent; the animal is theirs unless it is canceled. */
    public boolean tame(Player player) {
        // The event is posted here and no tamed flag is kept. In Minecraft, tame sets that flag
        // and the owner, and Forge posts the event earlier.
        if (MinecraftForge.EVENT_BUS.post(new AnimalTameEvent(this, player))) {
            return false;
        }
        setOwnerUUID(player.m_20148_());
        return true;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerUUID != null) {
            tag.putUUID("Owner", ownerUUID);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }
}
