package m;

/**
 * Receives rating details answered to requestDetail.
 */
public interface si extends Callback {
    void onDetailLoaded
            ( RatingKey key,  RatingStats stats);
}
