/*
 * Robolectric tests of FolderSelectorActivity. The activity is opened on a folder path and lists
 * an up entry followed by subfolder entries as TextViews in mScrollLayout. Clicking an entry moves
 * to that folder and shows its path in mCurrentFolderTextView. The tests also check that the OK
 * button is enabled only for a folder where a file can be created.
 */
package com.torsato.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderSelectorActivityTest {

    private static FolderSelectorActivity open(File folder) {
        // The path is given with a trailing slash.
        Intent intent = new Intent().putExtra(FolderSelectorActivity.FOLDER_KEY, folder + "/");
        return Robolectric.buildActivity(FolderSelectorActivity.class, intent).setup().get();
    }

    /** The entries' texts in order; then clicks the one named. */
    private static List<String> entries(FolderSelectorActivity selector, String click) {
        List<String> names = new ArrayList<>();
        View clicked = null;
        // Only TextView children count as entries. If several match click, the last one is
        // clicked. If none matches, clicked stays null and performClick throws.
        for (int i = 0; i < selector.mScrollLayout.getChildCount(); i++) {
            View view = selector.mScrollLayout.getChildAt(i);
            if (view instanceof TextView) {
                names.add(((TextView) view).getText().toString());
                clicked = click.equals(names.get(names.size() - 1)) ? view : clicked;
            }
        }
        // The names are read before the click, so they describe the folder the selector showed
        // when called.
        clicked.performClick();
        return names;
    }

    @Test
    public void upEntryFirstThenVisibleSubfoldersOnly() throws Exception {
        File top = new File(Environment.getExternalStorageDirectory(), "Top");
        File folder = new File(top, "F");
        new File(folder, "a").mkdirs();
        // F holds a visible folder, a dot folder and a file, but only "a" is listed after the up
        // entry.
        new File(folder, ".hidden").mkdirs();
        new File(folder, "x.jpg").createNewFile();
        FolderSelectorActivity selector = open(folder);
        String up = selector.getString(R.string.up_arrow);

        // This lists F and then clicks up, so the next check sees Top. Top lists only F, and
        // clicking F returns to it.
        assertEquals(Arrays.asList(up, "a"), entries(selector, up));
        assertEquals(top.getPath(), selector.mCurrentFolderTextView.getText().toString());
        assertEquals(Arrays.asList(up, "F"), entries(selector, "F"));
        assertEquals(folder.getPath(), selector.mCurrentFolderTextView.getText().toString());
    }

    @Test
    public void okOnlyWhereAFileCanBeCreated() {
        File folder = new File(Environment.getExternalStorageDirectory(), "W");
        folder.mkdirs();
        // An empty list afterwards shows the check leaves no file behind in the folder.
        assertTrue(open(folder).mButtonOk.isEnabled());
        assertEquals(0, folder.list().length);
        // A folder that does not exist disables OK.
        assertFalse(open(new File(folder, "missing")).mButtonOk.isEnabled());
    }
}
