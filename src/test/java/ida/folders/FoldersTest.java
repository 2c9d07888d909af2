/*
 * Checks folder sorting and zip handling against real files in a JUnit temporary folder.
 * FolderStructurer must turn a flat file list into an IDAFolder tree, both packFiles overloads
 * must write entries named after the tree or directory layout, and unpackFiles must recreate
 * nested paths and reject input that is not a zip. Packed results are read back through the
 * entries helper.
 */
package ida.folders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FoldersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Parent directories are created first so nested paths like base/sub/deep/d.txt can be
     * written, and content is stored as UTF-8 to match how entries decodes it.
     */
    private File file(String path, String content) throws IOException {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** The file entries of a zip, by name, with their contents. */
    private static Map<String, String> entries(File zip) throws IOException {
        // Map equality ignores order, so the sorted TreeMap compares equal to the Map.of
        // expectations.
        Map<String, String> result = new TreeMap<>();
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry e : Collections.list(z.entries())) {
                // Directory entries are skipped, so the expected maps list only files whether or
                // not the packer writes folder entries.
                if (!e.isDirectory()) {
                    result.put(e.getName(), new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    @Test
    public void sortsFilesIntoFolderTree() throws IOException {
        File base = new File(tmp.getRoot(), "base");
        File a = file("base/a.txt", "a");
        File b = file("base/sub/b.txt", "b");
        File d = file("base/sub/deep/d.txt", "d");
        File c = file("base/sub/c.txt", "c");

        // Files arrive out of order, with d before c, to show that first-seen order is kept: sub's
        // children become b, deep, c because deep is created when d arrives.
        IDAFolder root = new FolderStructurer().getFolderStructure(base, Arrays.asList(a, b, d, c));

        assertEquals("base", root.getName());
        // Two children: a directly, then the sub folder first created for b.
        assertEquals(2, root.getChildren().size());
        assertEquals(a, root.getChildren().get(0));
        IDAFolder sub = (IDAFolder) root.getChildren().get(1);
        assertEquals("sub", sub.getName());
        assertEquals(3, sub.getChildren().size());
        assertEquals(b, sub.getChildren().get(0));
        assertEquals(c, sub.getChildren().get(2));
        IDAFolder deep = (IDAFolder) sub.getChildren().get(1);
        assertEquals("deep", deep.getName());
        assertEquals(Arrays.asList(d), deep.getChildren());
    }

    @Test
    public void packsFilesAndFolderTrees() throws IOException {
        File base = new File(tmp.getRoot(), "base");
        // top.txt lies outside base and holds a non-ASCII character, so it checks a plain File
        // packed beside a tree and UTF-8 contents.
        File top = file("top.txt", "top ü");
        List<File> files = Arrays.asList(file("base/a.txt", "a"), file("base/sub/deep/d.txt", "d"));
        IDAFolder tree = new FolderStructurer().getFolderStructure(base, files);
        File zip = new File(tmp.getRoot(), "out.zip");

        assertTrue(Zipper.packFiles(zip, Arrays.<Object>asList(top, tree)));

        // Tree entries are prefixed with the root's name, and the fileless folder sub still
        // appears in the path of d.
        assertEquals(Map.of("top.txt", "top ü", "base/a.txt", "a", "base/sub/deep/d.txt", "d"), entries(zip));
    }

    @Test
    public void deprecatedPackSkipsMissingAndRefusesOthers() throws IOException {
        File zip = new File(tmp.getRoot(), "out.zip");
        File a = file("a.txt", "a");

        // Zip-first overload: missing.txt does not exist and is left out without error, while the
        // directory and the String below make it throw.
        Zipper.packFiles(zip, Arrays.<Object>asList(new File(tmp.getRoot(), "missing.txt"), a));
        assertEquals(Map.of("a.txt", "a"), entries(zip));

        assertThrows(IllegalArgumentException.class,
                () -> Zipper.packFiles(zip, Arrays.<Object>asList(tmp.getRoot())));
        assertThrows(IllegalArgumentException.class,
                () -> Zipper.packFiles(zip, Arrays.<Object>asList("a.txt")));
    }

    @Test
    public void packsFilesAndDirectories() throws IOException {
        File top = file("top.txt", "top");
        file("dir/x.txt", "x");
        file("dir/sub/y.txt", "y");
        File zip = new File(tmp.getRoot(), "out.zip");

        // List-first overload: a directory is packed recursively with entries named from the
        // directory itself, as in dir/sub/y.txt, and the missing path is ignored.
        Zipper.packFiles(Arrays.asList(top, new File(tmp.getRoot(), "dir"), new File(tmp.getRoot(), "missing")), zip);

        assertEquals(Map.of("top.txt", "top", "dir/x.txt", "x", "dir/sub/y.txt", "y"), entries(zip));
    }

    @Test
    public void unpacksZip() throws IOException {
        File zip = new File(tmp.getRoot(), "in.zip");
        // The archive is built by hand so unpacking does not depend on packFiles; it has no
        // directory entries, so unpackFiles must create sub/deep itself.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write("a".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("sub/deep/b.txt"));
            out.write("b".getBytes(StandardCharsets.UTF_8));
        }
        // target does not exist yet, so unpackFiles must also create the destination folder.
        File target = new File(tmp.getRoot(), "target");

        Zipper.unpackFiles(zip, target);

        assertEquals("a", Files.readString(new File(target, "a.txt").toPath()));
        assertEquals("b", Files.readString(new File(target, "sub/deep/b.txt").toPath()));
    }

    @Test
    public void unpackRefusesNonZip() throws IOException {
        // Plain text has no zip structure, and unpackFiles must report that as
        // IllegalArgumentException.
        File notZip = file("not.zip", "this is plain text, not a zip archive at all");

        assertThrows(IllegalArgumentException.class, () -> Zipper.unpackFiles(notZip, tmp.getRoot()));
    }
}
