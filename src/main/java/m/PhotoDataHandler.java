/*
 * Each call overwrites the static photoData, whether cached or fresh, and logs which kind arrived.
 */
package m;

/**
 * Keeps the photo data the server answered last.
 */
final class PhotoDataHandler {

    static String photoData;

    static void handle(String data, boolean fromCache) {
        photoData = data;
        Log2.get().debug((fromCache ? "cached" : "received") + " photo data: " + data);
    }
}
