/*
 * A custom advancement trigger. Advancement JSON is parsed into Instances that hold a kind and a
 * required value. The trigger method then tests every Instance for a player against the kind and
 * value that were sent. Kinds are free strings, and there is no check that a kind in JSON matches
 * any constant in Achievements.
 */
package com.ixdatix.advancement;

import com.google.gson.JsonObject;
import com.ixdatix.IxdaTixMod;

import net.minecraft.advancements.critereon.AbstractCriterionTriggerInstance;
import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.DeserializationContext;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.GsonHelper;

/**
 * 自带触发器：kind 是自由字符串（root_sleep / lie_in / drowsy / …）。
 *
 * 规则：kind 相同且发出的值 ≥ 要求值才算。JSON 不写 value 时要求值为 1。
 */
public final class IxdaTixTrigger extends SimpleCriterionTrigger<IxdaTixTrigger.Instance> {
    /**
     * This ID is both the trigger's identifier and the criterion ID passed to every Instance.
     */
    public static final ResourceLocation ID = new ResourceLocation(IxdaTixMod.MOD_ID, "ixdatix");

    @Override
    public ResourceLocation m_7295_() {
        return ID;
    }

    @Override
    protected Instance m_7214_(JsonObject json, ContextAwarePredicate player, DeserializationContext context) {
        String kind = GsonHelper.m_13851_(json, "kind", "");
        // A missing value defaults to 1, which matches the value of 1 used by flag-like awards.
        int value = GsonHelper.m_13824_(json, "value", 1);
        return new Instance(player, kind, value);
    }

    /** 对该玩家所有匹配 kind 和 value 的 criteria 发奖。 */
    public void trigger(ServerPlayer player, String kind, int value) {
        // Each instance held for this player is tested with matches; those that pass are
        // completed.
        m_66234_(player, instance -> instance.matches(kind, value));
    }

    /** criteria 里声明的目标值：kind 对得上，发出的值 ≥ 它。 */
    public static final class Instance extends AbstractCriterionTriggerInstance {
        private final String kind;
        private final int value;

        public Instance(ContextAwarePredicate player, String kind, int value) {
            super(ID, player);
            // A null kind is stored as an empty string, so equals in matches never sees a null
            // field.
            this.kind = kind == null ? "" : kind;
            this.value = value;
        }

        public boolean matches(String kind, int value) {
            // For example, with a criterion of kind sleep_count and value 10, sending 12 completes
            // it and sending 9 does not.
            return this.kind.equals(kind) && value >= this.value;
        }
    }
}
