/*
 * Plain compile-time constants; AvatarResolver reads all four, for request types and for cache
 * eviction.
 */
package m;

/**
 * Avatar size types (as the server knows them) and the number of images each cache keeps.
 */
final class Constants {
    static final int smallAvatarType = 1;
    static final int largeAvatarType = 2;
    static final int smallCacheLimit = 32;
    static final int largeCacheLimit = 8;
}
