/*
 * Lists the snapshots and recordings stored under the app's Snapshot, Record and RecThumb folders
 * in a grid, filtered by camera, event type and calendar date, and lets the user open or delete
 * them. A background thread walks the folders, builds EventInfo entries, attaches thumbnails to
 * recordings and hands the result back through msgHandler, where it is sorted by descending
 * timestamp and filtered. Filtering narrows mAllEventInfoList to mShowEventInfoList (camera and
 * type, any date) and mEventInfoList (also the chosen date), and mEventInfoList is what the grid
 * adapter is given. Three drop-down popups change selectPos, selectEventPos and the date text, and
 * each change leaves edit mode and refilters. In edit mode, grid taps toggle selections kept by
 * the adapter, with count and isAllCheck tracking them, and a confirmed deletion removes both the
 * files and the list entries.
 */
package com.peltanix.ui.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.util.ScreenUtils;
import com.nordavik.Library.util.Utils;
import com.peltanix.ui.activity.EventShowRecordActivity;
import com.peltanix.ui.activity.EventShowSnapshotActivity;
import com.peltanix.ui.adapter.DeviceEventAdapter;
import com.peltanix.ui.adapter.SelectDeviceAdapter;
import com.peltanix.ui.adapter.SelectEventAdapter;
import com.peltanix.ui.bean.BindDeviceInfo;
import com.peltanix.ui.bean.EventInfo;
import com.peltanix.ui.dataPicker.DateUtils;
import com.peltanix.ui.dataPicker.MonthDateView;
import com.peltanix.ui.view.CamAlertDialog;
import com.peltanix.ui.view.PerfectPopupWindow;
import com.peltanix.utils.PathUtil;
import com.peltanix.utils.Util;

