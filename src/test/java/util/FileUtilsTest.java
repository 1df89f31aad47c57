package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The name rules that rename, move and import build new paths from, and the file preparation
 * that downloads and saves rest on.
 */
public class FileUtilsTest {

    @Test
    public void splitsANameIntoBaseNameAndExtension() {
        assertEquals("photo.JPG", FileUtils.getFileName("/sdcard/DCIM/photo.JPG"));
        assertEquals("photo", FileUtils.getBaseName("/sdcard/DCIM/photo.JPG"));
        assertEquals(".JPG", FileUtils.getExtension("/sdcard/DCIM/photo.JPG", true));
        assertEquals("JPG", FileUtils.getExtension("/sdcard/DCIM/photo.JPG", false));
        // Only the last dot starts the extension.
        assertEquals("archive.tar", FileUtils.getBaseName("/x/archive.tar.gz"));
        assertEquals(".gz", FileUtils.getExtension("/x/archive.tar.gz", true));
        // A leading dot is part of the name, and a dot in a directory counts for nothing.
        assertEquals(".nomedia", FileUtils.getBaseName("/x/.nomedia"));
        assertEquals("", FileUtils.getExtension("/x/.nomedia", true));
        assertEquals("README", FileUtils.getBaseName("/my.dir/README"));
        assertEquals("", FileUtils.getExtension("/my.dir/README", false));
        // Base name plus extension gives the name back, as a rename rebuilds it.
        String path = "/a/b/clip.mp4";
        assertEquals(FileUtils.getFileName(path),
                FileUtils.getBaseName(path) + FileUtils.getExtension(path, true));
        assertEquals("clip", FileUtils.getFileName(path, false));
        assertEquals("/a/b/clip", FileUtils.removeExtension(path));
        assertEquals("/my.dir/README", FileUtils.removeExtension("/my.dir/README"));
    }

    @Test
    public void preparesFilesForWritingAndDeletesTrees() throws Exception {
        File root = Files.createTempDirectory("fu").toFile();
        File partial = new File(root, "d/e/part.tmp");
        assertTrue(FileUtils.prepareFile(partial.getPath(), false));
        assertTrue(partial.getParentFile().isDirectory());
        try (FileOutputStream out = new FileOutputStream(partial)) {
            out.write(new byte[10]);
        }
        // Resuming keeps what is there; starting over removes it.
        assertTrue(FileUtils.prepareFile(partial.getPath(), false));
        assertEquals(10, partial.length());
        assertTrue(FileUtils.prepareFile(partial.getPath(), true));
        assertFalse(partial.exists());

        File created = new File(root, "f/new.txt");
        assertTrue(FileUtils.createFile(created.getPath(), true));
        assertTrue(created.isFile());
        assertTrue(FileUtils.exists(created.getPath()));

        assertTrue(FileUtils.delete(root.getPath(), true));
        assertFalse(root.exists());
    }
}
