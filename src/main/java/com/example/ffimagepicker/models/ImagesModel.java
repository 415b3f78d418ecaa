/*
 * Holds one picked image: its file path, id, source label and selection flag, plus a file size
 * worked out at construction. The size stays 0 unless the path exists and decodes as an image, so
 * a size of 0 covers missing and non-image files too.
 */
package com.example.ffimagepicker.models;

import android.graphics.BitmapFactory;

import java.io.File;

public class ImagesModel {
    private String imageData;
    private String imageID;
    private String source;

    private boolean selected;
    public long filesize;

    public ImagesModel(String data, String ID)
    {
        imageID = ID;
        imageData = data;
        selected = false;
        filesize = 0;
        // A null path skips the check and leaves filesize at 0; setData does not recompute the
        // size later.
        if(data!=null) getFileSizeInBytes();
    }
    public void setData(String data)
    {
        imageData = data;
    }

    public void setID(String ID)
    {
        imageID = ID;
    }

    public void setSelected(boolean sel)
    {
        selected = sel;
    }

    public String getData()
    {
        return imageData;
    }

    public String getID()
    {
        return imageID;
    }

    public boolean isSelected()
    {
        return selected;
    }


    public void getFileSizeInBytes()
    {
            File f = new File(imageData);

            if(!f.exists())
            {
                filesize =  0;
                return;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding bounds only reads the image header and allocates no pixels; when decoding
            // fails, outWidth is not positive and the size stays 0.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(imageData, options);
            if(options.outWidth>0)
            {
                filesize = f.length();
            }

    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
