/*
 * Describes one album: its folder name, a display label, a cover image value and an image count
 * that can be changed later.
 */
package com.elsadex.wifi.models;

public class AlbumsModel {
    private String name;
    private String displayName;
    private String coverImageData;
    private int count;

    public AlbumsModel(String name, String id, int count) {
        if(name == null){
            name = "0";
        }
        this.name = name;

        if (id!=null)
            coverImageData = id;
        this.count = count;

        // For example "100ANDRO" or "Camera" shows as CAMERA; the "100" prefix test is
        // case-sensitive, and a null name has already become "0".
        if(this.name.startsWith("100") || this.name.equalsIgnoreCase("camera") )
         this.displayName = "CAMERA";
         else
             this.displayName = this.name;
    }

    public String getName(){
        return this.name;
    }

    public String getDisplayName(){
        return this.displayName;
    }

    public int getCount(){
        return this.count;
    }
    public void setCount(int count){
        this.count = count;
    }

    public String getcoverImageData(){
        return this.coverImageData;
    }
}
