/*
 * Robolectric tests for the app's media paths. Opening the gallery lists files from the picture
 * and video folders. Play media starts viewers that show or play the file and open the share
 * dialog. Deletes reach the media store, and thumbnails come from the media store or are written
 * to the cache. A selected folder is stored, sent to the engine and used for the next capture.
 * Tests that need the running camera call start first. Every action goes through deliver, which
 * idles the main looper and draws two GL frames before the engine state that ShadowNativeLib
 * records is checked.
 */
package com.gallalia.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.torsato.shared.util.FolderSelectorActivity;
import com.torsato.shared.util.ZoomableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Action ids sent through NativeLib.messageAction. Each must equal the id the app dispatches
     * on for that action.
     */
    private static final int ACTION_SHUTTER = 0;
    private static final int ACTION_OPEN_GALLERY = 4;
    private static final int ACTION_SELECT_PICTURE_FOLDER = 13;
    private static final int ACTION_SELECT_VIDEO_FOLDER = 14;
    private static final int ACTION_PLAY_MEDIA = 20;
    private static final int ACTION_REQUEST_THUMBNAIL = 21;
    private static final int ACTION_ON_MEDIA_DELETED = 23;

    /**
     * These are set only by start. Tests that skip start, such as mimeTypeByExtension and
     * viewersWithoutFileFinish, must not use action, deliver or openGallery.
     */
    private MainActivity activity;
    private GL2Renderer renderer;
    private ShadowNativeLib.Engine engine;
    private SharedPreferences prefs;

    /**
     * The same warm-up as in the camera tests: surface created and six frames drawn. Then the
     * activity's engine record and private preferences are kept in fields for the test.
     */
    private void start() {
        activity = Camera2Host.start(false);
        renderer = Camera2Host.renderer(activity);
        Camera2Host.createSurface(renderer);
        Camera2Host.drawFrames(renderer, 6);
        engine = ShadowNativeLib.engine(activity.getAppInstanceId());
        prefs = activity.getPreferences(Activity.MODE_PRIVATE);
    }

    /**
     * Runs the main looper so posted work is handled, then draws two GL frames before the caller
     * reads the engine.
     */
    private void deliver() {
        ShadowLooper.idleMainLooper();
        Camera2Host.drawFrames(renderer, 2);
    }

    private void action(int id, String param) {
        NativeLib.messageAction(id, param);
        deliver();
    }

    /**
     * The numeric form, for actions that take no parameter; it sends the value 0.
     */
    private void action(int id) {
        NativeLib.messageAction(id, 0);
        deliver();
    }

    /** A path under external storage. */
    private static String path(String name) {
        return Environment.getExternalStorageDirectory() + "/" + name;
    }

    /** A red JPEG there, modified at the given time. */
    private static String file(String name, long modified) throws Exception {
        File f = new File(path(name));
        // Creates the parent folder so that nested names such as P/p1.jpg can be written.
        f.getParentFile().mkdirs();
        // The content is a 40x30 red JPEG even for .mp4 or .webm names. The gallery tests here
        // compare paths and order, not content.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The time is set after the stream closes, because writing the file would change it again.
        f.setLastModified(modified);
        return f.getPath();
    }

    /** The viewer's 0: media view, -1: share button. */
    private static View child(Activity screen, int index) {
        ViewGroup frame = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // A negative index counts from the end, so -1 gives the child at getChildCount() - 1, the
        // last one.
        return frame.getChildAt(index < 0 ? frame.getChildCount() + index : index);
    }

    /**
     * A depth-first search that returns the first TextView whose text equals the given string. The
     * loop stops at the first match, and the search gives null when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /**
     * Points both folder preferences at the given paths and clears galleryOpen, so the last
     * assertion shows that this call opened the gallery. The engine's list must match the expected
     * paths in order.
     */
    private void openGallery(String pictures, String videos, String... expected) {
        prefs.edit().putString(SettingsManager.PICTURE_FOLDER, path(pictures))
                .putString(SettingsManager.VIDEO_FOLDER, path(videos)).commit();
        engine.galleryOpen = false;
        action(ACTION_OPEN_GALLERY);
        assertEquals(Arrays.asList(expected), engine.galleryFiles);
        assertTrue(engine.galleryOpen);
    }

    @Test
    public void openGalleryListsBothFoldersNewestFirstOnce() throws Exception {
        start();
        // 2^31 ms apart, which an int subtraction of the times would order the wrong way
        long t = 1600000000000L, far = 1L << 31;
        String p1 = file("P/p1.jpg", t);
        String p2 = file("P/p2.jpg", t + far + 2000);
        String v1 = file("V/v1.mp4", t + far);
        String v2 = file("V/v2.webm", t + far + 3000);
        // The times are p1 t, v1 t+far, p2 t+far+2000 and v2 t+far+3000, so newest first gives v2,
        // p2, v1, p1, mixing both folders.
        openGallery("P/", "V/", v2, p2, v1, p1);
        // With both preferences on the same folder, each file still appears once.
        openGallery("V/", "V/", v2, v1);
        // A picture folder that doesn't exist adds nothing and doesn't stop the video listing.
        openGallery("missing/", "V/", v2, v1);
    }

    @Test
    public void mimeTypeByExtension() {
        String types = "";
        for (String name : new String[] {"a.jpg", "a.jpeg", "a.mp4", "a.webm", "a.png", "a.JPG"}) {
            types += MediaUtil.getMimeType(name) + ",";
        }
        assertEquals("image/jpeg,image/jpeg,video/mp4,video/webm,,,", types);
    }

    @Test
    public void playMediaShowsPictureOrPlaysVideoAndShares() throws Exception {
        start();
        String picture = file("P/p.jpg", 0);
        action(ACTION_PLAY_MEDIA, picture);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(picture + " image/jpeg", intent.getStringExtra("path") + " " + intent.getStringExtra("type"));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        int shown = ((BitmapDrawable) ((ZoomableImageView) child(gallery, 0)).getDrawable()).getBitmap().getPixel(5, 5);
        // Checks only that the pixel is roughly red, since JPEG compression shifts the exact
        // colour.
        assertTrue(Color.red(shown) > 200 && Color.green(shown) < 50);
        child(gallery, -1).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Reset so that the next dialog check can't pass on the dialog the picture viewer opened.
        ShadowAlertDialog.reset();
        // The video file is never created here; only the path and type extras and the VideoView's
        // path are checked.
        action(ACTION_PLAY_MEDIA, path("V/v.mp4"));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("video/mp4", intent.getStringExtra("type"));
        gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) child(gallery, 0));
        assertEquals(path("V/v.mp4"), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        child(gallery, -1).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void viewersWithoutFileFinish() {
        Intent noType = new Intent().putExtra("path", "/x.jpg");
        Intent noPath = new Intent().putExtra("type", "image/jpeg");
        assertTrue(Robolectric.buildActivity(GalleryActivity.class, noType).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(GalleryActivity.class, noPath).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(VideoPlayerActivity.class, noPath).create().get().isFinishing());
    }

    @Test
    public void videoPlayerPlaysAndSharesWebmWithoutFacebook() {
        // Registers two activities that answer ACTION_SEND of video/webm. Each package name is the
        // class name up to its last dot.
        for (String name : new String[] {"com.facebook.katana.Share", "org.example.Send"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = name.substring(0, name.lastIndexOf('.'));
            info.activityInfo.name = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/webm"), info);
        }
        // The player gets only a path, with no type extra, unlike GalleryActivity.
        Intent intent = new Intent().putExtra("path", path("V/v.webm"));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) child(player, 0));
        assertEquals(path("V/v.webm"), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Clicking the last child, the share button, must show the dialog whose rows are counted
        // next.
        child(player, -1).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // YouTube, Google Drive and the app that takes video/webm; not Facebook's
        assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter().getCount());
    }

    @Test
    public void mediaDeletedRemovesItsMediaStoreRow() throws Exception {
        start();
        String picture = file("P/p.jpg", 0);
        action(ACTION_ON_MEDIA_DELETED, picture);
        // The resolver keeps every delete statement, so index 0 is the picture's and index 1 the
        // video's.
        ShadowContentResolver.DeleteStatement delete = shadowOf(activity.getContentResolver()).getDeleteStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, delete.getUri());
        assertEquals(MediaStore.Images.Media.DATA + " = ? " + picture, delete.getWhere() + " " + delete.getSelectionArgs()[0]);
        String video = file("V/v.mp4", 0);
        action(ACTION_ON_MEDIA_DELETED, video);
        delete = shadowOf(activity.getContentResolver()).getDeleteStatements().get(1);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, delete.getUri());
        assertEquals(video, delete.getSelectionArgs()[0]);
    }

    /** The media store as the thumbnail job meets it: video a.mp4 stored as id 7, with a thumbnail. */
    private static class VideoStore extends ContentProvider {
        /**
         * Answers two queries. The video table lookup for a path ending in /a.mp4 gives id 7, and
         * a thumbnails query whose selection contains 7 gives one row. Any other query returns an
         * empty cursor with the requested columns.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) && args[0].endsWith("/a.mp4")) {
                cursor.addRow(new Object[] {7});
            } else if (uri.equals(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI) && selection.contains("7")) {
                cursor.addRow(new Object[] {"/thumbs/7.jpg", 7, 1});
            }
            return cursor;
        }
        /**
         * The remaining overrides only satisfy ContentProvider; none of them stores anything.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void thumbnailFromMediaStoreElseMadeIntoCache() throws Exception {
        start();
        // Routes the MediaStore authority to VideoStore, so the app's media store queries in this
        // test see its rows.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new VideoStore());
        action(ACTION_REQUEST_THUMBNAIL, path("V/a.mp4"));
        assertEquals("/thumbs/7.jpg", engine.videoThumbnails.get(path("V/a.mp4")));

        // What ThumbnailUtils reads: size, duration, and the frame at half of it
        String recorded = path("V/b.mp4");
        ShadowMediaMetadataRetriever.addMetadata(recorded, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(recorded, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(recorded, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame is keyed at 1000000 microseconds, which is 1000 ms, half of the 2000 ms
        // duration.
        ShadowMediaMetadataRetriever.addFrame(recorded, 1000000L, Bitmap.createBitmap(64, 48, Bitmap.Config.RGB_565));
        action(ACTION_REQUEST_THUMBNAIL, recorded);
        File thumbnail = new File(engine.videoThumbnails.get(recorded));
        // b.mp4 has no media store row, so its thumbnail must be a new, non-empty file whose
        // folder is the cache directory.
        assertEquals(activity.getCacheDir(), thumbnail.getParentFile());
        assertTrue(thumbnail.length() > 0);
    }

    @Test
    public void selectedFoldersAreSavedSentAndUsed() throws Exception {
        start();
        new File(path("P/Trip")).mkdirs();
        String[] keys = {SettingsManager.PICTURE_FOLDER, SettingsManager.VIDEO_FOLDER};
        int[] actions = {ACTION_SELECT_PICTURE_FOLDER, ACTION_SELECT_VIDEO_FOLDER};
        for (int i = 0; i < 2; i++) {
            // Seeding the preference fixes the folder that the selector request must carry in
            // FOLDER_KEY.
            prefs.edit().putString(keys[i], path("P/")).commit();
            action(actions[i]);
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(path("P/"), request.getStringExtra(FolderSelectorActivity.FOLDER_KEY));
            FolderSelectorActivity selector = Robolectric.buildActivity(FolderSelectorActivity.class, request).setup().get();
            find(selector.getWindow().getDecorView(), "Trip").performClick();
            find(selector.getWindow().getDecorView(), "OK").performClick();
            // The selector was built apart from the activity, so its result code and intent are
            // handed back to the activity by hand.
            shadowOf(activity).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
            deliver();
            // The chosen folder is stored and sent with a trailing slash: P/Trip/ for the entry
            // named Trip.
            assertEquals(path("P/Trip/"), prefs.getString(keys[i], null));
            assertEquals(path("P/Trip/"), engine.stringSettings.get(keys[i]));
        }

        // A preview frame, the shutter action and then a successful autofocus callback, in this
        // order, lead to a saved capture.
        Camera2Host.feedPreviewFrame(100);
        action(ACTION_SHUTTER);
        shadowOf(Camera2Host.camera()).invokeAutoFocusCallback(true, Camera2Host.camera());
        deliver();
        // getParent has no trailing slash, so the capture's folder is compared with P/Trip rather
        // than P/Trip/.
        assertEquals(path("P/Trip"), new File(engine.capturePath).getParent());
        assertTrue(engine.captureSaved);
    }
}
