package m;

/**
 * One queued avatar fetch; all its listeners get the one loaded image.
 */
public class rx {
    long avatarId;
    boolean large;      //true for large, false for small
    ObjectList listeners; //AvatarListener items

    public rx() {
        listeners=new ObjectList();
    }

    final Integer getType() {
        return large?ru.largeType:ru.smallType;
    }
}
