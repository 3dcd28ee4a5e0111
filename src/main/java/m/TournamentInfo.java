/*
 * Plain public fields, all null until set; TournamentMapper.convert splits the match records into
 * their fields.
 */
package m;

/**
 * A tournament as loaded: end time (ms from loading, null if none), participants, stats, matches
 * as "first:second:score" records, rewards.
 */
public class TournamentInfo {
    public Long endTime;
    public String[] participants;
    public TournamentStats stats;
    public String[] matches;
    public String[] rewards;
}
