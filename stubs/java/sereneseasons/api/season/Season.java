// Stand-in for Serene Seasons' Season: only what the mod and the host use.
package sereneseasons.api.season;

public enum Season {
    SPRING, SUMMER, AUTUMN, WINTER
}
