/*
 * Walks the folder given first for every regular file below it, builds an IDAFolder tree from the
 * absolute base and that list, packs the tree into the zip named second, then hands the zip to
 * ClientMailer for the recipient named third and prints the mailer's boolean result.
 */
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.BasicConfigurator;

import ida.folders.FolderStructurer;
import ida.folders.IDAFolder;
import ida.folders.Zipper;
import ida.mail.ClientMailer;
import ida.mail.IDAMailer;

/** Sorts the files below a folder into a tree, packs the tree into a zip and mails the zip. */
public class PackAndMail {

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: PackAndMail <folder> <zip> <recipient>");
            System.exit(2);
        }
        BasicConfigurator.configure();
        File base = new File(args[0]).getAbsoluteFile();
        List<File> files;
        // Try-with-resources closes the directory stream that Files.walk keeps open while it is
        // consumed.
        try (Stream<Path> paths = Files.walk(base.toPath())) {
            files = paths.filter(Files::isRegularFile).map(Path::toFile).collect(Collectors.toList());
        }
        IDAFolder tree = new FolderStructurer().getFolderStructure(base, files);
        File zip = new File(args[1]);
        // The tree is passed as one object, so entries are named under the base folder's name,
        // such as base/a.txt.
        Zipper.packFiles(zip, List.<Object>of(tree));
        System.out.println("packed " + files + " into " + zip);

        IDAMailer mailer = new ClientMailer("Attached files:");
        System.out.println("mail returned " + mailer.mail(args[2], "The files of " + base.getName(), "Packed files", zip));
    }
}
