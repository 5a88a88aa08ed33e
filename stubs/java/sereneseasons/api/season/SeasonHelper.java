// Stand-in for Serene Seasons' SeasonHelper: a season per level, set by the host.
package sereneseasons.api.season;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

public final class SeasonHelper {
    private static final Map<Level, Season> SEASONS = new WeakHashMap<>();

    private SeasonHelper() {
    }

    public static ISeasonState getSeasonState(Level level) {
        Season season;
        synchronized (SEASONS) {
            season = SEASONS.getOrDefault(level, Season.SPRING);
        }
        return () -> season;
    }

    /** Host-only: the season this level is in from now on. */
    public static void setSeason(Level level, Season season) {
        synchronized (SEASONS) {
            SEASONS.put(level, season);
        }
    }
}
