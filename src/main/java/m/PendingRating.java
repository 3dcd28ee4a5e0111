/*
 * Holds one queued rating request until RatingService can send it.
 */
package m;

final class PendingRating {

    RatingResultCallback callback;
    long id;
    int value;

    PendingRating() {
    }
}
