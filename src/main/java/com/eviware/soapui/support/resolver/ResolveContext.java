/*
 * Gathers, for one model item, the missing file references found in it, in the order added. The
 * live list is returned, so callers also see later additions.
 */
package com.eviware.soapui.support.resolver;

import com.eviware.soapui.model.ModelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the files that items of a project refer to but that are missing.
 */
public class ResolveContext<T extends ModelItem> {
    private final T modelItem;
    /**
     * Duplicates are kept; nothing checks whether a path was already added.
     */
    private final List<PathToResolve> pathsToResolve = new ArrayList<>();

    public ResolveContext(T modelItem) {
        this.modelItem = modelItem;
    }

    public T getModelItem() {
        return modelItem;
    }

    public void addPathToResolve(PathToResolve path) {
        pathsToResolve.add(path);
    }

    public List<PathToResolve> getPathsToResolve() {
        return pathsToResolve;
    }

    /**
     * A missing file of an item, with the texts of the file chooser that replaces it.
     */
    public record PathToResolve(ModelItem owner, String description, String path, String selectTitle, String filter,
            String extension) {
    }
}
