// Stand-in for TouhouLittleMaid's TextChatBubbleData: a text bubble with its time, background and priority.
package com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.implement;

import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.IChatBubbleData;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record TextChatBubbleData(int existTick, Component text, ResourceLocation background, int priority)
        implements IChatBubbleData {
    public static TextChatBubbleData create(int existTick, Component text, ResourceLocation background, int priority) {
        return new TextChatBubbleData(existTick, text, background, priority);
    }
}
