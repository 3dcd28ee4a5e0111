/*
 * Callback handed the key and the decoded items of one list reply.
 */
package m;

/**
 * Receives the rating list answered to requestList.
 */
public interface RatingListCallback extends Callback {
    void onListLoaded(RatingKey key,
                       RatingItem[] items);
}
