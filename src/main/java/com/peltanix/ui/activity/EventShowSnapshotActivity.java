/*
 * Shows a list of event snapshots in a swipeable pager and opens it on the snapshot whose path was
 * passed in. getParams reads the start path and the EventInfo list from the bundle, and initAction
 * uses both, so getParams must run first. initAction inflates a fixed set of page views, hands
 * them with the list to SnapshotAdapter, and resets zoom whenever the page changes. The back
 * button finishes the activity, and the share button shares the path of the current page's entry.
 * Glide's caches are cleared on destroy.
 */
package com.peltanix.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.peltanix.ui.adapter.SnapshotAdapter;
import com.peltanix.ui.bean.EventInfo;
import com.peltanix.ui.view.SnapshotViewPager;
import com.peltanix.ui.view.ZoomImageView;
import com.peltanix.utils.ShareApi;

import io.zendavel.joylite.R;

import java.util.ArrayList;
import java.util.List;

public class EventShowSnapshotActivity extends BaseActivity implements View.OnClickListener{
    private ImageView imgTitleBack;
    private ImageView imgShare;
    private SnapshotViewPager snapshotPager;

    private String snapshotPath;
    private List<EventInfo> eventInfos;
    /**
     * These are the same views given to the adapter; the page-change listener walks this list to
     * reach each page's ZoomImageView.
     */
    private List<View> pageViews;
    private SnapshotAdapter snapshotAdapter;

    @Override
    public int bindLayout() {
        return R.layout.activity_show_snapshot;
    }

    @Override
    public void findViewById() {
        imgTitleBack = (ImageView) findViewById(R.id.img_title_back);
        imgShare = (ImageView) findViewById(R.id.img_snapshot_share);
        snapshotPager = (SnapshotViewPager) findViewById(R.id.viewpager_snapshot);

        imgTitleBack.setOnClickListener(this);
        imgShare.setOnClickListener(this);
    }

    @Override
    public void getParams(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        snapshotPath = bundle.getString("SnapshotPath");
        eventInfos = (List<EventInfo>) bundle.getSerializable("SearchEventInfoList");
    }

    @Override
    public void initAction() {
        LayoutInflater inflater = LayoutInflater.from(this);
        pageViews = new ArrayList<View>();
        // Exactly four page views are inflated, whatever the size of eventInfos.
        for (int i = 0; i < 4; i++) {
            View view = inflater.inflate(R.layout.viewpager_image, null);
            pageViews.add(view);
        }

        snapshotAdapter = new SnapshotAdapter(this, eventInfos, pageViews);
        snapshotPager.setAdapter(snapshotAdapter);
        snapshotPager.setPageMargin(40);
        snapshotPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every page's zoom is reset, not only the selected one, so a page left zoomed
                // shows at minimum scale when swiped back to.
                for (View pageView : pageViews) {
                    ZoomImageView zoomImageView = (ZoomImageView) pageView.findViewById(R.id.zoom_img_show_snapshot);
                    zoomImageView.setDefaultMinScale();                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });

        // If the path is not in the list, indexOfPath returns -1 and the pager opens on the first
        // page.
        int index = indexOfPath(snapshotPath);
        if (index >= 0) {
            snapshotPager.setCurrentItem(index);
        } else {
            snapshotPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearGlideCache(this);
    }

    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.img_snapshot_share:
                // The pager position indexes eventInfos directly, so page n is shared as
                // eventInfos entry n.
                String path = eventInfos.get(snapshotPager.getCurrentItem()).getmPath();
                ShareApi.sharedInstance().ShareMediaByOther(this, path, getTitle().toString());
                break;
            default:
                break;
        }
    }

    /**
     * 快照地址对应EventInfo.list的index
     * @param filename 快照地址
     * @return index 存在返回相应的index，不存在返回-1
     */
    private int indexOfPath(String filename) {
        // This is a linear scan where the first match wins: with paths [a, b, a], "a" gives 0.
        for (int i = 0; i < eventInfos.size(); i++) {
            if (filename.equals(eventInfos.get(i).getmPath())) {
                return i;
            }
        }

        return -1;
    }

    private void clearGlideCache(final Context context) {
        Glide.get(context).clearMemory();
        // clearMemory runs on the calling thread, while clearDiskCache runs on a new thread
        // because Glide requires disk clearing off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }
}
