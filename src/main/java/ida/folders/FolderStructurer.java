/*
 * Builds an in-memory IDAFolder tree, rooted at a folder named after base, in which each file sits
 * under nested IDAFolder nodes that mirror its directory path relative to base. getFolderStructure
 * walks each file's parents up to base, then descends from the root through getFolder, which
 * reuses an existing child folder of that name or appends a new one.
 */
package ida.folders;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderStructurer {

    public IDAFolder getFolderStructure(File base, List<File> files){
        IDAFolder root = new IDAFolder(base.getName());

        for (File f : files){
            File parentFile = f.getParentFile();
            if (parentFile.equals(base)){
                root.getChildren().add(f);
            } else {
                List<File> parentList = new ArrayList<>();
                // Every file must lie below base, because the loop climbs parents until it reaches
                // base itself.
                do {
                    parentList.add(parentFile);
                    parentFile = parentFile.getParentFile();
                } while (!parentFile.equals(base));
                IDAFolder listParent = root;

                // The list runs from the nearest parent outward. For example, base/a/b/x.txt gives
                // [b, a], so iterating backwards descends through a and then b.
                for (int i = parentList.size() - 1; i>=0 ; i--){
                    parentFile = parentList.get(i);
                    listParent = getFolder(listParent, parentFile.getName());
                }
                listParent.getChildren().add(f);
            }
        }

        return root;
    }

    private IDAFolder getFolder(IDAFolder folder, String name) {
        // File children are skipped and folders are matched by name, so files sharing a path share
        // one node. When no match is found, a new folder is appended.
        for (Object o : folder.getChildren()){
            if (!(o instanceof IDAFolder)){
                continue;
            }
            IDAFolder cf = (IDAFolder) o;
            if (cf.getName().equals(name)){
                return cf;
            }
        }
        IDAFolder f = new IDAFolder(name);
        folder.getChildren().add(f);
        return f;
    }

}
