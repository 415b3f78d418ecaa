package com.elsadex.wifi.models;

import java.io.Serializable;
import java.util.ArrayList;

/** The paths of the photos picked on one screen, handed on to the next. */
public class FileCollection implements Serializable {
    private final ArrayList<String> paths;

    public FileCollection(ArrayList<String> paths) {
        this.paths = paths;
    }

    public ArrayList<String> GetFileCollection() {
        return paths;
    }

    public ArrayList<String> GetFileCollectionPaths() {
        return paths;
    }
}
