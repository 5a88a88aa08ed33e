/*
 * Client mirror of the player's unlock state, replaced wholesale on each sync from the server.
 * Targets with no progress entry count as unlocked. Targets with one count as unlocked only once
 * the server has listed them as unlocked.
 */
package com.ixdatix.client;

import com.ixdatix.client.quilt.QuiltStyle;
import com.ixdatix.unlock.UnlockRules;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;

/** 服务端同步过来的已解锁集合和解锁进度。 */
public final class ClientUnlocks {
    private static final Set<String> UNLOCKED = new HashSet<>();
    private static final Map<String, int[]> PROGRESS = new HashMap<>();

    private ClientUnlocks() {}

    public static void receive(List<String> unlocked, List<UnlockRules.Progress> progress) {
        // Both collections are cleared before filling, so a sync fully replaces the old state and
        // nothing from it remains.
        UNLOCKED.clear();
        UNLOCKED.addAll(unlocked);
        PROGRESS.clear();
        for (UnlockRules.Progress p : progress) {
            // Each array holds the progress first and the goal second.
            PROGRESS.put(p.target(), new int[]{p.progress(), p.goal()});
        }
    }

    /** 没列在进度表里的默认解锁。 */
    public static boolean isUnlocked(String target) {
        // For example, a target missing from PROGRESS is unlocked. One that has progress [3, 5]
        // stays locked until it appears in UNLOCKED.
        return !PROGRESS.containsKey(target) || UNLOCKED.contains(target);
    }

    /** 当前值和目标值，没进度返回 null。 */
    public static int[] progressOf(String target) {
        return PROGRESS.get(target);
    }

    /** 解锁时的提示 toast。 */
    public static void toast(String target) {
        // The toast text uses the display name of the style that QuiltStyle.of returns for the
        // target.
        SystemToast.m_94855_(
            Minecraft.m_91087_().m_91300_(),
            SystemToast.SystemToastIds.TUTORIAL_HINT,
            Component.m_237115_("toast.sleep_well.unlocked"),
            Component.m_237113_(QuiltStyle.of(target).displayName)
        );
    }
}
