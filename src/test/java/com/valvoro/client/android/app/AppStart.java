/*
 * Drives one full app launch under Robolectric and prints what it sees instead of asserting much.
 * It starts GameServer on port 7070, gets the launcher intent from the package manager, and builds
 * the activity class that intent names through create, start and resume. It then polls until the
 * MIDlet exists and its creation thread is gone, prints the MIDlet class, the dex directory
 * listing, the screen size and the current Displayable, and finally pauses and finishes the
 * activity.
 */
package com.valvoro.client.android.app;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import m.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (not part of the test run): starts the game-server stand-in on loopback, launches the
 * app by its launcher intent the way Android would, waits for the MIDlet and prints what happened.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        GameServer.start(7070);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("START launcher intent: " + launch);
        // asSubclass makes a launcher activity that is not a J2ABMIDletActivity fail here with
        // ClassCastException.
        Class<? extends J2ABMIDletActivity> activityClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(J2ABMIDletActivity.class);
        ActivityController<? extends J2ABMIDletActivity> controller =
                Robolectric.buildActivity(activityClass, launch).create().start().resume();
        J2ABMIDletActivity activity = controller.get();
        // The loop polls every 50 ms for up to 10000 ms and needs both conditions at once: a
        // MIDlet is set and createMidletThread is null. On timeout only a missing MIDlet fails; a
        // MIDlet whose thread is still running falls through to the prints.
        long deadline = System.currentTimeMillis() + 10000;
        while ((activity.getMIDlet() == null || activity.createMidletThread != null)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        if (activity.getMIDlet() == null) {
            throw new AssertionError("the MIDlet did not start");
        }
        // getCurrent can be null when nothing is shown yet, and the print below reports that as
        // null.
        Displayable shown = Display.getDisplay(activity.getMIDlet()).getCurrent();
        System.out.println("START MIDlet class loaded: " + activity.getMIDlet().getClass().getName());
        System.out.println("START jar chosen: " + Arrays.toString(activity.getDir("dex", 0).list())
                + " for a screen of " + activity.getRealScreenWidth() + "x" + activity.getRealScreenHeight());
        System.out.println("START screen shown: " + (shown == null ? null
                : shown.getClass().getSimpleName() + " \"" + shown.getTitle() + "\" with "
                + shown.getCommands().size() + " command(s)"));
        // The activity is paused before finish, in the same order as a real lifecycle.
        controller.pause();
        activity.finish();
        System.out.println("START paused and finished: " + activity.isFinishing());
    }
}
