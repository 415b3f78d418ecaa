/*
 * Records where an image came from: locally, from a pretag, or both. addSource and removeSource
 * combine or split these origins by picking an int value and turning it back into a constant
 * through getImageSource, which maps any unknown value to UNDEFINED.
 */
package com.elsadex.wifi.models;

public enum ImageSource {

    UNDEFINED(0),
    LOCAL(1),
    PRETAG(2),
    MULTIPLE(3);

    private int value;

    ImageSource(int i) {
        this.value = i;
    }

    static ImageSource getImageSource(int sourceval){
        switch (sourceval){
            case 1:
                return LOCAL;
            case 2:
                return PRETAG;
            case 3:
                return MULTIPLE;
            default:
                return UNDEFINED;
        }
    }
    public String toString(){
        switch (getImageSource(this.value)){
            case LOCAL:
                return "LOCAL";
            case PRETAG:
                return "PRETAG";
            case MULTIPLE:
                return "MULTIPLE";
            case UNDEFINED:
            default:
                return "UNDEFINED";
        }
    }

    /**
     * LOCAL plus PRETAG in either order gives MULTIPLE. UNDEFINED takes the added source, MULTIPLE
     * stays MULTIPLE, and adding a source to itself keeps it. Other pairs, such as PRETAG plus
     * MULTIPLE, give UNDEFINED.
     */
    public ImageSource addSource(ImageSource addsource){
        int val;
        if(addsource == ImageSource.LOCAL && this == ImageSource.PRETAG)
            val = ImageSource.MULTIPLE.value;
        else if(addsource == ImageSource.PRETAG && this == ImageSource.LOCAL)
            val = ImageSource.MULTIPLE.value;
        else if (this == ImageSource.UNDEFINED)
            val = addsource.value;
        else if (this == ImageSource.MULTIPLE)
            val = ImageSource.MULTIPLE.value;
        else if (this == addsource)
            // if the source is UNDEFINED, MULTIPLE, or already one of the two sources, then return the existing value
            val = addsource.value;
        else
            val = ImageSource.UNDEFINED.value;
        return getImageSource(val);
    }

    /**
     * Removing one side from MULTIPLE leaves the other, e.g. MULTIPLE minus LOCAL gives PRETAG.
     * Removing the absent one of LOCAL and PRETAG keeps the value. Every other pair, including
     * removing a source from itself, gives UNDEFINED.
     */
    public ImageSource removeSource(ImageSource removesource){
        int val;
        if(removesource == ImageSource.LOCAL && this == ImageSource.MULTIPLE)
            val = ImageSource.PRETAG.value;
        else if(removesource == ImageSource.PRETAG && this == ImageSource.MULTIPLE)
            val = ImageSource.LOCAL.value;
        else if (removesource == ImageSource.PRETAG && this == ImageSource.LOCAL)
            val = this.value;
        else if (removesource == ImageSource.LOCAL && this == ImageSource.PRETAG)
            val = this.value;
        else
            val = ImageSource.UNDEFINED.value;
        return getImageSource(val);
    }
}
