/*
 * Binds a list of album models to list rows, each showing the album name in upper case, a cover
 * thumbnail loaded asynchronously from a local file path, and an image count with singular or
 * plural wording. Row views are recycled through a view holder stored in each row's tag. Building
 * an adapter re-initialises the process-wide ImageLoader singleton with a disk cache under the
 * app's cache directory, which replaces any loader configuration set elsewhere.
 */
package com.example.ffimagepicker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ffimagepicker.R;
import com.elsadex.wifi.models.AlbumsModel;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;

public class AlbumsViewAdapter extends ArrayAdapter<AlbumsModel>{

    private LayoutInflater mLayoutInflator;
    private ArrayList<AlbumsModel> mGalleryListDataSource;
    private Context mContext;

    public AlbumsViewAdapter(Context context, ArrayList<AlbumsModel> albumList) {
        super(context, R.layout.album_list_cell, albumList);
        mContext = context;
        mGalleryListDataSource = albumList;
        mLayoutInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This runs on every construction, so each new adapter tears down and rebuilds the shared
        // loader.
        initImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // With no row to recycle, one is inflated with attachToRoot false, because the list
        // attaches rows itself, and its child views are looked up once.
        if (convertView == null) {

            convertView = mLayoutInflator.inflate(R.layout.album_list_cell, parent, false);

            holder = new ViewHolder();
            holder.albumName = (TextView) convertView.findViewById(R.id.lbl_album_name);
            holder.imageCount = (TextView) convertView.findViewById(R.id.lbl_image_count);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);

            convertView.setTag(holder);

        } else {
            // A recycled row already carries its holder, so findViewById is not called again.
            holder = (ViewHolder) convertView.getTag();
        }

        AlbumsModel album = mGalleryListDataSource.get(position);

        holder.albumName.setText(album.getDisplayName().toUpperCase());

        ImageLoader.getInstance().displayImage("file://" + album.getcoverImageData(), holder.thumbnail);

        String imageCountStr;

        // Only a count of exactly one uses the singular text; zero and every larger count use the
        // plural text, so 0 gives "0" followed by the plural string.
        if (album.getCount() == 1) {
            imageCountStr = String.format("%s %s", "1", mContext.getResources().getString(R.string.albums_image_count_text1));
        } else {
            imageCountStr = String.format("%d %s", album.getCount(), mContext.getResources().getString(R.string.albums_image_count_text2));
        }

        holder.imageCount.setText(imageCountStr);

        return convertView;
    }

    public class ViewHolder {
        TextView albumName;
        TextView imageCount;
        ImageView thumbnail;
    }

    private void initImageLoader(Context context) {
        // An already initialised loader is destroyed first so that the new configuration takes
        // effect.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }

        File cacheDir = new File(context.getCacheDir(), "local-thumbnail-cache");

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_placeholder)
                .showImageOnFail(R.drawable.img_broken_media)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // Three worker threads take load tasks first in, first out; bitmaps kept in the memory
        // cache are limited to 360 by 360, and the disk cache has no size limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY)
                .defaultDisplayImageOptions(defaultOptions)
                .threadPoolSize(3)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCacheExtraOptions(360, 360)
                .build();

        ImageLoader.getInstance().init(config);
    }
}
