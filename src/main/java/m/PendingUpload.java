/*
 * Holds the arguments of one queued avatar upload until AvatarService sends it.
 */
package m;

final class PendingUpload {

    UploadCallback callback;
    Long id;
    Integer typeArg;
    Integer sizeArg;
    boolean fromCache;

    PendingUpload() {
    }
}
