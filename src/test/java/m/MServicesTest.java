/*
 * Exercises the avatar, rating, table-list, tournament and initializer services of package m with
 * a ClientMIDlet connected to the game server on port 7070. Callbacks from service threads are
 * appended to the shared events list, and await polls it for up to five seconds, so tests can
 * assert the exact order of events. Some tests hold SyncLock.lock() or the RatingService class
 * monitor so that replies cannot be handled. Requests then pile up and their queueing order
 * becomes visible.
 */
package m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Package m's services, with the MIDlet started against the game-server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MServicesTest {

    /**
     * A Vector, whose methods are synchronized, so service threads can add while the test thread
     * reads; its toString fills the timeout message.
     */
    private final List<Object> events = new Vector<>();
    /** An id no earlier run has rated (the server keeps its ratings while it runs). */
    private static final long RATED = 1000 + System.currentTimeMillis() % 1000000000;

    @Before
    public void startMidlet() throws Exception {
        GameServer.start(7070);
        // The static properties give the MIDlet started below its Server-URL; clearing
        // DEFAULT_ACTIVITY keeps an activity from another test out of it.
        MIDlet.DEFAULT_ACTIVITY = null;
        Properties jad = new Properties();
        jad.setProperty("Server-URL", "socket://localhost:7070");
        MIDlet.DEFAULT_APPLICATION_PROPERTIES = jad;
        new ClientMIDlet().doStartApp();
        // n is 0 because no event is expected yet; only the open connection is awaited.
        await(0, () -> ServiceFactory.getContext().isOpen());
    }

    /** Waits until events holds n entries (and the condition holds). */
    void await(int n, BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked on each pass, so a missing event fails with the events seen so
        // far instead of hanging.
        long end = System.currentTimeMillis() + 5000;
        while (events.size() < n || !condition.getAsBoolean()) {
            assertTrue("timed out: " + events, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    void await(int n) throws InterruptedException {
        await(n, () -> true);
    }

    /**
     * Decodes the bytes and returns the width, which the assertions use to tell a small image (32)
     * from a large one (64).
     */
    static int width(byte[] png) {
        return Image.createImage(png, 0, png.length).getWidth();
    }

    /**
     * AvatarService keeps its resolver in a private static field; reading it lets tests look into
     * the caches it holds.
     */
    static AvatarResolver resolver() throws Exception {
        java.lang.reflect.Field f = AvatarService.class.getDeclaredField("resolver");
        f.setAccessible(true);
        return (AvatarResolver) f.get(null);
    }

    /** Records onLoading as "loading <id>" and onImage as "<id>:<width>" (0 for null). */
    AvatarListener listener(final long id) {
        return new AvatarListener() {
            public void onLoading() {
                events.add("loading " + id);
            }

            public void onImage(Image image) {
                events.add(id + ":" + (image == null ? 0 : image.getWidth()));
            }
        };
    }

    /** Records every callback it gets, prefixed with its name. */
    class Rec implements ThumbnailCallback, UploadCallback, FullAvatarCallback, ResponseCallback,
            RatingValueCallback, RatingDetailCallback, RatingListCallback, RatingResultCallback, ReadyCallback {
        final String name;

        Rec(String name) {
            this.name = name;
        }

        void add(Object event) {
            events.add(name + " " + event);
        }

        /**
         * Left unrecorded so that only outcomes appear in events.
         */
        public void onAttached(Class c) {
        }

        public void onCancelled(Class c, boolean timeout) {
            add("cancelled");
        }

        public void onThumbnail(byte[] data) {
            add("thumbnail " + width(data));
        }

        public void onImageResponse(ServerMessage response, byte[] data) {
            add(response.data + " " + width(data));
        }

        public void onFullAvatar(byte[] data) {
            add("avatar " + width(data));
        }

        public void onResponse(ServerMessage response) {
            add(response.code + " " + response.data);
        }

        public void onValue(Integer value) {
            add("value " + value);
        }

        public void onDetailLoaded(RatingKey key, RatingStats stats) {
            // The RATED id prints as empty so expected strings need not contain this run's id; any
            // other id prints in front of the votes.
            add("detail " + (key.id == RATED ? "" : key.id) + stats.votes + " " + stats.sum + " " + Arrays.toString(stats.values));
        }

        public void onListLoaded(RatingKey key, RatingItem[] items) {
            // Only the RATED entry is recorded, since the list can also hold items rated in
            // earlier runs.
            for (int i = 0; i < items.length; i++)
                if (items[i].id == RATED)
                    add("listed " + items[i].votes + " " + items[i].sum);
        }

        public void onRatingResult(RatingKey key, RatingResult result) {
            add("rated " + (key.id == RATED ? "" : key.id) + result.value + " " + result.votes + " " + result.sum);
        }

        public void onComplete() {
            add("ready");
        }
    }

    /**
     * The MIDlet's first screen is the root, whose first command is a BACK command that closes the
     * service connection.
     */
    @Test
    public void midletShowsRootWhoseBackEndsIt() throws Exception {
        assertSame(AppContext.root, AppContext.display.getCurrent());
        Command back = (Command) AppContext.root.getCommands().elementAt(0);
        assertEquals(Command.BACK, back.getCommandType());
        AppContext.root.getCommandListener().commandAction(back, AppContext.root);
        assertFalse(ServiceFactory.getContext().isOpen());
    }

    @Test
    public void avatars() throws Exception {
        AvatarService.clearSmallCache();
        AvatarService.clearLargeCache();
        AvatarListener a = listener(101), gone = listener(105);
        // While the lock is held no reply can be handled, so all six requests register first and
        // their loading events come in request order.
        synchronized (SyncLock.lock()) { // replies wait for the lock, so the later requests queue
            AvatarService.requestLargeAvatarWith(102, listener(102), false);
            AvatarService.requestSmallAvatarWith(101, a, false);
            AvatarService.requestSmallAvatarWith(101, listener(101), false);
            AvatarService.requestLargeAvatarWith(104, listener(104), false);
            AvatarService.requestSmallAvatarWith(103, listener(103), false);
            AvatarService.requestSmallAvatarWith(105, gone, false);
            // Removing 105's only listener before its reply leaves it with a loading event and no
            // image event.
            AvatarService.removeListener(105, gone);
        }
        // Eleven events are six loadings and five images; the extra 100 ms lets any late image for
        // 105 show up in the comparison.
        await(11);
        Thread.sleep(100);
        assertEquals(Arrays.asList("loading 102", "loading 101", "loading 101", "loading 104", "loading 103",
                "loading 105", "102:64", "101:32", "101:32", "103:32", "104:64"), events);
        events.clear();
        AvatarService.requestSmallAvatarWith(101, a, false); // a hit answers at once
        assertEquals(Arrays.asList("101:32"), events);
        AvatarService.requestSmallAvatarWith(101, a, true); // doNotBlock fetches again
        // With doNotBlock the cached image comes first, then a new loading and a fresh image:
        // three events in all.
        await(3);
        assertEquals("loading 101", events.get(1));
        // id -1 has no avatar: resource 1 is fetched and cached; -2 then takes the cached one
        events.clear();
        AvatarService.requestSmallAvatarWith(-1, listener(-1), false);
        await(2);
        AvatarService.requestSmallAvatarWith(-2, listener(-2), false);
        await(4);
        assertEquals(Arrays.asList("loading -1", "-1:32", "loading -2", "-2:32"), events);
        Hashtable small = AvatarResolver.getSmallCache(resolver());
        // The fetched default sits in the small cache under key -99, and -2 gets no entry of its
        // own.
        assertTrue(small.containsKey(new Long(-99)) && !small.containsKey(new Long(-2)));
        AvatarService.clearSmallCache();
        // clearSmallCache empties the same Hashtable the resolver holds, so the reference taken
        // above sees it empty.
        assertTrue(small.isEmpty());
        events.clear();
        AvatarService.sendThumbnailRequest(2, new Rec("thumbnails"));
        await(1);
        AvatarService.sendFullAvatarRequest(1, 7, new Rec("avatars"));
        await(2);
        assertEquals(Arrays.asList("thumbnails thumbnail 64", "avatars avatar 32"), events);
    }

    @Test
    public void avatarQueueWaitsOfflineAndKeepsOrder() throws Exception {
        // With the connection closed, each request is cancelled, adding one event each, and then
        // kept for later.
        ServiceFactory.close();
        AvatarService.requestSmallAvatarWith(201, listener(201), false);
        AvatarService.requestLargeAvatarWith(202, listener(202), false);
        AvatarService.requestSmallAvatarWith(203, listener(203), false);
        assertEquals(3, events.size()); // each was cancelled and put back at the head of its queue
        ServiceFactory.connect("socket://localhost:7070");
        // After reconnecting, both queues drain and each keeps its own order: small 201 and 203,
        // then large 202.
        await(6);
        assertEquals(Arrays.asList("201:32", "203:32", "202:64"), events.subList(3, 6));
    }

    @Test
    public void putCacheEvictsLeastRecentlyUsed() throws Exception {
        // A fresh resolver, separate from the one AvatarService uses, so its caches start empty.
        AvatarResolver cache = new AvatarResolver();
        // Spacing the puts by 2 ms gives every entry a distinct time, so the least-recently-used
        // order is clear.
        for (int i = 0; i < Constants.largeCacheLimit; i++) {
            cache.putCache(i, null, true);
            Thread.sleep(2);
        }
        cache.request(0, true, listener(0), false); // a hit makes 0 the most recent
        // One more entry evicts the oldest untouched one, 1, because the hit above refreshed 0.
        cache.putCache(99, null, true);
        Hashtable large = AvatarResolver.getLargeCache(cache);
        assertEquals(Constants.largeCacheLimit, large.size());
        assertTrue(large.containsKey(new Long(0)) && !large.containsKey(new Long(1)));
    }

    @Test
    public void uploadsAndPhotoData() throws Exception {
        Rec first = new Rec("first"), second = new Rec("second"), responses = new Rec("responses"), ready = new Rec("ready");
        ServiceFactory.close();
        AvatarService.sendOrQueue(new Rec("offline"), new Long(4), null, null, false); // refused: no reply comes
        ServiceFactory.connect("socket://localhost:7070");
        await(1, () -> ServiceFactory.getContext().isOpen());
        // first sends size 40 and gets it back as stored 40; second sends no size and gets 32.
        AvatarService.sendOrQueue(first, new Long(5), new Integer(1), new Integer(40), false);
        AvatarService.sendOrQueue(second, new Long(6), null, null, false); // waits: first is not cancelled
        await(3);
        assertEquals(Arrays.asList("offline cancelled", "first avatar 5 stored 40", "second avatar 6 stored 32"), events);
        events.clear();
        // The ready callback fires once, ahead of the response event.
        AvatarService.setReadyCallback(ready);
        AvatarService.sendResponse(responses, new byte[3], "p1");
        await(2);
        // photoData holds the id and byte count, here p1 and the 3 bytes sent.
        assertEquals("p1:3", PhotoDataHandler.photoData);
        assertEquals(Arrays.asList("ready ready", "responses 3 p1:3"), events);
        AvatarService.sendResponse(responses, null, null); // another code is shown as a message
        await(3);
        assertEquals("responses 4 no photo data", events.get(2));
        // The same message is also shown as an Alert that becomes the current screen.
        assertEquals("no photo data", ((Alert) AppContext.display.getCurrent()).getString());
        AvatarService.setReadyCallback(null);
    }

    @Test
    public void ratings() throws Exception {
        Rec first = new Rec("first"), second = new Rec("second"), value = new Rec("v"), detail = new Rec("d"),
                list = new Rec("l");
        // busy is private and read by reflection to see that the first rating is still in
        // progress.
        java.lang.reflect.Field busy = RatingService.class.getDeclaredField("busy");
        busy.setAccessible(true);
        synchronized (RatingService.class) { // as requestRating holds it
            RatingService.requestRating(first, RATED, 4);
            await(1);
            Thread.sleep(50);
            assertTrue(busy.getBoolean(null)); // the reply waits for the lock to clear busy
            RatingService.requestRating(second, RATED, 2); // waits: first is not cancelled
        }
        await(2);
        // Totals add up: rating 4 gives 1 vote with sum 4, then rating 2 makes 2 votes with sum 6.
        assertEquals(Arrays.asList("first rated 4 1 4", "second rated 2 2 6"), events);
        RatingService.requestValue(RATED, 2, value);
        await(3);
        // -RATED has never been rated, so its value comes back null, while RATED gives 1.
        RatingService.requestValue(-RATED, 2, value);
        await(4);
        RatingService.requestDetail(detail, RATED, 1, 5);
        await(5);
        RatingService.requestList(list, 0, 1000000);
        await(6);
        // The detail and the list entry show the same totals: 2 votes and sum 6.
        assertEquals(Arrays.asList("v value 1", "v value null", "d detail 2 6 [2]", "l listed 2 6"),
                events.subList(2, 6));
    }

    @Test
    public void tableListBuildsFilterAndShowsView8() {
        // Only the entry whose key equals currentTableKey, t1, shapes the filter; other, keyed t2,
        // does not.
        AppContext.getInstance().currentTableKey = "t1";
        TableOption option = new TableOption();
        option.title = "T";
        option.name = "N";
        option.id = "I";
        option.description = "D";
        TableEntry entry = new TableEntry(), other = new TableEntry();
        entry.info = new TableInfo();
        entry.info.key = "t1";
        entry.info.options = new TableOption[] {option, option};
        entry.info.values = new String[] {"v1", "v2"};
        other.info = new TableInfo();
        other.info.key = "t2";
        // The filter type selects which option field is listed: 0 none, 1 name, 2 id, 3 title, 4
        // description, 5 none.
        String[] expected = {"[]", "[N, N]", "[I, I]", "[T, T]", "[D, D]", "[]"};
        TableData shown = null;
        for (int type = 0; type <= 5; type++) {
            entry.info.filterType = type;
            new TableListHandler().onTableListLoaded(new TableEntry[] {other, entry});
            assertEquals(expected[type], TableState.filter.options.toString());
            assertEquals("[v1, v2]", TableState.filter.values.toString());
            assertEquals(type, TableState.filter.types[1]);
            assertEquals("t1", TableState.filter.keys[0]);
            // Every reload must leave the TableData from the previous round on display, so one
            // view is reused.
            assertTrue(shown == null || shown == AppContext.display.getCurrent());
            shown = (TableData) AppContext.display.getCurrent();
        }
        // Its BACK command returns the display to the root screen.
        Command back = (Command) shown.getCommands().elementAt(0);
        shown.getCommandListener().commandAction(back, shown);
        assertSame(AppContext.root, AppContext.display.getCurrent());
    }

    @Test
    public void tournamentData() throws Exception {
        TournamentInfo info = new TournamentInfo();
        info.matches = new String[] {"a:b:3"};
        info.participants = new String[] {"a", "b"};
        TournamentData data = new TournamentData();
        assertSame(data, data.parseFrom(info));
        // With no end time set, the remaining time is 0.
        assertEquals(0, data.getRemainingTime());
        assertEquals(Arrays.asList("a", "b", "3"), Arrays.asList((String[]) data.matches.elementAt(0)));
        assertEquals(2, data.participants.size());
        // An end time of 60000 counts from now: after the 20 ms sleep the remaining time is above
        // 50000 and at most 59980.
        data.setEndTime(new Long(60000));
        Thread.sleep(20);
        long left = data.getRemainingTime();
        assertTrue(left > 50000 && left <= 59980);
        // A negative end time gives 0 rather than a negative remaining time.
        data.setEndTime(new Long(-5));
        assertEquals(0, data.getRemainingTime());
        // parseFrom(null) keeps the earlier info instead of clearing it.
        data.parseFrom(null);
        assertSame(info, data.info);
    }

    @Test
    public void serviceInitializerRegistersOneModuleOnce() {
        // A second init must not add another ServiceInitializer to ModuleRegistry.modules.
        ServiceInitializer.init();
        ServiceInitializer.init();
        int count = 0;
        for (int i = 0; i < ModuleRegistry.modules.size(); i++)
            if (ModuleRegistry.modules.elementAt(i) instanceof ServiceInitializer)
                count++;
        assertEquals(1, count);
    }
}
