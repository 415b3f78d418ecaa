/*
 * Adds a source label and a header flag to an image entry, and header rows report a size of 0.
 * When the parent constructor calls the size method, isHeader is still false.
 */
package com.elsadex.wifi.models;

public class TaggedImagesModel extends ImagesModel {

    public String source;
    private boolean isHeader;

    public TaggedImagesModel(String imageData, String imageID, String imgsource, boolean header){
        super(imageData,imageID);
        this.isHeader = header;
        this.source  = imgsource;
    }

    public boolean isHeader() {
        return this.isHeader;
    }

    @Override
    public void getFileSizeInBytes() {
        if(!isHeader){
            super.getFileSizeInBytes();
        }else{
            this.filesize = 0;
        }
    }

}
