/*
 * RatingTransport.dispatch fills it from fields 1 to 3 of every reply, whatever the code.
 */
package m;

/**
 * What a rating reply answers: the rated id (0 for the list) and the range asked for.
 */
public class RatingKey {
    public long id;
    public int from;
    public int count;
}
