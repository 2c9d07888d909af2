/*
 * Writes and reads zip archives. The deprecated packFiles streams Files and IDAFolder trees
 * through java.util.zip, and the overloaded addToZip methods recurse so that each IDAFolder
 * extends the entry path prefix. The other packFiles and unpackFiles delegate to zip4j's ZipFile.
 */
package ida.folders;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.log4j.Logger;

public class Zipper {
    private static final Logger log = Logger.getLogger(Zipper.class);

    private static final int BUFFER_SIZE = 4096;

    /**
     * Compresses a list of files to a destination zip file
     *
     * @param targetZip    A path of the destination zip file
     * @param files    A collection of files and IDAFolders
     * @throws IOException
     */
    @Deprecated
    public static boolean packFiles(File targetZip, List<Object> files) throws IOException {
        // Both streams are closed by try-with-resources, and true is returned whenever no
        // exception propagates.
        try (FileOutputStream target = new FileOutputStream(targetZip);
             ZipOutputStream out = new ZipOutputStream(target)) {
            for (Object file : files){
                // The empty prefix places top-level items at the archive root.
                addToZip("", out, file);
            }
        }
        return true;
    }

    private static void addToZip(String path, ZipOutputStream zip, Object o) throws IOException {
        // Children are typed Object, so dispatch goes by runtime type, and anything other than
        // File or IDAFolder is rejected.
        if (o instanceof File){
            addToZip(path, zip, (File) o);
        } else if (o instanceof IDAFolder){
            addToZip(path, zip, (IDAFolder)o);
        } else {
            throw new IllegalArgumentException("Only File and IDAFolder are allowed");
        }
    }

    private static void addToZip(String path, ZipOutputStream zip, IDAFolder folder) throws IOException {
        // A folder "docs" under prefix "" yields "docs/", so its file a.txt becomes the entry
        // "docs/a.txt", and nested folders keep appending.
        path = path + folder.getName() + "/";
        for (Object o : folder.getChildren()){
            addToZip(path, zip, o);
        }
    }

    private static void addToZip(String path, ZipOutputStream zip, File file) throws IOException {
        // A missing file is skipped and gets no entry.
        if (!file.exists()) {
            return;
        }

        if (file.isDirectory()){
            throw new IllegalArgumentException("cannot zip directories");
        }

        // The file is opened before its entry is started, so an unreadable file fails before an
        // empty entry is written.
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            zip.putNextEntry(new ZipEntry(path + file.getName()));
            int count;
            while ((count = in.read(buffer)) > 0) {
                zip.write(buffer, 0, count);
            }
        }
    }


    /**
     * Extracts the zip file inputFile into the directory target
     * @param inputFile the zip file to extract
     * @param target the destination directory
     */
    public static void unpackFiles(File inputFile, File target) {
        try (ZipFile zipFile = new ZipFile(inputFile) ){
            zipFile.extractAll(target.getAbsolutePath());
        } catch (IOException e){
            // A ZipException, such as for a malformed archive, becomes an
            // IllegalArgumentException. Other IOExceptions are only logged, and the method returns
            // normally.
            if (e instanceof ZipException){
                throw new IllegalArgumentException(e);
            }
            log.error("IO exception during ZIP extraction", e);
        }
    }

    public static void packFiles(List<File> files, File targetZip) throws IOException {
        try(ZipFile zipFile = new ZipFile(targetZip)) {
            for (File file : files) {
                // Paths that are neither file nor directory, such as nonexistent ones, are
                // skipped. A directory is added together with its contents.
                if (file.isFile()) {
                    zipFile.addFile(file);
                } else if (file.isDirectory()){
                    zipFile.addFolder(file);
                }
            }
        }
    }
}
