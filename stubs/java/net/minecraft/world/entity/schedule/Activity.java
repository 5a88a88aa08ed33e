// Stand-in for Minecraft's Activity: a named brain activity.
package net.minecraft.world.entity.schedule;

public class Activity {
    public static final Activity f_37979_ = new Activity("idle");
    public static final Activity f_37980_ = new Activity("work");
    public static final Activity f_37982_ = new Activity("rest");

    private final String name;

    public Activity(String name) {
        this.name = name;
    }

    public String m_37998_() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
