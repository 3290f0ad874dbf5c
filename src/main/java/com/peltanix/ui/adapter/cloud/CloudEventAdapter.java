/*
 * Shows a list of cloud event rows, each with a date label, a count and a background picture
 * decoded at reduced size from the bean's image file. getView reuses rows through
 * CloudEventHolder, and initViewHolder builds new rows. Once a new row has been laid out,
 * initViewHolder resizes it to a 16:9 content area and stores the measured sizes in fields that
 * every row shares. Clicks on any row's inner content go to the constructor's listener, which can
 * read the row index from that view's tag.
 */
package com.peltanix.ui.adapter.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltanix.ui.bean.CloudEventBean;

import io.zendavel.joylite.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CloudEventAdapter extends BaseAdapter {

	private Context context;
	private List<CloudEventBean> events = new ArrayList<CloudEventBean>();
	private View.OnClickListener itemClickListener;
	/**
	 * Overwritten by the layout callback of whichever row was inflated last. itemWidth is the
	 * parent's width at inflation time, and it is 0 if the parent has not been laid out yet.
	 */
	private int contentWidth, contentHeight, itemWidth;

	public CloudEventAdapter(Context context, View.OnClickListener listener) {
		this.context = context;
		itemClickListener = listener;
	}

	/**
	 * Caches one row's views so a reused row skips the findViewById lookups.
	 */
	private static final class CloudEventHolder {
		LinearLayout llItem, llDate, llLine;
		RelativeLayout rlInnerContent;
		LinearLayout llTransparent;
		View headLine;
		TextView tvDate;
		TextView tvCount;
		ImageView ivImage;
	}

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public Object getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CloudEventHolder holder = null;
		if (convertView == null) {
			holder = new CloudEventHolder();
			convertView = initViewHolder(holder, parent);
			convertView.setTag(holder);
		} else {
			holder = (CloudEventHolder) convertView.getTag();
		}
		// INVISIBLE rather than GONE keeps the headLine's space on the first row, so every row
		// keeps the same height.
		holder.headLine.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
		// One listener serves every row, so this index is what it gets back from the clicked view.
		holder.rlInnerContent.setTag(position);
		holder.tvCount.setText(String.valueOf(events.get(position).strCount));
		holder.rlInnerContent.setTag(position);
		String date = events.get(position).getStrDate();
		// Only the exact "today" marker is swapped for the localized text; any other date string
		// is shown unchanged.
		if(date.equals("today")){
			date = context.getString(R.string.list_today);
		}
		holder.tvDate.setText(date);

		// A missing image file logs the error and clears the background, so a recycled row does
		// not keep another day's picture.
		try {
			Bitmap image = readBitMap(events.get(position).getImagePath());
			@SuppressWarnings("deprecation")
			BitmapDrawable bd = new BitmapDrawable(null, image);
			holder.ivImage.setBackground(bd);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			holder.ivImage.setBackground(null);
		}
		return convertView;
	}


	/**
	 * Decodes in two passes. The first reads only the pixel dimensions, and the second decodes
	 * with a sample size chosen from them and 16-bit RGB_565 pixels. A missing file does not fail
	 * the bounds pass; the FileNotFoundException comes from opening the stream, and the finally
	 * block closes the stream even if decoding throws.
	 */
	public Bitmap readBitMap(File file) throws FileNotFoundException {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opt);
		int h = opt.outHeight;
		int w = opt.outWidth;

		int level = 1;
		// An image 1280 high and 720 wide exceeds 640, so level is 4 and it decodes to about
		// 320x180. One 4000 high exceeds 1920 and decodes at 1/8 per side.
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

	/**
	 * Keeps the given list itself and does not redraw; the caller has to call
	 * notifyDataSetChanged.
	 */
	public void updateCloudList(List<CloudEventBean> list) {
		events = list;
	}
	@SuppressWarnings("deprecation")
	private View initViewHolder(final CloudEventHolder holder, final ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_cloud_event, parent, false);
		itemWidth = parent.getWidth();
		parent.getHeight();
		
		holder.llItem = (LinearLayout) view.findViewById(R.id.ll_item);
		holder.llDate = (LinearLayout) view.findViewById(R.id.ll_date);
		holder.llLine = (LinearLayout) view.findViewById(R.id.ll_line);
		holder.rlInnerContent = (RelativeLayout) view.findViewById(R.id.rl_inner_content);
		holder.llTransparent = (LinearLayout) view.findViewById(R.id.ll_transparent);
		holder.headLine = view.findViewById(R.id.head_line);
		holder.tvDate = (TextView) view.findViewById(R.id.tv_date);
		holder.tvCount = (TextView) view.findViewById(R.id.tv_count);
		holder.ivImage = (ImageView) view.findViewById(R.id.iv_image);
		
		// The inner content's width is known only after layout. The sizing therefore waits for the
		// first global layout and unregisters itself, so it runs once per inflated row.
		holder.rlInnerContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				holder.rlInnerContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				contentWidth = holder.rlInnerContent.getWidth();
				// Integer 16:9 height: a 640 px width gives 360, and a 500 px width gives 281.
				contentHeight = contentWidth * 9 / 16;
				holder.llItem.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, contentHeight));
				holder.rlInnerContent.setLayoutParams(new LinearLayout.LayoutParams(contentWidth, contentHeight));
				// The transparent strip is a quarter of the content width and the full height,
				// e.g. 160 px of 640.
				holder.llTransparent.setLayoutParams(new RelativeLayout.LayoutParams(contentWidth / 4, contentHeight));
				// These paddings are raw pixels, not density-scaled values.
				holder.rlInnerContent.setPadding(20, 0, 0, 20);
			}
		});
		holder.rlInnerContent.setOnClickListener(itemClickListener);
		return view;
	}
}
