package com.yy.bimodule.resourceselector.resource.loader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One media folder of the picker (a MediaStore bucket) and the resources in it. Two folders are
 * equal when their paths are, so image and video entries of one directory merge into one folder.
 */
public class LocalResourceFolder implements Serializable {
    private String name;
    private String path;
    public ArrayList<LocalResource> resourceList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ArrayList<LocalResource> getResourceList() {
        return resourceList;
    }

    public void addResourceList(List<LocalResource> resources) {
        if (resources != null) {
            resourceList.addAll(resources);
        }
    }

    /** The first resource's path, shown as the folder's cover; null for an empty folder. */
    public String getCoverPath() {
        return resourceList.isEmpty() ? null : resourceList.get(0).path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LocalResourceFolder)) {
            return false;
        }
        String other = ((LocalResourceFolder) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
