/*
 * Holds one player's unlock state and saves or loads it as a compound tag. The state is four
 * insertion-ordered string sets (unlocked targets, worn quilt ids, seen seasons and event flags)
 * plus a one-shot season-fallback marker. The mark and unlock methods reject null and empty
 * strings and return whether the value was newly added, and callers use that result to decide
 * whether to re-evaluate or sync. Loading clears every set first, so a load replaces the state
 * instead of merging into it.
 */
package com.ixdatix.unlock;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * Per-player unlock state, keyed by string targets.
 */
public final class PlayerUnlocks implements INBTSerializable<CompoundTag> {
    /**
     * These keys are the saved format: renaming one makes existing saves load that part as empty.
     */
    private static final String TAG_UNLOCKED = "Unlocked";
    private static final String TAG_WORN = "Worn";
    private static final String TAG_SEASONS = "Seasons";
    private static final String TAG_FLAGS = "Flags";
    private static final String TAG_SEASON_FALLBACK = "SeasonFallbackDone";

    private final Set<String> unlocked = new LinkedHashSet<>();
    private final Set<String> worn = new LinkedHashSet<>();
    private final Set<String> seasons = new LinkedHashSet<>();
    private final Set<String> flags = new LinkedHashSet<>();
    private boolean seasonFallbackDone;

    /**
     * Returns the live set, not a copy, so additions made through it skip the null and empty
     * checks that unlock applies.
     */
    public Set<String> unlocked() {
        return unlocked;
    }

    public boolean unlock(String target) {
        return target != null && !target.isEmpty() && unlocked.add(target);
    }

    public Set<String> worn() {
        return worn;
    }

    public boolean markWorn(String quiltId) {
        return quiltId != null && !quiltId.isEmpty() && worn.add(quiltId);
    }

    public Set<String> seasons() {
        return seasons;
    }

    public boolean markSeason(String season) {
        return season != null && !season.isEmpty() && seasons.add(season);
    }

    /**
     * Unlike the mark methods, this does no argument check: a null or unknown flag simply reports
     * false.
     */
    public boolean flag(String flag) {
        return flags.contains(flag);
    }

    public boolean markFlag(String flag) {
        return flag != null && !flag.isEmpty() && flags.add(flag);
    }

    public boolean seasonFallbackDone() {
        return seasonFallbackDone;
    }

    public void setSeasonFallbackDone() {
        this.seasonFallbackDone = true;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_(TAG_UNLOCKED, strings(unlocked));
        tag.m_128365_(TAG_WORN, strings(worn));
        tag.m_128365_(TAG_SEASONS, strings(seasons));
        tag.m_128365_(TAG_FLAGS, strings(flags));
        tag.m_128379_(TAG_SEASON_FALLBACK, seasonFallbackDone);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        unlocked.clear();
        worn.clear();
        seasons.clear();
        flags.clear();
        read(tag, TAG_UNLOCKED, unlocked);
        read(tag, TAG_WORN, worn);
        read(tag, TAG_SEASONS, seasons);
        read(tag, TAG_FLAGS, flags);
        this.seasonFallbackDone = tag.m_128471_(TAG_SEASON_FALLBACK);
    }

    /**
     * Each value becomes one string tag, in the set's insertion order.
     */
    private static ListTag strings(Set<String> values) {
        ListTag list = new ListTag();
        for (String value : values) {
            list.add(StringTag.m_129297_(value));
        }
        return list;
    }

    /**
     * Silently skips a missing key, a value that is not a list, and any entry that is not a string
     * tag. Duplicate strings collapse because the target is a set, so a list holding "a", a number
     * tag and "a" yields just {a}.
     */
    private static void read(CompoundTag tag, String key, Set<String> into) {
        Tag list = tag.m_128423_(key);
        if (!(list instanceof ListTag entries)) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i) instanceof StringTag text) {
                into.add(text.m_7916_());
            }
        }
    }
}
