package com.peltanix.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bumptech.glide.Glide;
import com.peltanix.ui.bean.EventInfo;
import com.peltanix.ui.view.ZoomImageView;

import io.zendavel.joylite.R;

import java.util.List;

/**
 * 快照浏览适配器. The caller's page views are reused in turn (position modulo their count); each
 * must contain zoom_img_show_snapshot.
 */
public class SnapshotAdapter extends PagerAdapter {

    private Context context;
    private List<EventInfo> eventInfos;
    private List<View> pageViews;

    public SnapshotAdapter(Context context, List<EventInfo> eventInfos, List<View> pageViews) {
        this.context = context;
        this.eventInfos = eventInfos;
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return eventInfos == null ? 0 : eventInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Next to each other at most three pages are alive; after a jump the view may still belong to
        // a page that is destroyed next, so the tag records which position it shows now.
        View view = pageViews.get(position % pageViews.size());
        view.setTag(position);
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
        }
        // The view may still be attached for another page. It is removed first because a view that
        // already has a parent cannot be added again.
        container.addView(view);

        ZoomImageView zoomImageView = (ZoomImageView) view.findViewById(R.id.zoom_img_show_snapshot);
        // Drops any zoom left from the page this view showed before.
        zoomImageView.setDefaultMinScale();
        Glide.with(context).load(eventInfos.get(position).getmPath()).dontAnimate().into(zoomImageView);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // Removes the view only if it still shows this position; if another page has taken it
        // over, removing it would blank that page.
        if (Integer.valueOf(position).equals(view.getTag())) {
            container.removeView(view);
        }
    }
}
