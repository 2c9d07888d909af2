/*
 * Holds one tree node: a fixed name and a mutable, insertion-ordered children list that
 * getChildren hands out directly for callers to fill and read.
 */
package ida.folders;

import java.util.ArrayList;
import java.util.List;

/**
 * A named folder in a tree built by FolderStructurer; its children are Files and IDAFolders,
 * kept in the order they were added.
 */
public class IDAFolder {

    private final String name;

    private final List<Object> children = new ArrayList<>();

    public IDAFolder(String name){
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Object> getChildren() {
        return children;
    }
}
