/*
 * Checks under Robolectric that Logger sends lines and exception stack traces to logcat and to one
 * file in the BeaconScanLog folder on external storage, and that DeleteFolder removes that folder
 * or a given directory tree.
 */
package com.jalledex.beacon.util;

import static org.junit.Assert.*;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void linesGoToLogcatAndTheLogFolderUntilItIsDeleted() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "BeaconScanLog");
        // Clears the folder first so the single-file count below is not affected by earlier runs.
        Logger.DeleteFolder(null);

        Logger.printLog(null, "[first]");
        Logger.printLog("Tag", "[second]");
        Logger.print(new IllegalStateException("[broken]"));

        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        String text = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        assertTrue(text.contains("[first]"));
        assertTrue(text.contains("Tag : [second]"));
        assertTrue(text.contains("IllegalStateException: [broken]"));
        assertTrue(text.contains("at com.jalledex.beacon.util.LoggerTest"));
        assertTrue(ShadowLog.getLogsForTag("Tag").get(0).msg.contains("[second]"));

        Logger.DeleteFolder(null);
        assertFalse(folder.exists());
        // Deleting the now missing folder again must not throw.
        Logger.DeleteFolder(null);

        File tree = new File(Environment.getExternalStorageDirectory(), "other/inner");
        assertTrue(tree.mkdirs());
        assertTrue(new File(tree, "file.txt").createNewFile());
        // Passing the parent shows that deletion goes through a non-empty nested tree.
        Logger.DeleteFolder(tree.getParent());
        assertFalse(tree.getParentFile().exists());
    }
}
