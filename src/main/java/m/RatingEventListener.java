/*
 * RatingTransport.dispatch picks one of these by reply code: 10 count, 1 detail, 8 result, 3 list.
 */
package m;

/**
 * Replies of the rating service, as its RatingTransport decodes them.
 */
public interface RatingEventListener {
    void onRatingCount(Integer value);

    void onDetail(RatingKey key, RatingStats stats);

    void onResult(RatingKey key, RatingResult result);

    void onList(RatingKey key, RatingItem[] items);
}
