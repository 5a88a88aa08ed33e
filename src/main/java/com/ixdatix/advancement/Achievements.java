/*
 * Holds the string kinds for advancement criteria, plus two award helpers that send a kind and a
 * value to IxdaTixCriteria.TRIGGER. The maid overload finds the owner from the maid and then
 * calls the player overload.
 */
package com.ixdatix.advancement;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.server.level.ServerPlayer;

/** 成就编号表。成就一律发给女仆的主人。 */
public final class Achievements {
    private Achievements() {}

    /** 女仆开始睡觉。 */
    public static final String ROOT = "root_sleep";
    /** 累计睡觉 N 次：按女仆自己的次数算，不按主人的。 */
    public static final String SLEEP_COUNT = "sleep_count";
    /** 把女仆被子换成新样式。 */
    public static final String CHANGE_STYLE = "style_changed";
    /** 戴过全部 16 款官方被子。 */
    public static final String ALL_FACES = "all_faces";
    public static final String DROWSY = "drowsy";
    public static final String VIGOR = "vigor";
    /** 一觉睡满 8000 tick。 */
    public static final String IRON_SLEEP = "iron_sleep";
    /** 冬天睡觉。 */
    public static final String WINTER_SLEEP = "winter_sleep";
    public static final String FLUFFY = "fluffy";
    public static final String LIE_IN = "lie_in";
    public static final String NAP = "nap";
    /** 主人附近同时睡着十个以上女仆。 */
    public static final String MAID_SQUAD = "maid_squad";
    public static final String SOFT_HAND = "soft_hand";

    /** 直接发给玩家。 */
    public static void award(ServerPlayer player, String kind, int value) {
        // A null player is ignored, so callers need not check for null.
        if (player != null) IxdaTixCriteria.TRIGGER.trigger(player, kind, value);
    }

    /** 由女仆发起：自动找到它的主人。 */
    public static void award(EntityMaid maid, String kind, int value) {
        // Nothing is awarded unless m_269323_() returns a ServerPlayer, so client-side maids are
        // skipped.
        if (maid != null && maid.m_269323_() instanceof ServerPlayer player) award(player, kind, value);
    }
}
