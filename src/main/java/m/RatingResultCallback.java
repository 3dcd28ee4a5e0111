/*
 * Callback with a single method taking the key and the outcome of one vote.
 */
package m;

/**
 * Receives a rating result; the next queued rating is sent after it.
 */
public interface RatingResultCallback extends Callback {
    void onRatingResult(RatingKey key, RatingResult result);
}
