/*
 * Defines the fixed list of unlock targets and the condition each one needs. Both the unlock
 * checks and the per-rule progress sent to clients come from this list. Conditions are built by
 * four factories: stat thresholds, owned-maid counts, event flags and seasons seen. Each reports
 * its progress capped at its goal. The list order sets the order of evaluation, toasts and
 * progress entries.
 */
package com.ixdatix.unlock;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.StatType;
import net.minecraft.stats.Stats;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Fixed built-in unlock rules.
 */
public final class UnlockRules {
    /**
     * Every implementation here keeps progress between 0 and goal and treats satisfied as progress
     * reaching goal. The flag and season conditions are binary, with goal 1.
     */
    public interface Condition {
        boolean satisfied(ServerPlayer player);

        int progress(ServerPlayer player);

        int goal();
    }

    public record Rule(String target, Condition condition) {
    }

    public record Progress(String target, int progress, int goal) {
    }

    /**
     * Targets must be unique, because byTarget returns the first match. The four season targets
     * are the same strings the login fallback grants.
     */
    private static final List<Rule> RULES = List.of(
            new Rule("thick_gingham", maidCount(3)),
            new Rule("spring_blossom", flag("cherry")),
            new Rule("spring_cherry", season("spring")),
            new Rule("summer_sunflower", season("summer")),
            new Rule("autumn", season("autumn")),
            new Rule("winter", season("winter")),
            new Rule("watermelon", stat(Stats.f_12982_, Items.f_42575_, 3)),
            new Rule("cake", stat(Stats.f_12981_, Items.f_42502_, 1)),
            new Rule("sheep", flag("sheep")),
            new Rule("cat", flag("cat"))
    );

    private UnlockRules() {
    }

    public static List<Rule> all() {
        return RULES;
    }

    public static Rule byTarget(String target) {
        for (Rule rule : RULES) {
            if (rule.target().equals(target)) {
                return rule;
            }
        }
        return null;
    }

    public static boolean hasRule(String target) {
        return byTarget(target) != null;
    }

    /** Targets without a built-in rule are always unlocked. */
    public static boolean isUnlocked(ServerPlayer player, String target) {
        // For a target with a rule, only the stored unlocked set counts. A condition that holds
        // but has not yet been evaluated still reads as locked.
        Rule rule = byTarget(target);
        return rule == null || UnlockCapabilities.of(player).unlocked().contains(target);
    }

    public static List<Progress> progress(ServerPlayer player) {
        return RULES.stream()
                .map(rule -> new Progress(rule.target(), rule.condition().progress(player), rule.condition().goal()))
                .toList();
    }

    public static Condition stat(StatType<Item> type, Item item, int goal) {
        return new Condition() {
            @Override
            public boolean satisfied(ServerPlayer player) {
                // Progress is capped, yet comparing it to goal still works. With goal 3, a count
                // of 5 gives progress 3 and satisfied is true, while a count of 2 gives 2 and
                // false.
                return progress(player) >= goal;
            }

            @Override
            public int progress(ServerPlayer player) {
                return Math.min(goal, player.m_8951_().m_13017_(type, item));
            }

            @Override
            public int goal() {
                return goal;
            }
        };
    }

    public static Condition maidCount(int goal) {
        return new Condition() {
            @Override
            public boolean satisfied(ServerPlayer player) {
                return progress(player) >= goal;
            }

            @Override
            public int progress(ServerPlayer player) {
                // Owned maids within 32 blocks of the player
                int count = player.m_9236_().m_6443_(EntityMaid.class,
                        player.m_20191_().m_82400_(32.0), maid -> maid.m_21830_(player)).size();
                // The count is taken fresh on each call, so it depends on where the player stands
                // now. Once the target is unlocked, losing nearby maids does not remove it.
                return Math.min(goal, count);
            }

            @Override
            public int goal() {
                return goal;
            }
        };
    }

    public static Condition flag(String flag) {
        return new Condition() {
            @Override
            public boolean satisfied(ServerPlayer player) {
                return UnlockCapabilities.of(player).flag(flag);
            }

            @Override
            public int progress(ServerPlayer player) {
                return satisfied(player) ? 1 : 0;
            }

            @Override
            public int goal() {
                return 1;
            }
        };
    }

    public static Condition season(String season) {
        return new Condition() {
            @Override
            public boolean satisfied(ServerPlayer player) {
                // Checks the seasons recorded so far rather than the current one, so a season seen
                // once keeps satisfying its rule.
                return UnlockCapabilities.of(player).seasons().contains(season);
            }

            @Override
            public int progress(ServerPlayer player) {
                return satisfied(player) ? 1 : 0;
            }

            @Override
            public int goal() {
                return 1;
            }
        };
    }

}
