/*
 * Calls the file methods of a started app's Native the way the engine calls them. The methods work
 * on the real file system under the save path and on the app's bundled raw, drawable and assets
 * data. Each method returns null on success and error text on failure. Results come back through
 * one-element arrays the caller passes in, such as text[0] or names[0]. An empty source argument
 * means a plain path, while raw, drawable and assets select bundled data by name.
 */
package jp.selvevik.globalClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Files and bundled data, called on the started app's global.mNative as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class EngineFilesTest {
    /**
     * The Native of a freshly started app; each test starts its own.
     */
    Native n;
    String top;

    @Before
    public void start() {
        n = StartedApp.global(StartedApp.start().get()).mNative;
        // The save folder root. Tests append relative paths to it directly, so it has to end with
        // a separator.
        top = n.getSaveFilePath();
    }

    /**
     * Sorts in place and returns the same array, because directory listings come in no fixed
     * order.
     */
    String[] sorted(String[] a) {
        Arrays.sort(a);
        return a;
    }

    @Test
    public void engineWritesReadsListsZipsAndDeletesSaveFiles() throws Exception {
        // Creates nested folders in one call.
        assertNull(n.createDirectory(top + "slot/img"));
        // setPath joins the root with a path that starts with a slash.
        assertNull(n.writeString(n.setPath(top, "/slot/a.txt"), "save1"));
        assertNull(n.writeFile(top + "slot/img/p.bin", new byte[]{1, 2, 3}));
        String[] text = new String[1];
        assertNull(n.readString(top + "slot/a.txt", text));
        assertEquals("save1", text[0]);
        assertEquals(3, n.getFileSize(top + "slot/img/p.bin"));
        String[] error = new String[1];
        // The error array receives the text if opening fails.
        Native.FileStream in = n.openFile("", top + "slot/img/p.bin", false, error);
        byte[] three = new byte[3];
        // Fills the given buffer with as many bytes as it holds, here all three.
        assertNull(n.readFile(in, three));
        assertNull(n.closeFile(in));
        assertArrayEquals(new byte[]{1, 2, 3}, three);
        assertTrue(n.isExistsFile("", top + "slot/a.txt"));
        assertNull(n.moveFile(top + "slot/a.txt", top + "slot/b.txt"));
        // Mode 2 lists files in subfolders as full paths, and lists only files, so img itself is
        // absent.
        assertArrayEquals(new String[]{top + "slot/b.txt", top + "slot/img/p.bin"}, sorted(n.getPathArrayInDirectory(top + "slot", 2)));

        String[][] names = new String[1][];
        // names[0] receives entry names relative to the zipped folder; the empty array means
        // nothing is left out.
        assertNull(n.zip(top + "slot", top + "out.zip", names, false, new String[0]));
        assertArrayEquals(new String[]{"b.txt", "img/p.bin"}, sorted(names[0]));
        try (ZipFile zip = new ZipFile(top + "out.zip")) {
            // The entry keeps all 3 bytes of the source file.
            assertEquals(3, zip.getEntry("img/p.bin").getSize());
        }
        // A trailing slash is accepted, and the folder is deleted with its contents.
        assertNull(n.deleteFile(top + "slot/"));
        assertFalse(new File(top + "slot").exists());
    }

    @Test
    public void readFileToEndReportsAReadError() {
        // mended fault: the IOException was logged and null (success) returned
        Native.FileStream stream = n.new FileStream();
        // Every read throws, which drives readFileToEnd down its error path.
        stream.mInStream = new BufferedInputStream(new InputStream() {
            @Override public int read() throws IOException {
                throw new IOException("disk gone");
            }
        });
        // The error comes back as the exception's toString text.
        assertEquals("java.io.IOException: disk gone", n.readFileToEnd(stream, new byte[1][]));
    }

    @Test
    public void listingModesAndReadingAMissingOrFolderPath() {
        // createFile makes the missing parent folders as well.
        n.createFile(top + "d/sub/x");
        n.createFile(top + "d/y");
        // Mode 0 lists only plain files directly inside the folder, so the sub folder and its x
        // are left out.
        assertArrayEquals(new String[]{top + "d/y"}, n.getPathArrayInDirectory(top + "d", 0));
        // Mode 1 lists files and folders at the top level. A trailing slash on the folder still
        // gives paths without a doubled separator.
        assertArrayEquals(new String[]{top + "d/sub", top + "d/y"}, sorted(n.getPathArrayInDirectory(top + "d/", 1)));
        // A missing folder gives an empty array, not null.
        assertEquals(0, n.getPathArrayInDirectory(top + "none", 2).length);

        // a missing plain file is created and reads as empty; a folder is an error
        byte[][] data = new byte[1][];
        // A missing file is created and read as zero bytes, with success reported.
        assertNull(n.readFile(top + "new/empty.dat", data));
        assertEquals(0, data[0].length);
        assertTrue(new File(top + "new/empty.dat").isFile());
        // Reading a folder fails with FileNotFoundException text.
        assertTrue(n.readFile(top + "d", data).startsWith("java.io.FileNotFoundException"));
        String[] text = new String[1];
        assertTrue(n.readString(top + "d", text).startsWith("java.io.FileNotFoundException"));
        // On error the result slot is left untouched.
        assertNull(text[0]);
    }

    @Test
    public void moveNeverOverwritesAndDeleteRecursesOrIgnoresMissing() {
        n.writeString(top + "m/a", "A");
        n.writeString(top + "m/b", "B");
        // A move refuses an existing target and leaves both files as they were.
        assertEquals("alreadyExistFile", n.moveFile(top + "m/a", top + "m/b"));
        assertEquals("fileNotFound", n.moveFile(top + "m/none", top + "m/c"));
        String[] s = new String[1];
        n.readString(top + "m/b", s);
        assertEquals("B", s[0]);

        n.createFile(top + "m/deep/er/z");
        // Deletes the folder with all its nested contents.
        assertNull(n.deleteFile(top + "m"));
        assertFalse(new File(top + "m").exists());
        // Deleting again, with nothing left to delete, still reports success.
        assertNull(n.deleteFile(top + "m"));
    }

    @Test
    public void zipLeavesOutTheExceptionsButListsEveryName() throws Exception {
        for (String f : new String[]{"img/a", "img2/b", "c.txt", "data/img/d"}) n.writeString(top + "z/" + f, f);
        String[][] names = new String[1][];
        // An exception matches a path's first component exactly: img drops img/a but keeps img2/b
        // and data/img/d, and c.txt drops the top-level file.
        assertNull(n.zip(top + "z/", top + "z.zip", names, false, new String[]{"img", "c.txt"}));
        // names lists all four files, including the two left out of the archive.
        assertEquals(4, names[0].length);
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(top + "z.zip")) {
            for (ZipEntry e : Collections.list(zip.entries())) entries.add(e.getName());
        }
        Collections.sort(entries);
        assertEquals(Arrays.asList("data/img/d", "img2/b"), entries);
    }

    @Test
    public void engineReadsBundledRawDrawableAndPlainText() {
        byte[][] data = new byte[1][];
        // A raw resource is found by file name with its extension.
        assertNull(n.readFile("raw", "font5.ttf", data));
        assertEquals(new File("src/main/res/raw/font5.ttf").length(), data[0].length);
        // It is found by its name without the extension too.
        assertTrue(n.isExistsFile("raw", "font5"));
        assertTrue(n.isExistsFile("drawable", "notification_icon.png"));
        assertNull(n.readFile("drawable", "notification_icon", data));
        // Bytes 1 to 3 of a PNG file's signature are the letters PNG.
        assertEquals("PNG", new String(data[0], 1, 3));

        n.writeString(top + "t.txt", "one\ntwo");
        String[][] lines = new String[1][];
        assertNull(n.readTextFile("", top + "t.txt", lines));
        // The text is split at the newline, and the lines carry no terminator.
        assertArrayEquals(new String[]{"one", "two"}, lines[0]);
    }

    @Test
    public void missingBundledDataIsAnErrorNamingItsSource() {
        byte[][] data = new byte[1][];
        assertFalse(n.isExistsFile("raw", "nothing"));
        // The error text ends with the source name in brackets.
        assertTrue(n.readFile("raw", "nothing", data).endsWith("[raw]"));
        assertFalse(n.isExistsFile("drawable", "nothing"));
        assertFalse(n.isExistsFile("assets", "nothing.png"));
        assertTrue(n.readFile("assets", "nothing.png", data).endsWith("[assets]"));
        String[][] lines = {{"kept"}};
        assertTrue(n.readTextFile("assets", "nothing.txt", lines).contains("[assets]"));
        // On error the lines slot keeps its earlier content.
        assertArrayEquals(new String[]{"kept"}, lines[0]);
        // Listing a missing assets folder gives an empty array.
        assertEquals(0, n.getPathArrayInAssetsDirectory("nothing", 2).length);
    }
}
