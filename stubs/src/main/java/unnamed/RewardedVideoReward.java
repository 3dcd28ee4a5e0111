// Stand-in for the Supersonic mediation SDK's reward of a watched video.
package unnamed;

public class RewardedVideoReward {
    public final String name;
    public final int amount;
    public final String placement;

    public RewardedVideoReward(String name, int amount, String placement) {
        this.name = name;
        this.amount = amount;
        this.placement = placement;
    }
}
