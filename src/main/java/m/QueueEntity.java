/*
 * One entry per avatar id and size. getType maps large to AvatarResolver.largeType and otherwise
 * to smallType, and listeners starts as an empty ObjectList.
 */
package m;

/**
 * One queued avatar fetch; all its listeners get the one loaded image.
 */
public class QueueEntity {
    long avatarId;
    boolean large;      //true for large, false for small
    ObjectList listeners; //AvatarListener items

    public QueueEntity() {
        listeners=new ObjectList();
    }

    final Integer getType() {
        return large?AvatarResolver.largeType:AvatarResolver.smallType;
    }
}
