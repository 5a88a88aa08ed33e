// Stand-in for TouhouLittleMaid's TaskManager: the idle task and the work tasks, by uid.
package com.github.tartaricacid.touhoulittlemaid.entity.task;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class TaskManager {
    private static final Map<ResourceLocation, IMaidTask> TASKS = new LinkedHashMap<>();
    private static final IMaidTask IDLE = register("idle");

    static {
        for (String id : new String[]{"attack", "ranged_attack", "danmaku_attack", "farm", "cocoa", "melon",
                "sugar_cane", "grass", "snow", "feed_animal", "milk", "shears", "fishing", "torch", "honey",
                "berries_farm", "feed", "extinguishing"}) {
            register(id);
        }
    }

    private TaskManager() {
    }

    private static IMaidTask register(String path) {
        ResourceLocation uid = new ResourceLocation("touhou_little_maid", path);
        return register(() -> uid);
    }

    /** Host-only: adds a task (a later one with the same uid replaces the earlier). */
    public static synchronized IMaidTask register(IMaidTask task) {
        TASKS.put(task.getUid(), task);
        return task;
    }

    public static IMaidTask getIdleTask() {
        return IDLE;
    }

    public static synchronized Optional<IMaidTask> findTask(ResourceLocation uid) {
        return Optional.ofNullable(TASKS.get(uid));
    }

    public static synchronized List<IMaidTask> getTaskIndex() {
        return Collections.unmodifiableList(new ArrayList<>(TASKS.values()));
    }
}
