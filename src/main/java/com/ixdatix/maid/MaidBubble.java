/*
 * Shows one random sleep line above a maid at the moment it falls asleep. tick is meant to run
 * every tick for each maid. It compares the current sleep flag with the value stored under that
 * maid's UUID. On a false-to-true change with an active state, it picks a line set by kind and
 * hands it to the maid's chat bubble manager. forget drops a maid's entry; otherwise entries stay
 * in the shared static map.
 */
package com.ixdatix.maid;

import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.implement.TextChatBubbleData;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.liein.LieInState;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * 女仆刚睡着时弹一句随机台词（TLM 的 TextChatBubbleData），只触发一次。
 *
 * <p>触发点：maid.isSleep() 由假转真的那一刻，且春困状态有效。
 * 台词按 LieInState 的 kind 区分：
 * <ul>
 *   <li>NAP：午睡台词</li>
 *   <li>LIE_IN：赖床台词</li>
 *   <li>其他：不弹</li>
 * </ul>
 */
public final class MaidBubble {

    private MaidBubble() {}

    private static final String[] NAP_LINES = {
            "唔……眼皮好重，我去眯一小会儿，真的一小会~",
            "偷偷睡一觉...主人不会发现吧？",
            "今天好像特别困…补个觉吧~"
    };

    private static final String[] LIE_IN_LINES = {
            "主人...再睡五分钟...就五分钟",
            "再一下下……被子里好暖和，外面好冷啊",
            "唔...这天堂般的温暖是怎么回事！没办法了，接着睡吧~"
    };

    // 150 tick = 7.5 秒
    private static final int BUBBLE_TICKS = 150;
    // type2 背景
    private static final ResourceLocation TYPE_2_BG =
            new ResourceLocation("touhou_little_maid", "textures/entity/chat_bubble/type2.png");

    /** 上一次的 isSleep 状态，区分"刚睡着" vs "已经在睡" */
    private static final Map<UUID, Boolean> WAS_ASLEEP = new HashMap<>();

    /**
     * 每 tick 调用一次。
     *
     * @param state 这只女仆当前的春困状态
     */
    public static void tick(EntityMaid maid, LieInState state) {
        UUID id = maid.m_20148_();
        boolean sleepingNow = maid.m_5803_();
        // put records the new value and returns the old one; null for a maid not seen before
        // counts as not asleep, so a maid first ticked while already asleep still gets a line.
        Boolean wasSleeping = WAS_ASLEEP.put(id, sleepingNow);

        // 只在 isSleep(false→true) 那一刻触发
        if (!sleepingNow || Boolean.TRUE.equals(wasSleeping)) return;

        // 春困期间的睡眠才弹台词
        if (!state.active()) return;

        // Kinds other than NAP and LIE_IN show nothing, yet the flag is already stored above, so
        // no line follows later in that same sleep even if the kind changes.
        if (state.kind() == LieInState.Kind.NAP) {
            say(maid, pick(NAP_LINES, maid));
        } else if (state.kind() == LieInState.Kind.LIE_IN) {
            say(maid, pick(LIE_IN_LINES, maid));
        }
    }

    /** 清理追踪（女仆死亡等）。 */
    public static void forget(UUID id) {
        WAS_ASLEEP.remove(id);
    }

    private static String pick(String[] lines, EntityMaid maid) {
        return lines[maid.m_217043_().m_188503_(lines.length)];
    }

    private static void say(EntityMaid maid, String msg) {
        if (msg == null || msg.isEmpty()) return;
        // 走 TLM 的对话气泡系统——头顶浮一个气泡 + 文字。
        maid.getChatBubbleManager().addChatBubble(
                TextChatBubbleData.create(BUBBLE_TICKS, Component.m_237113_(msg), TYPE_2_BG, 0));
    }
}
