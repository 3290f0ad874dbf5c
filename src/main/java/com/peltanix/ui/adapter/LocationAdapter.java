/*
 * Shows saved locations in a grid of 16:9 thumbnails with names and selection marks, and the last
 * item is always an add-location tile. Views are cached per position in viewCache instead of
 * through convertView recycling, and the cache is trimmed around the grid's visible range once it
 * holds more than 20 views. Selection states cover every position except the last, and select mode
 * only controls whether the marks are shown. setLocationInfoList replaces the data and rebuilds
 * the states together.
 */
package com.peltanix.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.nordavik.Library.model.LocationInfo;
import com.nordavik.Library.util.ScreenUtils;

import io.zendavel.joylite.R;

import java.util.HashMap;
import java.util.List;

/**
 * 位置管理列表适配器
 */
public class LocationAdapter extends BaseAdapter {

	private List<LocationInfo> locations;
	private Context context;
	private boolean selectMode = false;
	private HashMap<Integer, Boolean> selectStates;
	/**
	 * Maps a position to the view last built for it. A cached view is returned again with its
	 * holder, and getView rebinds its data every time.
	 */
	private HashMap<Integer, View> viewCache;
	/**
	 * Supplies the first and last visible positions used to trim viewCache.
	 */
	private GridView gridView;

	public LocationAdapter(Context context,
						   List<LocationInfo> locationList, GridView gridView) {
		this.context = context;
		this.locations = locationList;
		this.gridView = gridView;
		selectStates = new HashMap<Integer, Boolean>();
		viewCache = new HashMap<Integer, View>();
		initSelectState();
	}

	public void allSelectState(){
		// Stops before the last index, so the add tile is never selected; the grid is not redrawn
		// here.
		for (int i = 0; i < locations.size() - 1; i++) {
			getIsSelected().put(i, true);
		}
	}

	public void fanSelectState(){
		// Inverts each location's state, skipping the add tile; the grid is not redrawn here.
		for (int i = 0; i < locations.size() - 1; i++) {
			if (getIsSelected().get(i)){
				getIsSelected().put(i, false);
			}else {
				getIsSelected().put(i, true);
			}
		}
	}

	@Override
	public int getCount() {
		return locations.size();
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return this.selectStates;
	}

	@Override
	public Object getItem(int position) {
		return locations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LocationHolder mLocationHolder;
		View tmpView;
		if (viewCache.containsKey(position)
				&& viewCache.get(position) != null) {
			tmpView = viewCache.get(position);
			mLocationHolder = (LocationHolder) tmpView.getTag();
		} else {
			mLocationHolder = new LocationHolder();
			tmpView = LayoutInflater.from(context).inflate(
					R.layout.adapter_location_grid, parent, false);
			mLocationHolder.imageView = (ImageView) tmpView
					.findViewById(R.id.img_location);
			mLocationHolder.selectIcon = (ImageView) tmpView
					.findViewById(R.id.img_location_select);
			mLocationHolder.nameView = (TextView) tmpView
					.findViewById(R.id.txt_location_name);

			tmpView.setTag(mLocationHolder);
			viewCache.put(position, tmpView);
		}

		// Four columns share the parent width minus 5 density units. For example, 1080 wide at
		// density 3 gives (1080 - 15) / 4 = 266 wide and 266 * 9 / 16 = 149 tall. The select mark
		// and the name strip are each 149 / 3 = 49 tall.
		int itemWidth = (parent.getWidth() - 5 * ScreenUtils.getScreenDensity(context)) / 4;
		int itemHeight = itemWidth * 9 / 16;

        RelativeLayout.LayoutParams recParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
		mLocationHolder.imageView.setLayoutParams(recParams);

		int itemSmallSize = itemHeight/3;
		FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(itemSmallSize, itemSmallSize);
		layoutParams1.gravity = Gravity.RIGHT;
		mLocationHolder.selectIcon.setLayoutParams(layoutParams1);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemSmallSize);
		layoutParams.gravity = Gravity.BOTTOM;
		mLocationHolder.nameView.setLayoutParams(layoutParams);

		// 最后一项为添加位置按钮
		if (position < locations.size() - 1) {

			// The save-time signature makes Glide load the image again when a location's picture
			// is replaced at the same path, and the disk cache is off.
			String url = locations.get(position).getmPicturePath();
			Glide.with(context).load(url).thumbnail(0.1f).dontAnimate().centerCrop()
					.signature(new StringSignature(locations.get(position).getmSaveTimeMillis()))
					.diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.img_location_default)
					.error(R.drawable.img_location_default).into(mLocationHolder.imageView);

			if (selectMode) {
				mLocationHolder.selectIcon.setVisibility(View.VISIBLE);
			} else {
				mLocationHolder.selectIcon.setVisibility(View.GONE);
			}

			// Reached only for positions below size - 1, which initSelectState always fills, so
			// the lookup has a value.
			if (getIsSelected() != null && getIsSelected().get(position)) {
				mLocationHolder.selectIcon.setSelected(true);
			} else {
				mLocationHolder.selectIcon.setSelected(false);
			}

			mLocationHolder.nameView.setVisibility(View.VISIBLE);
			mLocationHolder.nameView.setText(locations.get(position)
					.getmLocationName());
		} else {
			// The add tile shows the icon_add_location drawable as both placeholder and error
			// image, with no name or select mark.
			Glide.with(context).load("").thumbnail(0.1f).dontAnimate().centerCrop()
					.diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.icon_add_location)
					.error(R.drawable.icon_add_location).into(mLocationHolder.imageView);
			mLocationHolder.nameView.setVisibility(View.GONE);
			mLocationHolder.selectIcon.setVisibility(View.GONE);

			// Once eight or more locations come before it, the add tile is hidden.
			if (position >= 8) {
				tmpView.setVisibility(View.GONE);
			} else {
				tmpView.setVisibility(View.VISIBLE);
			}
		}

		// With more than 20 cached views, entries from 1 up to firstVisible - 4 and from
		// lastVisible + 3 to the end are dropped. For example, first 10, last 17 and 30 items
		// remove 1–6 and 20–29.
		if (viewCache.size() > 20) {
			synchronized (tmpView) {
				for (int i = 1; i < gridView.getFirstVisiblePosition() - 3; i++) {
					viewCache.remove(i);
				}
				for (int i = gridView.getLastVisiblePosition() + 3; i < getCount(); i++) {
					viewCache.remove(i);
				}
			}
		}
		return tmpView;
	}

	public void initSelectState() {
		// Covers indices 0..size-2 only, keeping the add tile out of the selection map.
		for (int i = 0; i < locations.size() - 1; i++) {
			getIsSelected().put(i, false);
		}
	}

	public void setIsSelectedMode(boolean mode) {
		selectMode = mode;
		notifyDataSetChanged();
	}

	/**
	 * 重置位置列表
	 *
	 * @param list
	 */
	public void setLocationInfoList(List<LocationInfo> list) {
		// Rebuilds the select states before redrawing. Cached views remain keyed by position and
		// are rebound to the new data.
		locations = list;
		initSelectState();
		notifyDataSetChanged();
	}

	private class LocationHolder {
		ImageView imageView;
		ImageView selectIcon;
		TextView nameView;
	}
}
