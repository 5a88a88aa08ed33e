// Stand-in for Forge's BabyEntitySpawnEvent: two animals bred a child.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;
import org.jetbrains.annotations.Nullable;

@Cancelable
public class BabyEntitySpawnEvent extends Event {
    /**
     * Forge's event also holds both parents and has setChild, and this one has neither.
     */
    private final AgeableMob child;
    private final Player causedByPlayer;

    public BabyEntitySpawnEvent(AgeableMob child, @Nullable Player causedByPlayer) {
        this.child = child;
        this.causedByPlayer = causedByPlayer;
    }

    public AgeableMob getChild() {
        return child;
    }

    @Nullable
    public Player getCausedByPlayer() {
        return causedByPlayer;
    }
}
