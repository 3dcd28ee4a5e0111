/*
 * RatingTransport fills it from fields 7, 4 and 5 of a code 8 reply.
 */
package m;

/**
 * The vote just given and the id's votes and sum after it.
 */
public class RatingResult {
    public int value;
    public int votes;
    public int sum;
}
