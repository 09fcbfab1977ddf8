/*
 * Shows one media file full screen with a share button in its top-right corner. onCreate reads the
 * "path" and "type" extras from the starting intent. If both are present, it builds the view tree
 * and makes sure the shared SharingManager exists; otherwise the activity finishes at once. A type
 * containing "video" gets a VideoView with playback controls; any other type is decoded into a
 * bitmap, which is kept until onDestroy recycles it. Tapping the button hands the file to the
 * SharingManager, and results from activities it starts come back through onActivityResult.
 */
package com.gallalia.camera2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.torsato.shared.sharing.Location;
import com.torsato.shared.sharing.ShareItem;
import com.torsato.shared.sharing.SharingManager;
import com.torsato.shared.util.Log;
import com.torsato.shared.util.ZoomableImageView;

import java.io.File;

public class GalleryActivity extends Activity implements View.OnClickListener {
    private String mPath = null;
    private String mType = null;
    private Bitmap mImageBitmap;

    // Sharing service
    private static SharingManager mSharingManager = null;

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Setup fullscreen
        Window window = this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before any content is set, and setContentView only
        // runs later, in enableUi.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Get arguments
        Intent startIntent = getIntent();
        if(startIntent != null) {
            Bundle extras = startIntent.getExtras();
            if(extras != null) {
                mPath = extras.getString("path");
                mType = extras.getString("type");
            }
        }

        // Both values are needed, because enableUi and onClick read mType and mPath without
        // further null checks.
        if(mPath != null && mType != null) {
            enableUi();
            initSharing();
        }
        else {
            finish();
        }
    }

    private void enableUi() {
        // Get display size
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Sizes come from the longer edge so they match in either orientation; on a 1920x1080
        // screen, padding is 1920/50 = 38 px and the button is 1920/15 = 128 px.
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);

        // Framelayout for image
        int padding = longSide / 50;
        int buttonWidth = longSide / 15;
        final FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.BLACK);
        frameLayout.setPadding(padding, padding, padding, padding);

        // Video or image view
        Log.logr("Opening in gallery: " + mPath);
        // Only a substring test is made, so for example "video/mp4" takes this branch and every
        // other type is treated as an image.
        if(mType.contains("video")) {
            // Video view
            final VideoView videoView = new VideoView(this);
            FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            videoParams.gravity = Gravity.CENTER;
            videoView.setLayoutParams(videoParams);
            videoView.setVideoPath(mPath);
            videoView.start();
            frameLayout.addView(videoView);

            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            mediaController.setMediaPlayer(videoView);
            videoView.setMediaController(mediaController);
        }
        else {
            // Image view
            final ImageView imageView = new ZoomableImageView(this);

            // Without density scaling, the bitmap size depends only on the file and inSampleSize;
            // RGB_565 uses 2 bytes per pixel.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // A sample size of 2 halves each side, so a 4000x3000 photo decodes to 2000x1500,
            // which is 6,000,000 bytes at 2 bytes per pixel.
            options.inSampleSize = 2;
            mImageBitmap = BitmapFactory.decodeFile(mPath, options);

            imageView.setImageBitmap(mImageBitmap);
            frameLayout.addView(imageView);
        }

        // Overlay button

        // Share button layout
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        buttonParams.gravity = Gravity.RIGHT | Gravity.TOP;
        // These overwrite the constructor's WRAP_CONTENT and MATCH_PARENT, making the button a
        // square of buttonWidth.
        buttonParams.width = buttonWidth;
        buttonParams.height = buttonWidth;

        // Button
        final ImageView button = new ImageView(this);
        button.setImageResource(R.drawable.button_share_opaque);
        button.setLayoutParams(buttonParams);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The activity itself is the listener, and this button is the only view registered, so
        // every onClick is a share request.
        button.setOnClickListener(this);
        button.setClickable(true);

        frameLayout.addView(button);

        // Show!
        setContentView(frameLayout);
    }

    public void onDestroy() {
        super.onDestroy();

        Log.logr("Recycling image bitmap");
        // The bitmap stays null for videos or when decodeFile could not decode the file.
        if(mImageBitmap != null) {
            mImageBitmap.recycle();
            mImageBitmap = null;
        }
    }

    /**
     * The manager is static, so it is created by the first instance and reused by every later
     * instance of this activity.
     */
    private void initSharing() {
        if(mSharingManager == null) {
            mSharingManager = new SharingManager();
        }
    }

    /**
     * Every result is forwarded whatever its request code, and the SharingManager decides which
     * ones it handles.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mSharingManager.onActivityResult(this, requestCode, resultCode, data);
    }

    public void onClick(View v) {
        // This uses the same "video" substring test as enableUi, so the share type matches the
        // view that was shown.
        int shareType = mType.contains("video") ? ShareItem.TYPE_VIDEO : ShareItem.TYPE_IMAGE;
        Location location = new Location(Uri.fromFile(new File(mPath)), mPath);
        // Packages whose names contain this string are passed to share as the banned list.
        String[] bannedPackages = {".facebook."};

        mSharingManager.share(this, null, new ShareItem(shareType, MediaUtil.getMimeType(mPath), location, "Camera 2"), bannedPackages);
    }
}
