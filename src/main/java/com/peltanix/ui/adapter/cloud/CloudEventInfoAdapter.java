/*
 * Fills a two-column grid of event detail cells, each with a time label and a 16:9 thumbnail
 * decoded at reduced size from the bean's image file. Every getView call recomputes the cell size
 * from the parent's current width. The image is loaded only when the bean names a resource and the
 * file exists.
 */
package com.peltanix.ui.adapter.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavik.Library.util.ScreenUtils;
import com.peltanix.ui.bean.CloudEventDetailBean;

import io.zendavel.joylite.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class CloudEventInfoAdapter extends BaseAdapter {

	private Context context;
	private List<CloudEventDetailBean> details;

	/**
	 * The raw list is stored as given, so the caller's later changes appear after
	 * notifyDataSetChanged. Its elements must be CloudEventDetailBean, or getView fails with a
	 * cast error.
	 */
	public CloudEventInfoAdapter(List details, Context context){
		this.context = context;
		this.details = details;
	}

	private static final class CloudEventInfoHolder {
		ImageView image;
		TextView time;
		LinearLayout llCloudEventInfo;
	}

	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public Object getItem(int position) {
		return details.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CloudEventInfoHolder holder = null;
		if (convertView == null) {
			holder = new CloudEventInfoHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_cloud_event_info, parent, false);
			holder.image = (ImageView)convertView.findViewById(R.id.image_item);
			holder.time = (TextView)convertView.findViewById(R.id.tv_time);
			holder.llCloudEventInfo = (LinearLayout)convertView.findViewById(R.id.ll_cloud_eventinfo);
			convertView.setTag(holder);
		}else {
			holder = (CloudEventInfoHolder)convertView.getTag();
		}

		// Takes 30 times the ScreenUtils density value off the parent width and halves the rest.
		// With a 1080 px parent and a value of 3, this gives (1080 - 90) / 2 = 495 px wide and 495
		// * 9 / 16 = 278 px high.
		int itemWidth = (parent.getWidth() - ScreenUtils.getScreenDensity(context) * 30)/ 2;
		int itemHeight = itemWidth * 9 / 16;
		holder.image.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,itemHeight));
		// The cell root gets AbsListView params because it sits directly in the list, while the
		// image inside it uses LinearLayout params.
		holder.llCloudEventInfo.setLayoutParams(new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT));

		holder.image.setTag(position);
		holder.time.setText(details.get(position).getStrTime());
		// An image is loaded only when the bean has a resource id and the file exists on disk.
		// Otherwise the cell's image is cleared.
		if (!TextUtils.isEmpty(details.get(position).imageResourceID) && details.get(position).getImagePath().exists()) {
			Bitmap image = null;
			try {
				image = readBitMap(details.get(position).getImagePath());
				holder.image.setImageBitmap(image);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		} else {
			holder.image.setImageBitmap(null);
		}
		return convertView;
	}

	/**
	 * Same two-pass decode as the list adapter: 1/8 above 1920 high or 1080 wide, 1/4 above 640 or
	 * 360, full size otherwise. Here the bounds pass reads the absolute path.
	 */
	public Bitmap readBitMap(File file) throws FileNotFoundException {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
		int h = opt.outHeight;
		int w = opt.outWidth;
		int level = 1;
		if (h > 1920 || w > 1080) {
			level = 8;
		} else {
			if (h > 640 || w > 360) {
				level = 4;
			} else {
				level = 1;
			}
		}
		opt.inSampleSize = level;
		opt.inJustDecodeBounds = false;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		FileInputStream inputStream = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(inputStream, null, opt);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
