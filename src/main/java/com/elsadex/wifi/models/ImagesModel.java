/*
 * Holds one image's path, id, selection flag and source label, and records its size in bytes when
 * the path names a decodable image.
 */
package com.elsadex.wifi.models;

import android.graphics.BitmapFactory;

import java.io.File;

public class ImagesModel {
    private String imageData;
    private String imageID;
    private boolean selected;
    public long filesize;
    private String source;


    public ImagesModel(String data , String id){
        this.imageID = id;
        this.imageData = data;
        this.selected = false;
        this.filesize = 0;
        // The size is filled here only for a non-null path; a subclass override of
        // getFileSizeInBytes runs before the subclass constructor has set its own fields.
        if (imageData != null)
            getFileSizeInBytes();
    }

    public void setData(String data){
        this.imageData = data;
    }
    public void setID(String id){
        this.imageID = id;
    }
    public void setSelected(boolean select){
        this.selected = select;
    }

    public String getData(){
        return this.imageData;
    }
    public String getID(){
        return this.imageID;
    }

    public boolean isSelected(){
        return this.selected;
    }

    /**
     * A missing file sets filesize to 0. Decoding with inJustDecodeBounds reads only the header,
     * and the file length is stored only when that gives a positive width; otherwise filesize
     * keeps its prior value.
     */
    public void getFileSizeInBytes() {
        File file = new File(imageData);
        if (!file.exists()) {
            this.filesize = 0;
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageData, options);
        if (options.outWidth > 0) {
            this.filesize = file.length();
        }
    }

    public void setSource(String imgsource){
        this.source  = imgsource;
    }
    public String getSource(){
        return this.source;
    }

}
