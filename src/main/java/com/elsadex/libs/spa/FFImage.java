/*
 * Describes one image for the ordering screen, built either from a local file path or from a
 * remote URL. In both cases the path or URL string becomes the unique identifier that equals and
 * hashCode compare, so collections treat two objects for the same source as one image. Width and
 * height come from the file header for local images and stay 0 for URLs. Names in the user image
 * set are kept without duplicates.
 */
package com.elsadex.libs.spa;

import android.graphics.BitmapFactory;

import com.elsadex.libs.spa.models.FFImageUploadStatus;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One image handed to the ordering screen: a local file (path) or a remote URL, with its upload state.
 * Two images are the same image when their unique identifiers match.
 */
public class FFImage implements Serializable {

    @Expose
    public int index;
    @Expose
    public Integer orderBy;
    public long id;
    public URL url;
    @Expose
    public int imageWidth;
    @Expose
    public int imageHeight;
    public int uploadTryCount;
    public FFImageUploadStatus imageUploadStatus = FFImageUploadStatus.NOT_STARTED;
    public int imageUploadStatusCode;
    @Expose
    public Collection<String> userImageSet = new ArrayList<>();

    @Expose
    private String uniqueIdentifier;
    @Expose
    private String imageSource;
    @Expose
    private String thumbnail;
    private String thumbnailUrl;
    private String mSPAUrl;
    private String authorizationHeader;

    public FFImage(String path) {
        uniqueIdentifier = path;
        thumbnailUrl = path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header to get the size, without allocating pixels. For a missing or
        // unreadable file the sizes come back as -1, which the lines below clamp to 0.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        imageWidth = Math.max(options.outWidth, 0);
        imageHeight = Math.max(options.outHeight, 0);
    }

    public FFImage(URL url) {
        this.url = url;
        uniqueIdentifier = url.toString();
        thumbnailUrl = url.toString();
        // Unlike a local image, a remote one gets thumbnail set, here to the URL itself.
        thumbnail = url.toString();
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    /** A remote image is valid as given; a local one while its file is there. */
    public boolean getIsValid() {
        // A local image is valid only while thumbnailUrl names an existing file, so calling
        // setThumbnailUrl can change its validity.
        return uniqueIdentifier != null && (url != null || (thumbnailUrl != null && new File(thumbnailUrl).isFile()));
    }

    public List<String> getUserImageSet() {
        // Returns a copy, so changes made to the returned list do not reach this image.
        return new ArrayList<>(userImageSet);
    }

    public void addUserImageSet(String set) {
        if (!userImageSet.contains(set)) {
            userImageSet.add(set);
        }
    }

    public void removeUserImageSet(String set) {
        userImageSet.remove(set);
    }

    public String getImageSource() {
        return imageSource;
    }

    public void setImageSource(String imageSource) {
        this.imageSource = imageSource;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getmSPAUrl() {
        return mSPAUrl;
    }

    public void setmSPAUrl(String mSPAUrl) {
        this.mSPAUrl = mSPAUrl;
    }

    public String getAuthorizationHeader() {
        return authorizationHeader;
    }

    public void setAuthorizationHeader(String authorizationHeader) {
        this.authorizationHeader = authorizationHeader;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    @Override
    public boolean equals(Object o) {
        // An image with a null identifier equals nothing, not even itself.
        return o instanceof FFImage && uniqueIdentifier != null && uniqueIdentifier.equals(((FFImage) o).uniqueIdentifier);
    }

    @Override
    public int hashCode() {
        return uniqueIdentifier == null ? 0 : uniqueIdentifier.hashCode();
    }
}
