/*
 * Robolectric tests for the sharing helpers: the condensed share dialog, how it hides apps and
 * reports back, string formatting with the app label, JPEG rescaling, send intents, and the share
 * queue's notifications. Apps and dialogs come from the SharingTest helpers; picture writes a JPEG
 * of a given size for the rescaling test, and assertSize decodes the result.
 */
package com.torsato.shared.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.gallalia.camera2.R;
import com.torsato.shared.util.BitmapUtil;
import com.torsato.shared.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharingRulesTest {

    @Test
    public void dialogHidesAppsBySharerPackageInActivityNameAndTellsListener() {
        // Two text/plain apps are registered, and both activity class names contain the fragment
        // used as the hidden list below.
        SharingTest.addApp("text/plain", "com.facebook.katana.Share", "Facebook app");
        SharingTest.addApp("text/plain", "com.facebook.orca.Share", "Messenger");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> finished = new ArrayList<>();
        SharingListener listener = new SharingListener() {
            public void onSharingFinished(boolean appStarted) { finished.add(appStarted); }
        };
        // Both dialogs get the same sharers; only the hidden list differs.
        List<Sharer> sharers = Arrays.<Sharer>asList(new FacebookSharer(), new EmailSharer(), new IntentSharer());

        new ShareDialogCondensed(activity, listener, sharers, new ShareItem(ShareItem.TYPE_APP), null).show();
        AlertDialog dialog = SharingTest.latest();
        // Without a hidden list the dialog shows two entries, and picking the second starts that
        // app's own activity, which the listener reports as true.
        assertEquals(Arrays.asList("Facebook", "Messenger"), SharingTest.labels(dialog));
        shadowOf(dialog).clickOnItem(1);
        assertEquals("com.facebook.orca.Share", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The fragment matches both apps' activity names, so both are hidden and one entry is
        // left; choosing it opens a further dialog, whose negative button starts nothing, and the
        // listener reports false.
        new ShareDialogCondensed(activity, listener, sharers, new ShareItem(ShareItem.TYPE_APP), new String[] {".facebook."}).show();
        dialog = SharingTest.latest();
        assertEquals(Arrays.asList("Facebook"), SharingTest.labels(dialog));
        shadowOf(dialog).clickOnItem(0);
        SharingTest.clickButton(SharingTest.latest(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList(true, false), finished);
    }

    @Test
    public void formatStringPutsTheAppLabelForAppName() {
        // formatString puts the app label where the resource names the app.
        assertEquals("Camera 2 for Android", StringUtil.formatString(RuntimeEnvironment.getApplication(), R.string.share_app_subtitle));
    }

    @Test
    public void rescaledPictureKeepsItsLongerSideWithinTheBound() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // The longer side is scaled to 1024 and the other in proportion: 1000 * 1024 / 3000 is
        // 341.3, kept as 341. A picture already within the bound, 800x600, keeps its size.
        assertSize(1024, 341, BitmapUtil.loadRescaled(picture(dir, 3000, 1000), 1024));
        assertSize(341, 1024, BitmapUtil.loadRescaled(picture(dir, 1000, 3000), 1024));
        assertSize(800, 600, BitmapUtil.loadRescaled(picture(dir, 800, 600), 1024));
    }

    @Test
    public void sendIntentCarriesTheFileForPictureAndVideoAndTheCaptionForTheApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Pictures and videos carry their file uri as EXTRA_STREAM, with the MIME type taken from
        // the item.
        for (String path : new String[] {"/sdcard/p.jpg", "/sdcard/v.mp4"}) {
            Uri uri = Uri.fromFile(new File(path));
            String type = path.endsWith("jpg") ? "image/jpeg" : "video/mp4";
            Intent intent = IntentSharer.createSendIntent(activity,
                    new ShareItem(path.endsWith("jpg") ? ShareItem.TYPE_IMAGE : ShareItem.TYPE_VIDEO, type, new Location(uri, path)));
            assertEquals(Intent.ACTION_SEND, intent.getAction());
            assertEquals(type, intent.getType());
            assertEquals(uri, intent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // An app item sends its caption as plain text and no stream.
        ShareItem app = new ShareItem(ShareItem.TYPE_APP);
        app.setCaption("Try it");
        Intent intent = IntentSharer.createSendIntent(activity, app);
        assertEquals("text/plain", intent.getType());
        assertEquals("Try it", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(intent.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void queueShowsProgressWhileTaskRunsOffMainThreadThenCompleted() throws Exception {
        final List<Notification> whileRunning = new ArrayList<>();
        final boolean[] onMainThread = {true};
        // The task records its own thread and copies the notifications shown while it runs, so the
        // asserts can check both after the queue drains.
        ShareQueue.getInstance().addTask(new ShareTask(RuntimeEnvironment.getApplication()) {
            protected boolean requiresNotifications() { return true; }
            protected String getTitle() { return "Upload"; }
            protected String getSubtitle() { return "p.jpg"; }
            public void execute() {
                onMainThread[0] = Looper.myLooper() == Looper.getMainLooper();
                whileRunning.addAll(SharingTest.notifications());
                setSuccess(true);
            }
        });
        SharingTest.awaitQueue();

        // The task ran off the main thread, and while it ran one ongoing notification showed its
        // subtitle.
        assertFalse(onMainThread[0]);
        assertEquals(1, whileRunning.size());
        assertEquals("p.jpg", whileRunning.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertTrue((whileRunning.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Afterwards one notification is left, titled with the task's title and reporting it
        // complete.
        List<Notification> posted = SharingTest.notifications();
        assertEquals(1, posted.size());
        assertEquals("Upload", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Upload complete", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    static String picture(File dir, int width, int height) throws Exception {
        // Files are named by size, so two pictures of the same size share a file and the later one
        // overwrites it.
        File file = new File(dir, width + "x" + height + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // A blank ARGB bitmap compressed at quality 90; only its dimensions matter to the tests.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getPath();
    }

    private static void assertSize(int width, int height, byte[] jpeg) {
        // Decoding the returned bytes gives the size actually written, not the size asked for.
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }
}
