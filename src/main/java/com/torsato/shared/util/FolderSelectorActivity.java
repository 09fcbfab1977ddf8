/*
 * Lets the user browse directories and return one as the activity result. The starting folder
 * comes from saved state if present, otherwise from the FOLDER_KEY extra, and optional colors come
 * from extras. refreshUi rebuilds the list for the current folder: a ".." entry when a parent
 * exists, then every non-hidden subdirectory, each as a row tagged with its File. Clicking a row
 * moves there and rebuilds the list. OK is enabled only when a probe file can be created in the
 * folder, and it returns the folder's absolute path with a trailing "/".
 */
package com.torsato.shared.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FolderSelectorActivity extends Activity implements View.OnClickListener {
    /**
     * Sizes are in dp; the margins are converted to pixels before use.
     */
    private static int TEXT_SIZE = 18;
    private static int LEFT_MARGIN = 20;
    private static int SEPARATION_MARGIN = 10;

    /**
     * Keys used in the caller's intent, the result intent and the saved state.
     */
    public static String FOLDER_KEY = "Folder";
    public static String FOREGROUND_COLOR_KEY = "ForegroundColor";
    public static String BACKGROUND_COLOR_KEY = "BackgroundColor";

    LinearLayout mMainLayout = null;
    TextView mCurrentFolderTextView;
    LinearLayout mScrollLayout = null;

    Button mButtonOk;
    Button mButtonCancel;

    /**
     * Folder being shown and later returned; onClick replaces it on each navigation.
     */
    File mFolder = null;
    File mDefaultFolder = null;
    String mDefaultString;

    /**
     * A color of 0 means "not given" and leaves the default, so fully transparent cannot be
     * requested.
     */
    int mForegroundColor = 0;
    int mBackgroundColor = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mFolder = null;
        // Saved state takes precedence, so recreation, such as on rotation, keeps the folder the
        // user navigated to rather than the start folder.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(FOLDER_KEY);
            if (path != null) {
                mFolder = new File(path);
            }
        }

        if (mFolder == null) {
            // The extra is required when no state was saved, because new File(null) throws
            // NullPointerException.
            mFolder = new File(intent.getStringExtra(FOLDER_KEY));
        }

        mForegroundColor = intent.getIntExtra(FOREGROUND_COLOR_KEY, 0);
        mBackgroundColor = intent.getIntExtra(BACKGROUND_COLOR_KEY, 0);

        ScrollView scrollLayout = new ScrollView(this);
        mScrollLayout = new LinearLayout(this);
        scrollLayout.addView(mScrollLayout);
        mScrollLayout.setOrientation(LinearLayout.VERTICAL);

        // Converts dp to pixels; for example, 20 dp at density 2.0 gives 40 px.
        int left_margin =
            (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                           LEFT_MARGIN, getResources().getDisplayMetrics());
        int separation_margin =
            (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                           SEPARATION_MARGIN, getResources().getDisplayMetrics());

        LinearLayout title = new LinearLayout(this);
        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                              LinearLayout.LayoutParams.WRAP_CONTENT));
        title.setGravity(Gravity.CENTER_VERTICAL);

        mCurrentFolderTextView = new TextView(this);
        mCurrentFolderTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
        mCurrentFolderTextView.setTypeface(Typeface.DEFAULT_BOLD);
        mCurrentFolderTextView.setPadding(left_margin, separation_margin / 2, 0,
                                          separation_margin / 2);
        // Caps the folder label at 80% of the display width, such as 864 px on a 1080 px display,
        // leaving room for the OK button in the same row.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        mCurrentFolderTextView.setMaxWidth(width * 80 / 100);
        if (mForegroundColor != 0) {
            mCurrentFolderTextView.setTextColor(mForegroundColor);
        }
        title.addView(mCurrentFolderTextView);


        LinearLayout buttons = new LinearLayout(this);
        buttons.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
        buttons.setGravity(Gravity.RIGHT);
        mButtonOk = new Button(this);
        mButtonOk.setText(android.R.string.ok);
        mButtonOk.setOnClickListener(this);
        if (mForegroundColor != 0) {
            mButtonOk.setTextColor(mForegroundColor);
        }
        buttons.addView(mButtonOk);
        title.addView(buttons);

        mMainLayout = new LinearLayout(this);
        mMainLayout.setOrientation(LinearLayout.VERTICAL);
        mMainLayout.addView(title);
        mMainLayout.addView(scrollLayout, new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));
        if (mBackgroundColor != 0) {
            mMainLayout.setBackgroundColor(mBackgroundColor);
        }
        setContentView(mMainLayout);

        refreshUi(mFolder);
    }

    /**
     * Records the current folder so onCreate can restore it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(FOLDER_KEY, mFolder.getAbsolutePath());
    }

    /**
     * Clears and refills the list. The header shows mFolder, not the argument, so callers pass
     * mFolder.
     */
    public void refreshUi(File folder) {
        Log.logi("Scanning folder: " + folder);
        mScrollLayout.removeAllViews();
        mCurrentFolderTextView.setText(mFolder.toString());

        // For a path that is not a directory the list stays empty, but the writability check below
        // still runs.
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();

            ArrayList<File> folders = new ArrayList<File>();
            if (folder.getParentFile() != null) {
                // The ".." entry keeps an unresolved path; onClick detects it by name and uses the
                // parent of mFolder instead.
                folders.add(new File(folder + "/.."));
            }
            // listFiles returns null for an unreadable directory, which leaves only the ".."
            // entry.
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory() && !file.isHidden()) {
                        folders.add(file);
                    }

                }
            }
            addSeparator(3);
            for (int i = 0; i < folders.size(); i++) {
                File currentFolder = folders.get(i);
                TextView currentFolderTextView = new TextView(this);
                if (currentFolder.getName().equals("..")) {
                    currentFolderTextView.setText(R.string.up_arrow);
                } else {
                    currentFolderTextView.setText(currentFolder.getName());
                }
                currentFolderTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
                currentFolderTextView.setTag(currentFolder);
                currentFolderTextView.setOnClickListener(this);
                if (mForegroundColor != 0) {
                    currentFolderTextView.setTextColor(mForegroundColor);
                }
                int left_margin =
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                   LEFT_MARGIN, getResources().getDisplayMetrics());
                int separation_margin =
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                   SEPARATION_MARGIN, getResources().getDisplayMetrics());
                currentFolderTextView.setPadding(left_margin, separation_margin / 2, 0,
                                                 separation_margin / 2);
                mScrollLayout.addView(currentFolderTextView);

                addSeparator(1);
            }
        }

        // Probes for write access: the folder qualifies only if a test file can be created there,
        // and the probe is deleted at once. An IOException leaves OK disabled.
        boolean canCreateFiles = false;
        File testFile = new File(mFolder + "/folder_selector_file_test.txt");

        try {
            testFile.createNewFile();
            if (testFile.exists()) {
                canCreateFiles = true;
                testFile.delete();
            }
        } catch (IOException e) {}

        mButtonOk.setEnabled(canCreateFiles);
    }

    /**
     * size is a height in raw pixels, not dp.
     */
    private void addSeparator(int size) {
        View separator = new View(this);
        separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                               size));
        separator.setBackgroundColor(Color.DKGRAY);
        mScrollLayout.addView(separator);
    }

    @Override
    public void onClick(View view) {
        if (view == mButtonOk) {
            Intent intent = new Intent();
            // The trailing "/" lets callers append a file name directly.
            intent.putExtra(FOLDER_KEY, mFolder.getAbsolutePath() + "/");
            setResult(RESULT_OK, intent);
            finish();
        } else if (view == mButtonCancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (view.getTag().getClass().equals(File.class)) {
            File tag = (File)view.getTag();
            Log.logi("Choosen folder: " + tag);
            if (tag.getName().equals("..")) {
                // Moves to the parent; at the root no ".." row is offered, because getParentFile
                // is null there.
                mFolder = mFolder.getParentFile();
            } else {
                mFolder = tag;
            }
            refreshUi(mFolder);
        }
    }
}
