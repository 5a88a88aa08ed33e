/*
 * Reads the level's season state from the Serene Seasons API, reporting whether it is winter or
 * the season name in lower case, or null when the state holds no season.
 */
package com.ixdatix.winter;

import java.util.Locale;

import net.minecraft.world.level.Level;

import sereneseasons.api.season.Season;
import sereneseasons.api.season.SeasonHelper;

/**
 * The only class that imports Serene Seasons. Reached solely through
 * {@link SeasonBridge} once {@code sereneseasons} is confirmed loaded.
 */
final class SereneSeasonsBridge {
    private SereneSeasonsBridge() {
    }

    static boolean isWinter(Level level) {
        return SeasonHelper.getSeasonState(level).getSeason() == Season.WINTER;
    }

    static String season(Level level) {
        Season season = SeasonHelper.getSeasonState(level).getSeason();
        // Locale.ROOT keeps lowercasing independent of the default locale, so WINTER always
        // becomes winter.
        return season == null ? null : season.name().toLowerCase(Locale.ROOT);
    }
}
