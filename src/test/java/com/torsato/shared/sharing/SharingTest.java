/*
 * Robolectric tests follow sharing from request to result. A share message, a viewer's share
 * button or the app-share prompt opens a chooser dialog. The chooser lists built-in sharers before
 * the device apps that accept ACTION_SEND of the media type. Picking an entry either sends an
 * intent straight away, or opens a caption dialog whose confirm button starts a sign-in activity
 * for result or queues an upload. Uploads go through the ShareQueue singleton, which posts
 * notifications. The static helpers register fake apps, read the latest AlertDialog, click and
 * then idle the main looper, and search view trees.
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
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.gallalia.camera2.Camera2Host;
import com.gallalia.camera2.Definitions;
import com.gallalia.camera2.GalleryActivity;
import com.gallalia.camera2.MainActivity;
import com.gallalia.camera2.NativeLib;
import com.gallalia.camera2.VideoPlayerActivity;
import com.torsato.shared.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    /**
     * Action id handed to NativeLib.messageAction together with a file path; the first test shows
     * it opens the share chooser for that file.
     */
    private static final int ACTION_SHARE_MEDIA = 22;
    // Can't be read: under native graphics it decodes to nothing, as on Android
    private static final String MISSING = "/sdcard/DCIM/missing.jpg";

    @Before
    public void setUp() {
        // MainActivity registers these at start; some tests open the viewers without it
        ShareConfig.setValue(FacebookSharer.APP_ID_KEY, "1");
        ShareConfig.setValue(TwitterSharer.CONSUMER_KEY_KEY, "key");
        ShareConfig.setValue(TwitterSharer.CONSUMER_SECRET_KEY, "secret");
        // Robolectric keeps static fields between tests in one JVM, so clearing this one stops a
        // manager from an earlier test being reused.
        ReflectionHelpers.setStaticField(GalleryActivity.class, "mSharingManager", null);
    }

    @Test
    public void sharePictureListsSharersThenAppsAndSendsFileToPickedApp() {
        // Four apps accept image/jpeg, yet the expected list keeps only Mail after the three
        // built-in entries: the gallery of this app and the Twitter and Messenger apps are left
        // out.
        addApp("image/jpeg", "com.example.mail.Compose", "Mail");
        addApp("image/jpeg", "com.gallalia.camera2.GalleryActivity", "Camera 2");
        addApp("image/jpeg", "com.twitter.android.Composer", "Twitter app");
        addApp("image/jpeg", "com.facebook.orca.Share", "Messenger");
        MainActivity activity = Camera2Host.start(false);
        String path = new File(activity.getCacheDir(), "p.jpg").getPath();

        NativeLib.messageAction(ACTION_SHARE_MEDIA, path);
        // The share request only shows its dialog once the main looper runs, so the labels are
        // read after idling it.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Facebook", "Twitter", "Google Drive", "Mail"), labels(latest()));
        // Index 3 is Mail, the fourth label in the list above.
        shadowOf(latest()).clickOnItem(3);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/jpeg", sent.getType());
        assertEquals("com.example.mail.Compose", sent.getComponent().getClassName());
        // p.jpg is never written; only the intent is checked, with the file passed as a file Uri
        // in EXTRA_STREAM.
        assertEquals(Uri.fromFile(new File(path)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareVideoListsYouTubeAndDriveFirstAndYouTubeSignsInWithoutLinkBox() {
        // For video the registered YouTube and Drive apps are dropped; built-in YouTube and Google
        // Drive entries take their place, and Facebook and Twitter are not offered.
        addApp("video/mp4", "com.google.android.youtube.Upload", "YouTube app");
        addApp("video/mp4", "com.google.android.apps.docs.Upload", "Drive");
        addApp("video/mp4", "com.example.mail.Compose", "Mail");
        Activity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("path", "/sdcard/DCIM/v.mp4")).setup().get();

        clickShareButton(activity);
        assertEquals(Arrays.asList("YouTube", "Google Drive", "Mail"), labels(latest()));
        shadowOf(latest()).clickOnItem(0);
        // The YouTube caption dialog has no link checkbox, so find returns null.
        assertNull(find(shadowOf(latest()).getView(), CheckBox.class));
        clickButton(latest(), AlertDialog.BUTTON_POSITIVE);

        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(YouTubeAuthenticationActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // The sign-in is started for result with this request code; the Facebook test expects
        // 20001 instead.
        assertEquals(20003, signIn.requestCode);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickingFacebookSavesLinkChoiceAndCancelledSignInKeepsItemWaiting() throws Exception {
        SharedPreferences prefs = Util.getSharedPreferences(RuntimeEnvironment.getApplication());
        // Storing false first makes the checkbox start unchecked, so the later true in prefs can
        // only come from confirming the dialog.
        prefs.edit().putBoolean(ShareDialogCondensed.SHARE_LINK_KEY, false).commit();
        Activity activity = gallery();

        clickShareButton(activity);
        shadowOf(latest()).clickOnItem(0);
        CheckBox link = find(shadowOf(latest()).getView(), CheckBox.class);
        assertFalse(link.isChecked());
        link.setChecked(true);
        find(shadowOf(latest()).getView(), EditText.class).setText("Sunset");
        clickButton(latest(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean(ShareDialogCondensed.SHARE_LINK_KEY, false));

        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookAuthenticationActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(20001, signIn.requestCode);
        // The auth activity runs create, start and resume with no user action, and whatever result
        // code it has set by then is fed back as the cancelled sign-in.
        Activity auth = Robolectric.buildActivity(FacebookAuthenticationActivity.class, signIn.intent).setup().get();
        shadowOf(activity).receiveResult(signIn.intent, shadowOf(auth).getResultCode(), null);
        awaitQueue();
        // No notification means the cancel queued no upload; the item stays waiting instead of
        // being dropped.
        assertTrue(notifications().isEmpty());

        // A later sign-in that succeeds sends the waiting item
        storeFacebookToken();
        // The same request intent is answered again, now with RESULT_OK and a stored token.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        awaitQueue();
        assertEquals(1, notifications().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void facebookTaskForUnreadablePictureRunsInQueueAndPostsFailed() throws Exception {
        // A token that expires an hour from now counts as signed in, so confirming queues the
        // upload directly and no sign-in is started.
        storeFacebookToken();
        Activity activity = gallery();

        clickShareButton(activity);
        shadowOf(latest()).clickOnItem(0);
        clickButton(latest(), AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The picture at MISSING decodes to nothing, so the one upload task fails and its
        // notification says so.
        awaitQueue();

        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertEquals("Uploading to Facebook", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Upload failed", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pictureTweetAndFacebookPostCompleteWithTheConfigMainActivitySets() throws Exception {
        // Starting MainActivity sets the sharer config that these tasks read; setUp values alone
        // are not what this test relies on.
        MainActivity activity = Camera2Host.start(false);
        String path = SharingRulesTest.picture(activity.getCacheDir(), 40, 30);
        ShareItem item = new ShareItem(ShareItem.TYPE_IMAGE, "image/jpeg", new Location(Uri.fromFile(new File(path)), path));
        item.setCaption("Sunset");
        item.setShareLink(true);
        final StatusUpdate[] tweet = new StatusUpdate[1];
        // Every Twitter call on this proxy returns null, so the task may only call methods that
        // return an object or void; a primitive return would throw on unboxing. Only the argument
        // of updateStatus is kept.
        Twitter twitter = (Twitter) Proxy.newProxyInstance(Twitter.class.getClassLoader(), new Class<?>[] {Twitter.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("updateStatus")) tweet[0] = (StatusUpdate) args[0];
                    return null;
                });
        Facebook facebook = new Facebook("1") {
            @Override
            public String request(String graphPath, Bundle params, String httpMethod) {
                // Any three-argument request answers with a JSON id taken from the graph path's
                // hash code.
                return "{\"id\":\"" + graphPath.hashCode() + "\"}";
            }

            @Override
            public String request(String graphPath) {
                // Any one-argument request answers with a single image entry whose source is built
                // from the graph path.
                return "{\"images\":[{\"source\":\"http://photos.example" + graphPath + ".jpg\"}]}";
            }
        };

        ShareQueue.getInstance().addTask(new TwitterShareTask(activity, twitter, item));
        ShareQueue.getInstance().addTask(new FacebookShareTask(activity, facebook, item));
        // The Twitter task was added first, so its notification is expected first.
        awaitQueue();
        // With setShareLink(true) the tweet is the caption, the #Camera2 tag and then the app URL,
        // each separated by a space.
        assertEquals("Sunset #Camera2 " + Definitions.APP_URL, tweet[0].getStatus());
        List<String> posted = new ArrayList<>();
        for (Notification notification : notifications()) {
            posted.add(notification.extras.getString(Notification.EXTRA_TITLE) + ": " + notification.extras.getString(Notification.EXTRA_TEXT));
        }
        assertEquals(Arrays.asList("Uploading to Twitter: Upload complete", "Uploading to Facebook: Upload complete"), posted);
    }

    @Test
    public void appShareRequestYesSharesAppNoFinishesNeverAgainStopsAsking() {
        addApp("text/plain", "com.example.notes.Note", "Notes");
        SharingManager manager = new SharingManager();
        MainActivity activity = Camera2Host.start(false);

        manager.requestAppShareDialog(activity);
        // Yes stops later prompts, then opens a chooser with Facebook, Twitter and the text/plain
        // apps; index 2 is Notes. The activity stays open.
        clickButton(latest(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(manager.shouldRequestAppShare(activity));
        assertEquals(Arrays.asList("Facebook", "Twitter", "Notes"), labels(latest()));
        shadowOf(latest()).clickOnItem(2);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/plain", sent.getType());
        assertEquals("Try Camera 2, a camera with live effects", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(activity.isFinishing());

        // Clearing prefs drops the answer stored by Yes, so the prompt is shown again.
        Util.getSharedPreferences(activity).edit().clear().commit();
        manager.requestAppShareDialog(activity);
        // The neutral answer closes the activity but keeps asking next time.
        clickButton(latest(), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
        assertTrue(manager.shouldRequestAppShare(activity));

        // A new activity is started because the previous one is finishing.
        activity = Camera2Host.start(false);
        manager.requestAppShareDialog(activity);
        // The negative answer closes the activity and stops the prompts for good.
        clickButton(latest(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(manager.shouldRequestAppShare(activity));
    }

    // An app on the device that takes ACTION_SEND of the type (name: its activity class)
    static void addApp(String type, String name, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = name;
        // The package is the name up to its last dot, so "com.example.mail.Compose" gives
        // "com.example.mail". A name with no dot throws, because substring(0, -1) is out of range.
        info.activityInfo.packageName = name.substring(0, name.lastIndexOf('.'));
        info.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), info);
    }

    static AlertDialog latest() {
        // This is the most recently shown dialog, so callers read it right after the step that
        // opens the dialog they want.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static List<String> labels(AlertDialog dialog) {
        ListAdapter adapter = dialog.getListView().getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built with no recycled view and no parent, and its first TextView
            // gives the label; a row without a TextView throws.
            labels.add(find(adapter.getView(i, null, null), TextView.class).getText().toString());
        }
        return labels;
    }

    static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs the work posted by the click, such as opening the next dialog or starting an
        // activity, before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    static <T extends View> T find(View view, Class<T> type) {
        // The search is depth first and checks children in index order before the view itself. A
        // ViewGroup of the wanted type is returned only when no descendant matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    // One task at a time: when this one runs, the earlier ones are done
    static void awaitQueue() throws InterruptedException {
        // The marker task must run after every task queued before it, and it posts no
        // notification: the notification counts above include none from it. If it does not run
        // within 10 seconds, the assertion fails.
        final CountDownLatch done = new CountDownLatch(1);
        ShareQueue.getInstance().addTask(new ShareTask() {
            protected boolean requiresNotifications() { return false; }
            protected String getTitle() { return null; }
            protected String getSubtitle() { return null; }
            public void execute() { done.countDown(); }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static Activity gallery() {
        return Robolectric.buildActivity(GalleryActivity.class,
                new Intent().putExtra("path", MISSING).putExtra("type", "image/jpeg")).setup().get();
    }

    private static void clickShareButton(Activity activity) {
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The share button is taken to be the last child of the first view inside the content
        // frame.
        frame.getChildAt(frame.getChildCount() - 1).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void storeFacebookToken() {
        Util.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(FacebookSharer.ACCES_TOKEN_KEY, "token")
                .putLong(FacebookSharer.ACCES_TOKEN_EXPIRES_KEY, System.currentTimeMillis() + 3600000L).commit();
    }
}
