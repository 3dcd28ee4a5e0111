// Stand-in for the Supersonic mediation SDK's error.
package unnamed;

public class RewardedVideoError {
    public final int errorCode;
    public final String errorMessage;

    public RewardedVideoError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
