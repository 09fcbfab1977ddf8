/*
 * Robolectric tests of FileWatcher's event names and its queue of file events. eventToString
 * spells each flag set in a mask as its FileObserver constant name followed by a space; onEvent
 * queues an event, and each checkChanges call hands the callback at most one queued event, with
 * the event and the file's absolute path.
 */
package com.gallalia.camera2.resources;

import static org.junit.Assert.assertEquals;

import android.os.FileObserver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileWatcherTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void eventNamesEachFlag() {
		FileWatcher watcher = new FileWatcher(folder.getRoot().getPath(), null);
		for (String name : "ACCESS ATTRIB CLOSE_NOWRITE CLOSE_WRITE CREATE DELETE DELETE_SELF MODIFY MOVED_FROM MOVED_TO MOVE_SELF OPEN".split(" ")) {
			// The flag values are read by name from FileObserver, so each name is checked against
			// the platform's own bit.
			assertEquals(name + " ", watcher.eventToString(ReflectionHelpers.<Integer>getStaticField(FileObserver.class, name)));
		}
		// Names come in a fixed order, CLOSE_WRITE before MODIFY, whatever order the bits are
		// or'ed in; an empty mask gives an empty string.
		assertEquals("CLOSE_WRITE MODIFY ", watcher.eventToString(FileObserver.MODIFY | FileObserver.CLOSE_WRITE));
		assertEquals("", watcher.eventToString(0));
	}

	@Test
	public void eventsForMissingFilesAreDroppedAndEachQueuedEventRunsOnceWithItsOwnPath() throws Exception {
		File vertex = folder.newFile("wave.vsh");
		File fragment = folder.newFile("glow.fsh");
		final List<String> runs = new ArrayList<String>();
		FileWatcher watcher = new FileWatcher(folder.getRoot().getPath(), new FileWatcherCallback() {
			public void run() {
				runs.add(getEvent() + " " + getPath());
			}
		});

		// Events for a file that is not in the folder, or with a null name, never reach the
		// callback, so only the two real files' events count.
		watcher.onEvent(FileObserver.CLOSE_WRITE, "gone.vsh");
		watcher.onEvent(FileObserver.CLOSE_WRITE, null);
		watcher.onEvent(FileObserver.CREATE, "wave.vsh");
		watcher.onEvent(FileObserver.CLOSE_WRITE, "glow.fsh");
		// The first check runs only the oldest event, the second runs the next one, and the third
		// finds nothing left to run.
		watcher.checkChanges();
		assertEquals(Arrays.asList(FileObserver.CREATE + " " + vertex.getAbsolutePath()), runs);
		watcher.checkChanges();
		watcher.checkChanges();
		assertEquals(Arrays.asList(FileObserver.CREATE + " " + vertex.getAbsolutePath(),
				FileObserver.CLOSE_WRITE + " " + fragment.getAbsolutePath()), runs);
	}
}
