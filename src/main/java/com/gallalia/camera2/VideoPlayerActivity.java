/*
 * Plays one video, whose file path comes from the "path" intent extra, in a black full-screen
 * frame with a share button in the top-right corner. onCreate reads the path and closes the
 * activity if it is missing; otherwise it makes sure the shared sharing manager exists. onResume
 * builds the whole layout again and starts playback each time it runs. A tap on the share button
 * hands the file to the sharing manager, and onActivityResult forwards results back to that same
 * manager.
 */
package com.gallalia.camera2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.torsato.shared.sharing.Location;
import com.torsato.shared.sharing.ShareItem;
import com.torsato.shared.sharing.SharingManager;
import com.torsato.shared.util.Log;

import java.io.File;

public class VideoPlayerActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so one manager is shared by every instance of this activity and outlives each of
     * them; initSharing creates it only the first time.
     */
    private static SharingManager mSharingManager = null;
    private String mPath = null;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                mPath = extras.getString("path");
            }
        }

        if (mPath == null) {
            finish();
        } else {
            initSharing();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        enableUi();
    }

    private void enableUi() {
        Display display =
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Sizes come from the longer screen side, so they are the same in portrait and landscape;
        // for 1920x1080 the padding is 1920/50 = 38 px and the share button is 1920/15 = 128 px
        // square.
        int largest = Math.max(dm.widthPixels, dm.heightPixels);

        int padding = largest / 50;
        int size = largest / 15;

        FrameLayout frame = new FrameLayout(this);
        frame.setBackgroundColor(Color.BLACK);
        frame.setPadding(padding, padding, padding, padding);

        Log.logr("Opening in gallery: " + mPath);

        final VideoView view = new VideoView(this);
        FrameLayout.LayoutParams vlp =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        vlp.gravity = Gravity.CENTER;
        view.setLayoutParams(vlp);
        view.setVideoPath(mPath);
        view.start();
        frame.addView(view);

        MediaController mc = new MediaController(VideoPlayerActivity.this);
        // The controller is anchored to the video view and drives that same view as its player.
        mc.setAnchorView(view);
        mc.setMediaPlayer(view);
        view.setMediaController(mc);

        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        // These fixed sizes replace the WRAP_CONTENT and MATCH_PARENT values given to the
        // constructor, so the button is always a size-by-size square.
        lp.width = size;
        lp.height = size;

        ImageView ib = new ImageView(this);
        ib.setImageResource(R.drawable.button_share_opaque);
        ib.setLayoutParams(lp);
        ib.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ib.setOnClickListener(this);
        ib.setClickable(true);
        frame.addView(ib);

        setContentView(frame);
    }

    private void initSharing() {
        if (mSharingManager == null) {
            mSharingManager = new SharingManager();
        }
    }

    @Override
    protected void onActivityResult(
        int requestCode, int resultCode, Intent intent) {

        // Relies on the static manager being set, which onCreate does whenever a path was
        // supplied.
        mSharingManager.onActivityResult(this, requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        Location location =
            new Location(Uri.fromFile(new File(mPath)), mPath);

        String[] banList = null;
        // The extension check ignores case; for a .webm file a ban list naming ".facebook.katana"
        // is passed to share, and for any other file the list is null.
        if (mPath.toLowerCase().endsWith(".webm")) {
            banList = new String[] { ".facebook.katana" };
        }

        // The item is typed as video, with its MIME type worked out from the path and its location
        // carrying both a file Uri and the raw path.
        mSharingManager.share(
            this, null, new ShareItem(ShareItem.TYPE_VIDEO, MediaUtil.getMimeType(mPath), location, "Camera 2"), banList);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
