// Stand-in for Minecraft's Animal: love mode and breeding, posting BabyEntitySpawnEvent.
package net.minecraft.world.entity.animal;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;

public class Animal extends AgeableMob {
    private UUID loveCause;

    public Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public void setInLove(Player player) {
        loveCause = player == null ? null : player.m_20148_();
    }

    public Player getLoveCause() {
        return loveCause == null ? null : m_9236_().getPlayerByUUID(loveCause);
    }

    /** Breeds with a partner: posts BabyEntitySpawnEvent and adds the child unless it is canceled. */
    public AgeableMob spawnChildFromBreeding(ServerLevel level, Animal partner) {
        AgeableMob child = breedOffspring(level, partner);
        Player cause = getLoveCause() != null ? getLoveCause() : partner.getLoveCause();
        loveCause = null;
        partner.loveCause = null;
        if (child == null) {
            return null;
        }
        BabyEntitySpawnEvent event = new BabyEntitySpawnEvent(child, cause);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getChild() == null) {
            return null;
        }
        child = event.getChild();
        // The child is only placed at this animal's position. Minecraft also makes it a baby, sets
        // both parents' breeding cooldown and drops experience.
        child.m_6021_(m_20185_(), m_20186_(), m_20189_());
        level.addEntity(child);
        return child;
    }
}
