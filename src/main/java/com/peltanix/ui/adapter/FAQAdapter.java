/*
 * Shows a list of question strings in rows built from a layout the caller supplies. Each row puts
 * its string in the txt_faq text view, and inflated rows are reused through a holder kept in the
 * view tag.
 */
package com.peltanix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.zendavel.joylite.R;

import java.util.List;

/**
 *  帮助页面问题列表适配器
 */
public class FAQAdapter extends BaseAdapter {
	
	private Context 		context;
	private int 			layoutResId;
	private List<String> 	faqs;
	
	public FAQAdapter(Context context, int layoutResId, List<String> faqs) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.faqs = faqs;
	}

	@Override
	public int getCount() {
		// The list must be non-null; it is used as given and never copied.
		return faqs.size();
	}

	@Override
	public Object getItem(int position) {
		return faqs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FaqHolder faqHolder;
		
		if(convertView == null){
			// The layout passed in must contain a txt_faq TextView, or the holder's field is null
			// and setText fails.
			convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
			
			faqHolder = new FaqHolder();
			faqHolder.questionText = (TextView) convertView.findViewById(R.id.txt_faq);
			
			convertView.setTag(faqHolder);
		}else{
			faqHolder = (FaqHolder) convertView.getTag();
		}
		
		faqHolder.questionText.setText(faqs.get(position));
		
		return convertView;
	}
	
	private class FaqHolder{
		TextView questionText;
	}

}
