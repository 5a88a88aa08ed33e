// Stand-in for TouhouLittleMaid's ChatBubbleManager: keeps a maid's bubbles until they expire.
package com.github.tartaricacid.touhoulittlemaid.entity.chatbubble;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatBubbleManager {
    private final Map<Long, IChatBubbleData> shown = new LinkedHashMap<>();
    private final Map<Long, Integer> left = new LinkedHashMap<>();
    private final List<IChatBubbleData> added = new ArrayList<>();
    private long nextId;

    public long addChatBubble(IChatBubbleData data) {
        long id = nextId++;
        shown.put(id, data);
        left.put(id, data.existTick());
        added.add(data);
        return id;
    }

    /** Host-only: counts every shown bubble down by one tick and drops the expired ones. */
    public void tick() {
        left.replaceAll((id, ticks) -> ticks - 1);
        left.entrySet().removeIf(e -> e.getValue() <= 0 && shown.remove(e.getKey()) != null);
    }

    /** Host-only: the bubbles shown now, oldest first. */
    public List<IChatBubbleData> shown() {
        return List.copyOf(shown.values());
    }

    /** Host-only: every bubble ever added, oldest first. */
    public List<IChatBubbleData> added() {
        return Collections.unmodifiableList(added);
    }
}
