package m;

/**
 * A tournament's statistics, kept by TournamentData as given.
 */
public class TournamentStats {
}
