// Stand-in for Serene Seasons' ISeasonState: only what the mod and the host use.
package sereneseasons.api.season;

public interface ISeasonState {
    Season getSeason();
}
