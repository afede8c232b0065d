/*
 * Checks FileUtils in a new temporary directory. A created file can be renamed within its
 * directory, after which only the new path exists. Renaming into a subdirectory that does not
 * exist returns null rather than throwing. deleteFile reports true and removes the file, and
 * getFileExtension returns the text after the last dot, or an empty string when the name has no
 * dot.
 */
package app.core.ui.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The file rules that saving, renaming and deleting works rest on. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Test
    public void renameMovesTheFileAndAFailedRenameGivesNull() throws Exception {
        File dir = Files.createTempDirectory("works").toFile();
        File a = FileUtils.createFile(new File(dir, "a.mp3").getPath());
        assertTrue(a.exists());

        File b = FileUtils.renameFile(a.getPath(), new File(dir, "b.mp3").getPath());
        assertEquals("b.mp3", b.getName());
        assertFalse(a.exists());
        assertNull(FileUtils.renameFile(b.getPath(), new File(dir, "missing/c.mp3").getPath()));

        assertTrue(FileUtils.deleteFile(b.getPath()));
        assertFalse(b.exists());
    }

    @Test
    public void extensionIsWhatFollowsTheLastDot() {
        assertEquals("gz", FileUtils.getFileExtension("/x/a.tar.gz"));
        assertEquals("", FileUtils.getFileExtension("/x/name"));
    }
}
