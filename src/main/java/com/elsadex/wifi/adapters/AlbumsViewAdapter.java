/*
 * Fills each album row from the AlbumsModel at its position in the list given to the constructor.
 * That same list is passed to the ArrayAdapter superclass and also indexed directly by getView. A
 * row view is inflated only when none is offered for reuse, and its child views are cached in a
 * ViewHolder stored as the view's tag.
 */
package com.elsadex.wifi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsadex.wifi.R;
import com.elsadex.wifi.models.AlbumsModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/*
 * Populates the album list cells with name, cover thumbnail and image count.
 */
public class AlbumsViewAdapter extends ArrayAdapter<AlbumsModel> {
	private Context mContext;
	private LayoutInflater mLayoutInflator;
	/**
	 * Same list object handed to super; getView indexes it directly, so each position it is asked
	 * for must be valid for this list.
	 */
	private ArrayList<AlbumsModel> mGalleryListDataSource;

	public AlbumsViewAdapter(Context context,
							 ArrayList<AlbumsModel> galleryListDataSource) {

		super(context, R.layout.album_list_cell, galleryListDataSource);
		mContext = context;
		mGalleryListDataSource = galleryListDataSource;
		mLayoutInflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// A null convertView means there is no recycled row, so one is inflated and its children
		// are looked up once and cached in the tag; a recycled row already carries its holder.
		if (convertView == null) {
			convertView = mLayoutInflator.inflate(R.layout.album_list_cell, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.albumName = convertView
					.findViewById(R.id.lbl_album_name);
			viewHolder.imageCount = convertView
					.findViewById(R.id.lbl_image_count);
			viewHolder.thumbnail = convertView
					.findViewById(R.id.img_thumbnail);

			viewHolder.divider = convertView
					.findViewById(R.id.cell_divider);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AlbumsModel albumsModel = mGalleryListDataSource.get(position);

		viewHolder.albumName.setText(albumsModel.getDisplayName().toUpperCase());
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage("file://"+albumsModel.getcoverImageData(),viewHolder.thumbnail);
		String imageCountStr;
        // Only a count of exactly one takes the singular string; zero and larger counts use the
        // plural one, e.g. 0 gives "0 " followed by text2.
        if(albumsModel.getCount() == 1){
        	imageCountStr = String.format("1 %s",mContext.getResources().getString(R.string.albums_image_count_text1));
        }else{
        	imageCountStr = String.format("%d %s", albumsModel.getCount(), mContext.getResources().getString(R.string.albums_image_count_text2));
        }
		viewHolder.imageCount.setText( imageCountStr);
		// The divider shows only under the album whose name matches the pre_tag_photos_txt string,
		// ignoring case; every other row sets it to GONE, so a recycled row does not keep a
		// divider from an earlier use.
		if (albumsModel.getName().equalsIgnoreCase(mContext.getString(R.string.pre_tag_photos_txt))) {
			viewHolder.divider.setVisibility(View.VISIBLE);
		} else {
			viewHolder.divider.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches a row's four child views so that reuse skips the findViewById lookups.
	 */
	public class ViewHolder {
		TextView albumName;
		TextView imageCount;
		ImageView thumbnail;
		ImageView divider;
	}
}
