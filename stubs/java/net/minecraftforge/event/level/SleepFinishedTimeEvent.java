// Stand-in for Forge's SleepFinishedTimeEvent: everyone slept, the day time jumps to newTime.
package net.minecraftforge.event.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class SleepFinishedTimeEvent extends Event {
    private final ServerLevel level;
    private final long newTime;

    public SleepFinishedTimeEvent(ServerLevel level, long newTime, long minTime) {
        this.level = level;
        this.newTime = newTime;
    }

    public Level getLevel() {
        return level;
    }

    public long getNewTime() {
        return newTime;
    }
}
