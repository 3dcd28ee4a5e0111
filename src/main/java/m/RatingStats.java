/*
 * Filled from a code 1 reply: fields 4 and 5, plus every field 6 in order as values.
 */
package m;

/**
 * Votes of one id: how many, their sum and the asked range of them.
 */
public class RatingStats {
    public int votes;
    public int sum;
    public int[] values;
}
