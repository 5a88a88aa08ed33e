/*
 * Answers season questions for a level by delegating to SereneSeasonsBridge only after one cached
 * check that Serene Seasons is loaded. A null level, an absent mod or anything thrown by the
 * delegate yields null or false instead of propagating.
 */
package com.ixdatix.winter;

import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;

/**
 * Soft wrapper around the Serene Seasons APIs. Keeps every season query behind a
 * single boolean so the rest of the mod degrades gracefully (no-ops) when Serene
 * Seasons is absent.
 */
public final class SeasonBridge {
    public static final String SERENE_SEASONS_MOD_ID = "sereneseasons";

    /**
     * Stays null until the first sereneSeasonsLoaded call, then holds that mod-list answer for the
     * rest of the process.
     */
    private static Boolean loaded;

    private SeasonBridge() {
    }

    public static boolean sereneSeasonsLoaded() {
        if (loaded == null) {
            loaded = ModList.get().isLoaded(SERENE_SEASONS_MOD_ID);
        }
        return loaded;
    }

    /** @return the current Serene Seasons season name, or null when unavailable. */
    public static String season(Level level) {
        if (level == null || !sereneSeasonsLoaded()) {
            return null;
        }
        try {
            return SereneSeasonsBridge.season(level);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** @return true only in genuine Serene Seasons winter; false when unavailable. */
    public static boolean isWinter(Level level) {
        if (level == null || !sereneSeasonsLoaded()) {
            return false;
        }
        try {
            return SereneSeasonsBridge.isWinter(level);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
