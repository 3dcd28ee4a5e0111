/*
 * A plain holder that RatingTransport fills from fields 1, 4 and 5 of one list entry.
 */
package m;

/**
 * One rated id of the rating list.
 */
public class RatingItem {
    public long id;
    public int votes;
    public int sum;
}