import io.zendavel.joylite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ManageFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Index into mCamInfoList; 0 is the all-cameras entry, so device i of the device list sits at
     * index i + 1.
     */
    private int selectPos = 0;
    /**
     * Index into mEventTypeList and into the parallel eventType and mChooseEventType arrays; 0
     * means every type passes the filter.
     */
    private int selectEventPos = 0;
    private static final String TAG = "ManageFragment";
    private View mCalendar;
    private ImageView mLeftArrow,mRightArrow;
    private RelativeLayout mRelativeLayout;
    private TextView mTxtEventDate,mTxtEventType;
	private ImageView mImgViewCam,mDynamicSign,mImgViewDate;
    private TextView mTxtCam;
    private GridView mGridViewEvent;
    private TextView mEditEvent;
    private ImageView mSelectAll, mDelete;
    
    private PerfectPopupWindow mEventTypePopupWindow;
    private PerfectPopupWindow mCamPopupWindow;
    private PerfectPopupWindow mDatePopupWindow;
    private ListView mCamListView;
    private ListView mEventListView;
    private SelectDeviceAdapter mCamAdapter;
    private SelectEventAdapter mEventAdapter;
    private DeviceEventAdapter mDeviceEventAdapter;
    
    private View mCamPopup;
    private View mEventTypePopup;
    private View mDatePopup;
    private View mViewDivBar;
    private View mSelectCam;
    private View mSelectEvent;
	
    private List<BindDeviceInfo> mCamInfoList = new ArrayList<>();
    private List<String> mEventTypeList = new ArrayList<>();
    /**
     * Every event found by the last scan, in sorted order; the source that both filtered lists are
     * rebuilt from.
     */
    private List<EventInfo> mAllEventInfoList = new ArrayList<>();
    /**
     * Serialises scans so that two background scans never fill mScanEventInfoList at the same
     * time.
     */
    private final Object mScanLock = new Object();
    /**
     * Written by the scanning thread only, and replaced with a fresh list at the start of each
     * scan.
     */
    private List<EventInfo> mScanEventInfoList = new ArrayList<>();
    /**
     * Events matching camera, type and the date in mTxtEventDate; grid positions index this list,
     * both for opening and for edit-mode selection.
     */
    private List<EventInfo> mEventInfoList = new ArrayList<>();
    /**
     * Events matching camera and type on any date; the calendar uses it to mark the days that have
     * events.
     */
    private List<EventInfo> mShowEventInfoList = new ArrayList<>();
    /**
     * Parallel to eventType: label i goes with type code eventType[i], and index 0 is the
     * all-types label.
     */
    private int[] mChooseEventType = new int[]{R.string.my_all_dynamic,R.string.my_mobile_phone_snapshot,R.string .my_cell_phone_video};
    private String snapshotFilePath = "";
    private String recordFilePath = "";
    private String recordThumbPath = "";
    
    MonthDateView monthDateView;
    TextView text_date,txt_week,tv_today;
    
    /**
     * Number of grid entries selected in edit mode; compared with mEventInfoList.size() to decide
     * the select-all state.
     */
    private int count = 0;
    private boolean isEdit = false;
    private boolean isAllCheck = false;

    private List<MyCamera> cameras = new ArrayList<>();

    /**
     * Type codes per filter index; index 0 is never compared because selectEventPos 0 skips the
     * type test, while 65554 and 65555 are the snapshot and record codes tested in onItemClick.
     */
    private int[] eventType = new int[]{65553, 65554, 65555};


    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment; the scan thread uses it to hand results back to that thread.
     */
    Handler msgHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                // sent when the local file scan has finished
                case 65544:
                    // Sorting before filtering keeps both filtered lists in the same descending
                    // order, because they are filled by walking mAllEventInfoList from the front.
                    sortEventInfoList();
                    showListEventDataAndChangeNum();
                    break;

            }
        }
    };

    /**
     * Builds the date popup on first use and reuses it afterwards; every showing recomputes the
     * marked days and reattaches the arrow, today and date-click listeners.
     */
    private void datetimePickerPopWindow() {
        if (mDatePopupWindow == null) {
            mDatePopup = LayoutInflater.from(mContext)
                    .inflate(R.layout.popup_date_picker, null);
            mLeftArrow = (ImageView) mDatePopup.findViewById(R.id.iv_left);
            mRightArrow = (ImageView) mDatePopup.findViewById(R.id.iv_right);
            monthDateView = (MonthDateView) mDatePopup.findViewById(R.id.monthDateView);
            text_date = (TextView) mDatePopup.findViewById(R.id.date_text);
            txt_week = (TextView) mDatePopup.findViewById(R.id.week_text);
            tv_today = (TextView) mDatePopup.findViewById(R.id.tv_today);
            mDatePopupWindow = new PerfectPopupWindow(mDatePopup, ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT, true);
        }

        mDatePopupWindow.setTouchOutsideDismiss(true);
        mDatePopupWindow.showAsDropDown(mViewDivBar);

        // Runs after the popup exists, so monthDateView is set; marks the days of the shown month
        // that hold events for the current camera and type.
        updateListEventDateView();

        setListener();
        monthDateView.setTextView(text_date,txt_week);
        monthDateView.setDateClick(new MonthDateView.DateClick() {

            @Override
            public void onClickOnDate() {
                exitMode();
                mTxtEventDate.setText(Util.getRealDate(monthDateView.getmSelYear(), monthDateView.getmSelMonth(), monthDateView.getmSelDay()));

                // Frees Glide's memory and disk caches before the grid loads the new day's
                // thumbnails.
                clearGlideCache(mContext);
                showListEventDataAndChangeNum();
                mDatePopupWindow.dismiss();
            }
        });

    }
    
    /**
     * mEventAdapter stays null until this first runs, which is why showEventList checks it before
     * calling selectedCam for the type filter.
     */
    private void eventTypePopupWindow() {
        if (mEventTypePopupWindow == null) {
            mEventTypePopup = LayoutInflater.from(mContext).inflate(
                    R.layout.popup_select_event_list, null);
            mEventListView = (ListView) mEventTypePopup.findViewById(R.id.lv_select_event);
            mEventAdapter = new SelectEventAdapter(mContext,R.layout.adapter_select_event_list,mEventTypeList);
            mEventListView.setAdapter(mEventAdapter);

            mEventTypePopupWindow = new PerfectPopupWindow(mEventTypePopup,  ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT);
        }
        mEventTypePopupWindow.setTouchOutsideDismiss(true);
        mEventTypePopupWindow.showAsDropDown(mViewDivBar);
        // Set on every showing; setOnItemClickListener replaces the previous listener, so handlers
        // do not pile up.
        mEventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // Leaving edit mode first drops the selections, because they are keyed by grid
                // position and the refilter below changes what each position holds.
                exitMode();
                selectedCam(pos,false);
                showListEventDataAndChangeNum();
                mEventTypePopupWindow.dismiss();
            }
        });
    }
    /**
     * Reuses the event-list layout for the camera choice; mCamAdapter, like mEventAdapter, stays
     * null until this first runs.
     */
    private void camPopupWindow() {
        if (mCamPopupWindow == null) {
            mCamPopup = LayoutInflater.from(mContext).inflate(
                    R.layout.popup_select_event_list, null);
            
            mCamListView = (ListView) mCamPopup.findViewById(R.id.lv_select_event);
            mCamAdapter = new SelectDeviceAdapter(mContext,R.layout.adapter_select_event_list,mCamInfoList);
            mCamListView.setAdapter(mCamAdapter);
            mCamPopupWindow = new PerfectPopupWindow(mCamPopup, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        }
        mCamPopupWindow.setTouchOutsideDismiss(true);
        mCamPopupWindow.showAsDropDown(mViewDivBar);

        mCamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                exitMode();
                // The list position maps straight onto mCamInfoList, so position 0 selects all
                // cameras.
                selectedCam(pos,true);
                showListEventDataAndChangeNum();
                mCamPopupWindow.dismiss();
            }
        });
    }

    @Override
    public void findViewById() {
        mViewDivBar = mContextView.findViewById(R.id.view_div_bar);
        mImgViewCam = (ImageView) mContextView.findViewById(R.id.local_camera);
        mDynamicSign = (ImageView) mContextView.findViewById(R.id.local_dynamic);
        mImgViewDate = (ImageView) mContextView.findViewById(R.id.local_date);

        mSelectCam = mContextView.findViewById(R.id.ly_select_cam);
        mEditEvent = (TextView) mContextView.findViewById(R.id.txt_edit_event);
        mSelectEvent = mContextView.findViewById(R.id.ly_select_event);
        mCalendar = mContextView.findViewById(R.id.ly_select_date);
        mTxtCam = (TextView) mContextView.findViewById(R.id.txt_select_cam);
        mTxtEventType = (TextView) mContextView.findViewById(R.id.txt_select_event);
        mTxtEventDate = (TextView) mContextView.findViewById(R.id.txt_select_date);
        mGridViewEvent = (GridView) mContextView.findViewById(R.id.gv_event);
        // The GridView shows this hint view whenever its adapter is empty.
        mGridViewEvent.setEmptyView(mContextView.findViewById(R.id.txt_list_hint));
        mDelete = (ImageView) mContextView.findViewById(R.id.img_delete_select);
        // The ids given this click listener are the ones switched on in onSingleClick.
        mSelectCam.setOnClickListener(this);
        mSelectEvent.setOnClickListener(this);
        mCalendar.setOnClickListener(this);
        mEditEvent.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mSelectAll = (ImageView) mContextView.findViewById(R.id.img_select_all);
        mSelectAll.setOnClickListener(this);

        mRelativeLayout = (RelativeLayout) mContextView.findViewById(R.id.rl_delete);
    }

    /**
     * Returns the text between the first occurrence of start and the first occurrence of end, or
     * "" if either is missing; for "a_b.thumb" with "_" and ".thumb" it returns "b".
     */
    public String getInsideString(String source,String start ,String end) {
        if(source.indexOf(start)<0){
            return "";
        }
        if(source.indexOf(end)<0){
            return "";
        }
        return source.substring(source.indexOf(start)+start.length(), source.indexOf(end));
    }

    @Override
    public void initAction() {

        // All three folders sit under the same SD base path, and showAllEventList scans each of
        // them.
        snapshotFilePath = PathUtil.getSDFilePath(mContext) + "/Snapshot/";
        recordFilePath = PathUtil.getSDFilePath(mContext) + "/Record/";
        recordThumbPath = PathUtil.getSDFilePath(mContext) + "/RecThumb/";

        // Padding and spacing are 10 times the density value, for example 30 px each with a
        // density of 3.
        mGridViewEvent.setPadding(10 * ScreenUtils.getScreenDensity(mContext), 10 * ScreenUtils.getScreenDensity(mContext),
                10 * ScreenUtils.getScreenDensity(mContext), 0);
        mGridViewEvent.setHorizontalSpacing(10 * ScreenUtils.getScreenDensity(mContext));
        mGridViewEvent.setVerticalSpacing(10 * ScreenUtils.getScreenDensity(mContext));

        // The adapter starts on mAllEventInfoList; showListEventDataAndChangeNum later points it
        // at mEventInfoList.
        mDeviceEventAdapter = new DeviceEventAdapter(mContext,R.layout.adapter_event_list,mAllEventInfoList);
        mGridViewEvent.setAdapter(mDeviceEventAdapter);
        mGridViewEvent.setOnItemClickListener(this);

        // The device list must be loaded before showEventList builds the camera filter from it.
        cameras = DeviceManager.getDeviceManager().getDevices();

        // The scan clears mAllEventInfoList before it starts, and its posted copy cannot run until
        // this method returns, so the refilter in showEventList sees an empty list and the grid
        // fills only when message 65544 arrives.
        showAllEventList();
        showEventList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs for both hiding and showing; either way it leaves edit mode, reloads the device
        // list and rescans, so files added while hidden show up.
        super.onHiddenChanged(hidden);

        this.exitMode();

        cameras = DeviceManager.getDeviceManager().getDevices();

        showAllEventList();
        showEventList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside edit mode, a tap within 1000 ms of the last accepted one is ignored: taps at
        // 5000 ms and 5600 ms open only once. Edit mode skips this so quick toggles all count.
        long clickTime = 0;
       if (!isEdit) {//编辑模式下不做防抖处理
           clickTime = SystemClock.elapsedRealtime();
           if (clickTime - lastClickTime2 < 1000) {
               return;
           }
           lastClickTime2 = clickTime;
       }
        if(!isEdit){
            // position indexes mEventInfoList, the list the grid was given.
            int evtType = mEventInfoList.get(position).getmType();
            Bundle bundle = new Bundle();
            // 65554: snapshot, 65555: record
            if (evtType == 65554) {
                // The viewer receives every snapshot of the current filtered day along with the
                // tapped path, not just the tapped entry.
                ArrayList<EventInfo> mSnapshotSearchInfoList = new ArrayList<EventInfo>();
                for (EventInfo eventInfo:mEventInfoList) {
                    if (eventInfo.getmType() == 65554) {
                        mSnapshotSearchInfoList.add(eventInfo);
                    }
                }
                bundle.putString("SnapshotPath", mEventInfoList.get(position).getmPath());
                bundle.putSerializable("SearchEventInfoList", mSnapshotSearchInfoList);

                startActivity(EventShowSnapshotActivity.class,bundle);

            } else if (evtType == 65555) {
                bundle.putString("RecordPath", mEventInfoList.get(position).getmPath());
                bundle.putString("RecordTime", mEventInfoList.get(position).getmTime());

                startActivity(EventShowRecordActivity.class, bundle);
            }
        }else{

            // Selection state lives in the adapter's position map; count mirrors how many of its
            // entries are true.
            if(mDeviceEventAdapter.getIsSelected().get(position)){
                mDeviceEventAdapter.getIsSelected().put(position, false);
                isAllCheck = false;
                count--;
                deleteTextChange();
                selectAllTextChange();
            }else{
                mDeviceEventAdapter.getIsSelected().put(position, true);
                count++;
                // Select-all turns on once the count reaches the list size: with 3 items,
                // selecting the third makes count 3, which is not below 3.
                if(count<mEventInfoList.size()){
                    isAllCheck = false;
                    selectAllTextChange();
                }else{
                    isAllCheck = true;
                    selectAllTextChange();
                }
                deleteTextChange();
            }
           
            mainThreadHandlerNotifyChanged();
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_manage;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSingleClick(View v){
        switch (v.getId()) {
            case R.id.ly_select_cam:
                // Highlights the matching tab icon, then opens its popup.
                showTab(R.id.ly_select_cam);
                camPopupWindow();
                break;
            case R.id.ly_select_event:
                showTab(R.id.ly_select_event);
                eventTypePopupWindow();
                break;
            case R.id.ly_select_date:  //选择日期
                showTab(R.id.ly_select_date);
                datetimePickerPopWindow();
                break;
            case R.id.txt_edit_event:  //编辑模式下取消编辑
                if (isEdit) {
                    exitMode();

                } else {
                    // Entering edit mode: exitMode left count at 0, so the delete control starts
                    // disabled and select-all unselected unless the list is empty.
                    isEdit = true;
                    mEditEvent.setText(getString(R.string.my_cancle));
                    showDeleteLayout();
                    selectAllTextChange();
                    mDeviceEventAdapter.setIsSelectedMode(isEdit);
                }

                break;

            case R.id.img_delete_select:
                deleteConfirm();
                break;
            case R.id.img_select_all:
                // The button toggles: when everything is selected it clears all selections,
                // otherwise it selects all.
                if (isAllCheck) {
                    deleteAll();
                } else {
                    selectedAll();
                }
                break;
            case R.id.iv_left:  //上一月
                // Arrow and today clicks come from the date popup, registered in setListener;
                // after a month change the event-day marks are recomputed for the new month.
                monthDateView.onLeftClick();
                updateListEventDateView();
                break;
            case R.id.iv_right: //下一月
                monthDateView.onRightClick();
                updateListEventDateView();
                break;
            case R.id.tv_today:
                monthDateView.setTodayToView();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops Glide's caches whenever the fragment stops.
        clearGlideCache(mContext);
    }

    /**
     * count is set to the list size to match the adapter's all-selected state, which makes
     * select-all active and enables delete.
     */
    private void selectedAll(){

        mDeviceEventAdapter.allSelectState();
        count = mEventInfoList.size();
        isAllCheck = true;
        selectAllTextChange();
        deleteTextChange();
        mainThreadHandlerNotifyChanged();
    }

    /**
     * Clears every selection while staying in edit mode; count 0 disables delete.
     */
    private void deleteAll(){

        mDeviceEventAdapter.initSelectState();
        count = 0;
        isAllCheck = false;
        selectAllTextChange();
        deleteTextChange();
        mainThreadHandlerNotifyChanged();
    }

    /**
     * Resets edit state, the selection count and the adapter's selections, and hides the delete
     * bar. It hides the edit button when the grid list is empty; only
     * showListEventDataAndChangeNum makes that button visible again.
     */
    private void exitMode(){
        isEdit = false;
        count = 0;
        isAllCheck = false;
        mEditEvent.setText(getString(R.string.my_edit));
        mDeviceEventAdapter.setIsSelectedMode(isEdit);
        mDeviceEventAdapter.initSelectState();
        hideDeleteLayout();
        if(mEventInfoList.size() == 0) {
            mEditEvent.setVisibility(View.INVISIBLE);
        }
    }

    private void hideDeleteLayout(){
        mRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Calls the adapter directly, so callers must already be on the main thread, as the click
     * handlers that use it are.
     */
    private void mainThreadHandlerNotifyChanged(){
        mDeviceEventAdapter.notifyDataSetChanged();
    }

    /**
     * Orders by getmTimeStamp() in descending order: o2 is compared with o1, so the larger
     * timestamp comes first.
     */
    private void sortEventInfoList(){
        Collections.sort(mAllEventInfoList, new Comparator<EventInfo>() {
            @Override
            public int compare(EventInfo o1, EventInfo o2) {
                return o2.getmTimeStamp().compareTo(o1.getmTimeStamp());
            }
        });
    }

    /**
     * Linear search of the camera filter list by UID; used when all cameras are chosen, so only
     * events from listed devices are shown.
     */
    private boolean hasCam(String uid){
        for (int index = 0;index < mCamInfoList.size();index++){
            if(uid.equals(mCamInfoList.get(index).getmUID())){
                return true;
            }
        }
        return false;
    }

    /**
     * Camera test: with selectPos 0 the event's UID must belong to a listed camera, otherwise it
     * must equal the selected camera's UID. Type test: selectEventPos 0 passes everything,
     * otherwise the type must equal eventType[selectEventPos]. Matches go to mShowEventInfoList,
     * and those on the shown date also go to mEventInfoList.
     */
    private void showListEventDataAndChangeNum(){
        mEventInfoList.clear();
        mShowEventInfoList.clear();
        try {
            for (EventInfo evInfo: mAllEventInfoList) {
                boolean hasCamera = false;
                
                if(selectPos == 0) {
                    hasCamera = hasCam(evInfo.getmUID());
                }else{
                    hasCamera = mCamInfoList.get(selectPos).getmUID().equals(evInfo.getmUID());
                    
                }
                if (hasCamera && (selectEventPos == 0 || evInfo.getmType() == eventType[selectEventPos])) {
                    mShowEventInfoList.add(evInfo);
                    if (evInfo.getmDate().equals(mTxtEventDate.getText())) {
                        mEventInfoList.add(evInfo);
                    }
                }
            }
        }catch (Exception e) {
            Log.i(TAG, "mEventInfoList 异常");
            e.printStackTrace();
        }

        mDeviceEventAdapter.setEventInfoList(mEventInfoList);

        // The edit button is shown only when the chosen day has entries.
        if(mEventInfoList.size() == 0) {
            mEditEvent.setVisibility(View.INVISIBLE);
        }else{
            mEditEvent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears all three tab highlights, then sets the one for the clicked tab; any other id leaves
     * all of them cleared.
     */
    private void showTab(int i) {
        mImgViewCam.setSelected(false);
        mDynamicSign.setSelected(false);
        mImgViewDate.setSelected(false);
        switch (i) {
            case R.id.ly_select_cam:
                mImgViewCam.setSelected(true);
                break;
            case R.id.ly_select_date:
                mImgViewDate.setSelected(true);
                break;
            case R.id.ly_select_event:
                mDynamicSign.setSelected(true);
                break;

            default:
                break;
        }

    }

    /**
     * Rebuilds the type and camera filter lists from resources and the device list, restores the
     * selected labels, sets the date text, then refilters.
     */
    private void showEventList() {
        mEventTypeList.clear();

        for (int i : mChooseEventType) {
            mEventTypeList.add(getString(i));
        }
        // The popup adapters are null until their popups first open, so before that only the label
        // text is set.
        if(mEventAdapter == null) {
            mTxtEventType.setText(mEventTypeList.get(selectEventPos));
        }else{
            selectedCam(selectEventPos,false);
        }
        // Index 0 is the all-cameras entry with an empty UID; device i follows at i + 1.
        mCamInfoList.clear();
        mCamInfoList.add(new BindDeviceInfo(getString(R.string.my_all_camera),""));

        for (int i = 0; i < cameras.size(); i++) {
            BindDeviceInfo bindDeviceInfo = new BindDeviceInfo(cameras.get(i).getDeviceName(),cameras.get(i).getUID());
            mCamInfoList.add(bindDeviceInfo);
        }
        if(mCamAdapter == null) {
            mTxtCam.setText(mCamInfoList.get(selectPos).getmName());
        }else{
            // Runs after the rebuild, so selectedCam checks selectPos against the current device
            // count.
            selectedCam(selectPos,true);
        }
        // Until the date picker has been opened, today's date is shown and stored under
        // "selectedDate" in the picker's form (0-based month); after that, the picker's current
        // selection is kept across refreshes.
        if(monthDateView == null) {
            mTxtEventDate.setText(Util.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
            Calendar today = Calendar.getInstance();
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("selectedDate", today.get(Calendar.YEAR) + "-" + today.get(Calendar.MONTH) + "-" + today.get(Calendar.DAY_OF_MONTH)).commit();
        }else{
            mTxtEventDate.setText(Util.getRealDate(monthDateView.getmSelYear(), monthDateView.getmSelMonth(), monthDateView.getmSelDay()));
        }
        showListEventDataAndChangeNum();
    }

    /**
     * Marks pos in the chosen popup adapter and updates its label. For cameras, a pos up to
     * cameras.size() is kept because the list has one extra leading entry: with 2 cameras pos 2 is
     * kept, while a stale pos 3 falls back to 0, the all-cameras entry.
     */
    private void selectedCam(int pos,boolean isCam){
        if(isCam){
            mCamAdapter.initSelectState();
            mCamAdapter.getIsSelected().put(pos, true);
            if(cameras.size() >= pos){
                selectPos = pos;
            }else{
                selectPos = 0;
            }
            mTxtCam.setText(mCamInfoList.get(selectPos).getmName());
        }else{
            mEventAdapter.initSelectState();
            mEventAdapter.getIsSelected().put(pos, true);
            selectEventPos = pos;
            mTxtEventType.setText(mEventTypeList.get(selectEventPos));
        }
    }

    /**
     * Sets the delete button state from count before the bar is shown.
     */
    private void showDeleteLayout() {
        deleteTextChange();
        mRelativeLayout.setVisibility(View.VISIBLE);
    }
    //显示事件列表
    private void showAllEventList() {

        mAllEventInfoList.clear();

        // Without a valid SD card nothing is scanned, and the list stays empty.
        if (Utils.isSDCardValid()){

            // The scan fills a separate list off the main thread, one scan at a time; the main
            // thread copies it into mAllEventInfoList, then sorts and filters on message 65544.
            new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mScanLock) {
                        mScanEventInfoList = new ArrayList<>();
                        // Order matters: records are collected before thumbnails, because each
                        // .thumb file is matched against record paths already in
                        // mScanEventInfoList. Reordering would leave thumbnails unattached.
                        collectEventInfos(new File(recordFilePath), ".mp4");
                        collectEventInfos(new File(snapshotFilePath), ".jpeg");
                        collectEventInfos(new File(recordThumbPath), ".thumb");
                        // Holding the finished list in a local keeps the posted copy bound to this
                        // scan's list, even if a later scan replaces mScanEventInfoList.
                        final List<EventInfo> result = mScanEventInfoList;
                        // The post and the message go into the same handler queue in order, so the
                        // copy into mAllEventInfoList runs before message 65544 sorts it.
                        msgHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAllEventInfoList.clear();
                                mAllEventInfoList.addAll(result);
                            }
                        });
                        msgHandler.sendEmptyMessage(65544);
                        }
                    }
            }).start();
        }
    }

    /**
     * Walks a folder recursively and indexes files whose names end with filterType and contain an
     * underscore. A missing path sends message 65545 and stops there. Any other file is deleted,
     * except a .jpeg with an underscore, so a scan of the record folder keeps such snapshots
     * without indexing them.
     */
    private void collectEventInfos(File file, String filterType) {
        if (!file.exists()) {
            msgHandler.sendEmptyMessage(65545);
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if(files != null) {
                // Empty subdirectories of this folder are removed before the recursion.
                deleteEmptyDirs(files);
            }
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    collectEventInfos(files[i], filterType);
                }
            }
        } else {
            String fileName = file.getName();
            if (!fileName.endsWith(filterType) || fileName.indexOf("_") == -1) {
                // files that don't match are removed, except named snapshots
                boolean isEventFile = false;
                if(fileName.endsWith(".jpeg") && fileName.indexOf("_") != -1){
                    isEventFile = true;
                }
                
                if(!isEventFile){
                    if (file.isFile() && file.exists()) {
                        file.delete();
                    }
                }
                
                return;
            }

                boolean isThumbFile = false;
                if(fileName.endsWith(".thumb")){
                    isThumbFile = true;
                }

                if (!isThumbFile) {
                    // Fields come from the file name through Util, and the last argument is
                    // whether the name contains "_c"; the thumbnail path starts empty and is
                    // filled by the later thumbnail pass.
                    EventInfo info = new EventInfo(Util.getEventUid(fileName), Util.getEventType(filterType), Util.getEventTime(fileName, 2), Util.getEventTime(fileName, 3), Util.getEventTime(fileName, 1), file.getPath(), "", fileName.contains("_c") ? true : false);
                    mScanEventInfoList.add(info);
                } else {
                    // The full path is split on underscores: with two parts the key is the text
                    // between the first underscore and .thumb (x/A_B.thumb gives B); with three
                    // parts it is the middle part (x/A_B_C.thumb gives B). Any other count leaves
                    // the key empty.
                    String tmpStr = file.getPath();
                    String[] strSplit = tmpStr.split("_");
                    String thumbStartTime = "";
                    if(strSplit.length == 2){
                        thumbStartTime = getInsideString(tmpStr, "_", ".thumb");
                    }else if(strSplit.length == 3){
                        thumbStartTime = strSplit[1];
                    }
                    
                    // Every scanned event whose path contains the key gets this thumbnail, so one
                    // thumbnail can attach to several events, and an empty key matches every path.
                    for (EventInfo info : mScanEventInfoList) {
                        if (info.getmPath().contains(thumbStartTime)) {
                            info.setRecordThumbPath(tmpStr);
                        }
                    }
                }


        }
    }

    /**
     * Deletes each entry that is an empty directory; files and non-empty directories are left in
     * place.
     */
    private void deleteEmptyDirs(File[] files) {
        for (File file : files) {
            if (file.exists() && file.isDirectory() && file.list().length <= 0) {
                file.delete();
            }
        }
    }
    
    /**
     * Time of the last accepted grid tap, from SystemClock.elapsedRealtime(), for the 1000 ms
     * debounce in onItemClick.
     */
    private long lastClickTime2 = 0;
	/**
	 * Attached on every showing of the date popup; this fragment handles all three clicks in
	 * onSingleClick.
	 */
	private void setListener() {
		mLeftArrow.setOnClickListener(this);
		mRightArrow.setOnClickListener(this);
		tv_today.setOnClickListener(this);

	}
	/**
	 * Collects the days of the selected month on which a camera-and-type-filtered event falls, by
	 * comparing each event's date with every day's formatted date. A day is added once per
	 * matching event, so two events on day 5 give [5, 5].
	 */
	private void updateListEventDateView() {
		List<Integer> daysList = new ArrayList<Integer>();
		daysList.clear();
		int date = DateUtils.getMonthDays(monthDateView.getmSelYear(), monthDateView.getmSelMonth());
		for (int i = 0; i < mShowEventInfoList.size(); i++) {
			for(int dayStart =1;dayStart <=date ;dayStart ++){
				if(mShowEventInfoList.get(i).getmDate().equals(Util.getRealDate(monthDateView.getmSelYear(), monthDateView.getmSelMonth(), dayStart))){
					daysList.add(dayStart);
				}
			}
			
		}
		monthDateView.setDaysHasThingList(daysList);
	}

	/**
	 * Delete is enabled only while at least one entry is selected.
	 */
	private void deleteTextChange(){
        if(count == 0){
            mDelete.setEnabled(false);
        }else{
            mDelete.setEnabled(true);
        }
    }

    /**
     * Select-all shows as selected once count reaches the list size; with an empty list and a
     * count of 0 it is selected.
     */
    private void selectAllTextChange(){
        if(count < mEventInfoList.size()) {
            mSelectAll.setSelected(false);
        }else{
            mSelectAll.setSelected(true);
        }
    }

    //确认是否删除
    private void deleteConfirm() {
        // Collects the selected entries by grid position before the dialog opens, so the
        // confirmation acts on the selection as it stood at that moment; outside edit mode nothing
        // is collected and the message stays empty.
        final List<EventInfo> eventInfoList = new ArrayList<EventInfo>();
        String message ="";
        if (isEdit) {
            for (int i = 0; i < mEventInfoList.size(); i++) {
                if(mDeviceEventAdapter.getIsSelected().get(i)){
                    eventInfoList.add(mEventInfoList.get(i));
                }
            }
               message = getString(R.string.list_sure_to_delete_selected_record);
        }
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(mContext);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.addcamera_ok,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes first, then exitMode clears the selections and hides the edit
                        // button if the day's list became empty.
                        deleteEvent(eventInfoList);
                        dialog.dismiss();
                        exitMode();
                    }
                });
        builder.setNegativeButton(R.string.my_cancle,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Glide requires clearMemory on the main thread and clearDiskCache off it, hence the split
     * between the two calls.
     */
    private void clearGlideCache(final Context context) {
        Glide.get(context).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }

    /**
     * For each entry, deletes its media file and its thumbnail if they exist, requests a media
     * scan of each deleted path, and removes the entry from all three in-memory lists; an empty
     * list does nothing.
     */
    private void deleteEvent(List<EventInfo> deleteEventInfoList) {
        if (deleteEventInfoList.size() > 0) {
            for (EventInfo deleteInfo: deleteEventInfoList) {
                String localVideoPath = deleteInfo.getmPath();
                String localThumbPath = deleteInfo.getRecordThumbPath();
                if (!TextUtils.isEmpty(localVideoPath)) {
                    File file = new File(localVideoPath);
                    if (file.isFile() && file.exists()) {
                        file.delete();
                        Util.scanFileAsync(mContext, localVideoPath);

                    }
                }
                mEventInfoList.remove(deleteInfo);
                mAllEventInfoList.remove(deleteInfo);
                mShowEventInfoList.remove(deleteInfo);
                if (!TextUtils.isEmpty(localThumbPath)) {
                    File file = new File(localThumbPath);
                    if (file.isFile() && file.exists()) {
                        file.delete();
                        Util.scanFileAsync(mContext, localThumbPath);
                    }
                }
            }
        }
    }

    @Override
    public void permissionResult(String methodName, boolean success) {

    }
}
