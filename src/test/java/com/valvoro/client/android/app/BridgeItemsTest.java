/*
 * Tests the Android bridges that MIDP-style items call into: Facebook login, gallery photo
 * picking, the browser popup, clipboard copy and the log dump. Each test triggers an item through
 * getLayout or setLabel. It then reads the activity the item started from the shadow of the
 * J2ABMIDletActivity built in setUp, builds that activity with the same intent, and checks what
 * reached the ItemCommandListener, dialog, clipboard or log. Static activity and MIDlet state is
 * cleared before every test, so nothing carries over from an earlier one.
 */
package com.valvoro.client.android.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Button;

import com.facebook.login.FacebookSignIn;
import com.valvoro.client.j2me.authentication.facebook.FacebookAuthManager;
import com.valvoro.client.j2me.authentication.facebook.LoginActivity;
import com.valvoro.client.j2me.services.photo.android.GalleryPhotoInputConnection;
import com.valvoro.client.j2me.services.photo.android.GalleryPhotoListener;
import com.valvoro.client.j2me.services.photo.android.PhotoHandler;
import com.valvoro.client.j2me.services.photo.android.PhotoHandlerActivity;
import com.valvoro.client.j2me.utils.AndroidLogsManager;
import com.valvoro.client.j2me.utils.ClipboardHelper;
import com.valvoro.client.j2me.window.browser.BrowserPopup;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import m.GalleryPhotoCommandListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BridgeItemsTest {
    private J2ABMIDletActivity activity;

    @Before
    public void setUp() {
        // Both values are static, so without this reset an activity or MIDlet from the previous
        // test would still be in place.
        J2ABMIDletActivity.DEFAULT_ACTIVITY = null;
        J2ABMIDletActivity.destroyMIDlet();
        activity = Robolectric.buildActivity(J2ABMIDletActivity.class).setup().get();
    }

    /**
     * Pops the next intent started from activity and asserts that it targets class c. If nothing
     * was started, getNextStartedActivity returns null and the test fails with a
     * NullPointerException.
     */
    private Intent started(Class<?> c) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void facebookLoginHandsTheProfileToTheListener() {
        // The one-element array lets the anonymous listener hand the command back to the test.
        final Command[] got = new Command[1];
        FacebookAuthManager fb = new FacebookAuthManager();
        fb.setItemCommandListener(new ItemCommandListener() {
            public void commandAction(Command c, Item item) {
                got[0] = c;
            }
        });
        // The property holds comma-separated profile fields and must be set before getLayout so
        // that the login activity finds an account.
        System.setProperty(FacebookSignIn.ACCOUNT_PROPERTY, "42,Ann,Lee,female,01/02/1990");
        fb.getLayout();
        // Building LoginActivity runs the sign-in; it must finish itself and deliver a command
        // with a non-empty label.
        assertTrue(Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get().isFinishing());
        assertTrue(got[0].getLabel().length() > 0);
        // setLayout(n) picks which profile field getLabel returns, and this order differs from the
        // property's order. For example, setLayout(2) returns "42", which is the first field of
        // the property.
        String[] want = {"Ann", "42", "female", "01/02/1990", "Lee"};
        for (int i = 0; i < want.length; i++) {
            fb.setLayout(i + 1);
            assertEquals(want[i], fb.getLabel());
        }
        // a cancelled sign-in finishes without a login
        System.clearProperty(FacebookSignIn.ACCOUNT_PROPERTY);
        // The command is cleared so that any call made by the cancelled sign-in would show up.
        got[0] = null;
        fb.getLayout();
        assertTrue(Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get().isFinishing());
        assertNull(got[0]);
    }

    @Test
    public void unknownFacebookFieldsAreNullAndLogged() {
        FacebookAuthManager fb = new FacebookAuthManager();
        // With no layout set, and again with layout 6, getLabel returns null and logs one error
        // each; that gives exactly two ERROR items starting with the given text.
        assertNull(fb.getLabel());
        fb.setLayout(6);
        assertNull(fb.getLabel());
        int errors = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookAuthManager")) {
            errors += item.type == Log.ERROR && item.msg.startsWith("Unknown field type") ? 1 : 0;
        }
        assertEquals(2, errors);
    }

    /** Picks the image at uri; returns the connection the listener got off the main thread. */
    private InputConnection pick(Uri uri) throws Exception {
        // Only calls made off the test thread are queued, so a call on the main thread counts as
        // no call and poll times out.
        final Thread main = Thread.currentThread();
        final BlockingQueue<InputConnection> got = new LinkedBlockingQueue<InputConnection>();
        PhotoHandler photo = new PhotoHandler();
        photo.setItemCommandListener(new GalleryPhotoCommandListener(new GalleryPhotoListener() {
            public void onPhotoConnection(InputConnection c) {
                if (Thread.currentThread() != main) {
                    got.add(c);
                }
            }
        }));
        // getLayout starts PhotoHandlerActivity, which in turn starts an ACTION_PICK for a result.
        // Feeding uri back as RESULT_OK must make the picker finish.
        photo.getLayout();
        Activity picker = Robolectric.buildActivity(PhotoHandlerActivity.class, started(PhotoHandlerActivity.class)).setup().get();
        Intent pickIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        shadowOf(picker).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(picker.isFinishing());
        // A uri ending in /99 is expected to give nothing, so that case waits 1 second instead of
        // 30 before poll returns null.
        return got.poll(uri.getPath().endsWith("/99") ? 1 : 30, TimeUnit.SECONDS);
    }

    /** Adds to the gallery a w x h JPEG padded with zeros to size bytes. */
    private Uri photo(int w, int h, int size) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        // Inserting the row makes the media store assign the DATA path. The file at that path is
        // then written by hand, after its parent directories are created.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor c = activity.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        c.moveToFirst();
        File f = new File(c.getString(0));
        c.close();
        f.getParentFile().mkdirs();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank bitmap is encoded as JPEG and padded with zeros. size must be at least the JPEG
        // length, or the padding array gets a negative size and throws.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        FileOutputStream out = new FileOutputStream(f);
        out.write(jpeg.toByteArray());
        out.write(new byte[size - jpeg.size()]);
        out.close();
        return uri;
    }

    private static byte[] read(InputConnection c) throws Exception {
        DataInputStream in = c.openDataInputStream();
        byte[] bytes = in.readAllBytes();
        c.close();
        return bytes;
    }

    @Test
    public void galleryPhotoReachesTheListenerAsTheFile() throws Exception {
        // At exactly 2000000 bytes the file arrives unchanged: the length matches, and the JPEG
        // still decodes to width 40 despite the trailing zeros.
        byte[] file = read(pick(photo(40, 30, 2000000)));
        assertEquals(2000000, file.length);
        assertEquals(40, BitmapFactory.decodeByteArray(file, 0, file.length).getWidth());
        // a picked uri without a gallery row gives no path and no call
        assertNull(pick(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "99")));
    }

    @Test
    public void photosOverTwoMillionBytesAreSampledJpegs() throws Exception {
        // One byte over the limit triggers resampling: 3000x2100 with a sample size of 4 becomes
        // 750x525 and is re-encoded as JPEG, which the FFD8 start marker confirms.
        byte[] jpeg = read(pick(photo(3000, 2100, 2000001)));
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        Bitmap scaled = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(750, scaled.getWidth());
        assertEquals(525, scaled.getHeight());
    }

    @Test
    public void inSampleSizeIsThePowerOfTwoThatBringsTheLargerSideWithinTheLimit() {
        // Each row is width, height and the expected sample size for a 1024x1024 target. 4000x3000
        // gives 4 (1000 fits). 1024x2100 gives 4 because 2100/2=1050 is still too large. 1500x1000
        // gives 2. 500x500 gives 0, not 1.
        for (int[] c : new int[][] {{4000, 3000, 4}, {1024, 2100, 4}, {1500, 1000, 2}, {500, 500, 0}}) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.outWidth = c[0];
            o.outHeight = c[1];
            assertEquals(c[2], GalleryPhotoInputConnection.calculateInSampleSize(o, 1024, 1024));
        }
    }

    @Test
    public void browserPopupShowsTheUrl() {
        BrowserPopup popup = new BrowserPopup();
        String[] texts = {"Wait", "Prev", "Done", "Other"};
        // Priorities run from 0 to 3 in text order. The first command becomes the title and the
        // second and third become the back and close buttons; the fourth appears nowhere.
        for (int i = 0; i < texts.length; i++) {
            popup.setDefaultCommand(new Command(texts[i], Command.SCREEN, i));
        }
        // setLabel shows the dialog, loads the URL and logs an analytics hit whose action is
        // show_popup_browser and whose label is that URL.
        popup.setLabel("http://localhost/page");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Wait", shadowOf(d).getTitle().toString());
        WebView web = (WebView) d.findViewById(R.id.browerPUWebView);
        assertEquals("http://localhost/page", shadowOf(web).getLastLoadedUrl());
        boolean sent = false;
        for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("Analytics")) {
            sent |= hit.msg.contains("&ea=show_popup_browser") && hit.msg.contains("&el=http://localhost/page");
        }
        assertTrue(sent);
        Button back = (Button) d.findViewById(R.id.browserPUbtnBack);
        Button close = (Button) d.findViewById(R.id.browserPUbtnClose);
        assertEquals("Prev", back.getText().toString());
        assertEquals("Done", close.getText().toString());
        // The first click happens while the WebView cannot go back, so goBack is not called. After
        // setCanGoBack(true), one click calls goBack once and the dialog stays open; only close
        // dismisses it.
        back.performClick();
        shadowOf(web).setCanGoBack(true);
        back.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(d.isShowing());
        close.performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void clipboardHelperCopiesTheLabel() {
        new ClipboardHelper().setLabel("copied text");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied text", cm.getPrimaryClip().getItemAt(0).getText());
    }

    /**
     * Polls the AndroidLogsManager tag up to 100 times, 50 ms apart (about 5 seconds). It returns
     * the count of exact matches from the first pass that finds any, or 0 after the timeout.
     */
    private static int awaitLog(String msg) throws InterruptedException {
        int n = 0;
        for (int i = 0; n == 0 && i < 100; i++, Thread.sleep(50)) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidLogsManager")) {
                n += item.msg.equals(msg) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void logDumpWritesToDownloadsOnlyWhenMounted() throws Exception {
        // With storage removed, start logs the warning and creates no file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        AndroidLogsManager.start();
        assertEquals(1, awaitLog("Can't write to external storage"));
        AndroidLogsManager.stop();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File log = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "texaspoker.log");
        assertFalse(log.exists());
        // start is called three times in this test in total. The expected counts are still two
        // starting messages and two stopping messages across the whole test.
        AndroidLogsManager.start();
        AndroidLogsManager.start();
        // The build host has no logcat: the file is opened, then the failed exec is logged.
        assertEquals(1, awaitLog("error processing logs"));
        assertTrue(log.exists());
        assertEquals(2, awaitLog("Starting Android Logs Manager..."));
        AndroidLogsManager.stop();
        assertEquals(2, awaitLog("Stopping Android Logs Manager..."));
    }
}
