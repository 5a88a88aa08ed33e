// Stand-in for Minecraft's ScheduleBuilder: fills the schedule it was given and returns it.
package net.minecraft.world.entity.schedule;

public class ScheduleBuilder {
    private final Schedule schedule;

    public ScheduleBuilder(Schedule schedule) {
        this.schedule = schedule;
    }

    public ScheduleBuilder m_38040_(int time, Activity activity) {
        schedule.setActivityAt(time, activity);
        return this;
    }

    public Schedule m_38039_() {
        return schedule;
    }
}
