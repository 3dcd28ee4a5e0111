/*
 * Callback through which a detail reply's key and vote statistics are delivered.
 */
package m;

/**
 * Receives rating details answered to requestDetail.
 */
public interface RatingDetailCallback extends Callback {
    void onDetailLoaded
            ( RatingKey key,  RatingStats stats);
}
