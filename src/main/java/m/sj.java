package m;

/**
 * Receives the rating list answered to requestList.
 */
public interface sj extends Callback {
    void onListLoaded(RatingKey key,
                       RatingItem[] items);
}
