/*
 * Holds one tournament's info with list copies of its participants, matches and rewards, filled by
 * parseFrom. loadTime records when the end time arrived, so getRemainingTime can count endTime
 * down by the wall-clock time elapsed since then.
 */
package m;

public final class TournamentData {
    /**
     * Wall-clock milliseconds at which endTime was last set, by parseFrom or by setEndTime.
     */
    private long loadTime;

    public TournamentInfo info;
    public TournamentStats stats;
    public ObjectList participants;
    public ObjectList matches;
    public ObjectList rewards;

    public TournamentData() {
        participants = new ObjectList();
        matches = new ObjectList();
        rewards = new ObjectList();
    }

    /**
     * Needs info to be set by parseFrom first. With no endTime the result is 0.
     */
    public final long getRemainingTime() {
        long time = 0;
        if (info.endTime != null) {
            long endTime = info.endTime.longValue();
            // endTime is treated as the time left at load: an endTime of 60000 read 15000 ms ago
            // gives 45000, before TimeUtil.clamp is applied with endTime.
            time = endTime - (System.currentTimeMillis() - loadTime);
            time = TimeUtil.clamp(time, endTime);
        }

        return time;
    }

    public final TournamentData
            parseFrom
            (
                    TournamentInfo info
            ) {
        // Null info is logged, and this object is returned unchanged.
        if (info == null) {
            Log2.get().debug("TournamentData.parseFrom() - no tournament info!");
        } else {
            loadTime = System.currentTimeMillis();
            // A null array keeps the previous list, so partial info is merged over earlier data;
            // matches are converted through TournamentMapper.
            if (info.participants != null) {
                participants = new ObjectList(info.participants.length);
                for (int i = 0; i < info.participants.length; i++)
                    participants.add(info.participants[i]);
            }
            if (info.stats != null) {
                stats = info.stats;
            }
            if (info.matches != null) {
                matches = new ObjectList(info.matches.length);
                for (int i = 0; i < info.matches.length; i++)
                    matches.add(TournamentMapper.convert(info.matches[i]));
            }
            if (info.rewards != null) {
                rewards = new ObjectList(info.rewards.length);
                for (int i = 0; i < info.rewards.length; i++)
                    rewards.add(info.rewards[i]);
            }
            this.info = info;
        }
        return this;
    }

    /**
     * Also resets loadTime, so the countdown restarts from the new value; info must already be
     * set.
     */
    public final void setEndTime(Long endTime) {
        info.endTime = endTime;
        loadTime = System.currentTimeMillis();
    }
}
