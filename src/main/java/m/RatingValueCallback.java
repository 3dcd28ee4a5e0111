/*
 * Callback with a single method; implementations must accept a null argument as well as a number.
 */
package m;

/**
 * Receives the value answered to RatingService.requestValue, which may be null.
 */
public interface RatingValueCallback extends Callback {
    void onValue(Integer value);
}
