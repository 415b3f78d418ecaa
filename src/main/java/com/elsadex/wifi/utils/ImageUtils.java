/*
 * Reads an image file's pixel size without decoding its pixels and guesses its MIME type from the
 * file name's extension, returning both in an immutable ImageInfo.
 */
package com.elsadex.wifi.utils;

import android.graphics.BitmapFactory;

import java.io.File;
import java.net.URLConnection;

public class ImageUtils {
	
	public static ImageInfo getImageInfo(String imagePath) {
		File imageFile = new File(imagePath);
		// Null when the extension is not recognised.
		String mimeType = URLConnection.guessContentTypeFromName(imageFile.getName());
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is read; if the file cannot be decoded, BitmapFactory leaves width and
		// height at -1.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);		
		
		final int imageWidth = options.outWidth;
		final int imageHeight = options.outHeight;
		return new ImageInfo(imageWidth, imageHeight, mimeType);		
	}

	public static class ImageInfo {
		private int imageWidth;
		private int imageHeight;
		private String mimeType;
	
		public ImageInfo(int imageWidth, int imageHeight, String mimeType) {
			this.imageWidth = imageWidth;
			this.imageHeight = imageHeight;
			this.mimeType = mimeType;
		}
	
		public int getImageWidth() {
			return imageWidth;
		}
	
		public int getImageHeight() {
			return imageHeight;
		}
	
		public String getMimeType() {
			return mimeType;
		}	
	}
}
