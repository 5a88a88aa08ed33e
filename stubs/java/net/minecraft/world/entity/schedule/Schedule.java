// Stand-in for Minecraft's Schedule: which activity starts at which time of day.
package net.minecraft.world.entity.schedule;

import java.util.Map;
import java.util.TreeMap;

public class Schedule {
    public static final Schedule f_38012_ = new Schedule();

    private final TreeMap<Integer, Activity> starts = new TreeMap<>();

    public Schedule() {
    }

    void setActivityAt(int time, Activity activity) {
        starts.put(Math.floorMod(time, 24000), activity);
    }

    /** The activity running at a time of day (0..23999); IDLE for an empty schedule. */
    public Activity m_38019_(int dayTime) {
        if (starts.isEmpty()) {
            return Activity.f_37979_;
        }
        Map.Entry<Integer, Activity> e = starts.floorEntry(Math.floorMod(dayTime, 24000));
        return (e != null ? e : starts.lastEntry()).getValue();
    }
}
