// Stand-in for TouhouLittleMaid's IChatBubbleData: only what the mod and the host use.
package com.github.tartaricacid.touhoulittlemaid.entity.chatbubble;

public interface IChatBubbleData {
    int existTick();

    int priority();
}
