// Stand-in for Minecraft's Player: profile, inventory, open menu, messages shown to it, interaction.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final List<Component> messages = new ArrayList<>();
    public AbstractContainerMenu f_36096_;
    private int sleepTimer;

    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        setUUID(profile.getId());
    }

    public GameProfile m_36316_() {
        return profile;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237113_(profile.getName());
    }

    /**
     * The message is recorded and actionBar is ignored, where Minecraft shows or sends the
     * message.
     */
    public void m_5661_(Component message, boolean actionBar) {
        messages.add(message);
    }

    /** Every message shown to this player through m_5661_, oldest first. */
    public List<Component> clientMessages() {
        return messages;
    }

    /** Closes the open menu, posting PlayerContainerEvent.Close. */
    public void m_6915_() {
        AbstractContainerMenu menu = f_36096_;
        if (menu != null) {
            MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, menu));
            // No menu is left open, where Minecraft falls back to the player's own inventory menu
            // instead of null.
            f_36096_ = null;
        }
    }

    /** Uses a hand on an entity: posts PlayerInteractEvent.EntityInteract, then the entity reacts unless canceled. */
    public boolean interactOn(Entity target, InteractionHand hand) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target))) {
            return false;
        }
        return target.interact(this, hand);
    }

    public boolean isSleepingLongEnough() {
        return m_5803_() && sleepTimer >= 100;
    }

    @Override
    public void tick() {
        super.tick();
        sleepTimer = m_5803_() ? Math.min(100, sleepTimer + 1) : 0;
    }
}
