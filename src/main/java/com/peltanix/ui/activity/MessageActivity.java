/*
 * Shows one camera's event messages in a list, taken from the local message store or from the
 * cloud service, and lets the user select and delete them or open the recording that matches an
 * event. initAction picks the path: when cloud service is enabled, the login check passes and the
 * network status is 0 or 1, it requests the cloud device list, and the response either fetches
 * seven days of cloud events or falls back to local messages; when cloud service is off or the
 * check fails, loadLocalMessages runs directly. In local mode a timer keeps searching the camera's
 * SD card recordings, and the handler turns search results into flags that openEventRecord reads.
 * localMode, eventList, pendingDeletes and the adapter's selection map are shared by every path,
 * and mIsSelectedCount must stay in step with that map.
 */
package com.peltanix.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordavik.Library.cloud.api.CloudDeviceManager;
import com.nordavik.Library.cloud.api.CloudEventManager;
import com.nordavik.Library.cloud.api.CloudLoginRegister;
import com.nordavik.Library.cloud.bean.CloudDeviceInfo;
import com.nordavik.Library.cloud.bean.CloudEventBean;
import com.nordavik.Library.cloud.bean.CloudEventInfo;
import com.nordavik.Library.cloud.callback.CloudServiceResponseDelegate;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.manager.MessageManager;
import com.nordavik.Library.manager.SDRecordManager;
import com.nordavik.Library.model.DevBasicInfo;
import com.nordavik.Library.model.EventMsg;
import com.nordavik.Library.model.SDRecordInfo;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.NetUtils;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.activity.cloud.CloudLoginActivity;
import com.peltanix.ui.adapter.MessageAdapter;
import com.peltanix.ui.bean.NewNotificationEvent;
import com.peltanix.ui.view.CamAlertDialog;
import com.peltanix.ui.view.CamProgressDialog;
import com.peltanix.utils.Util;

import io.zendavel.joylite.R;
import io.zendavel.joylite.YsxCamApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

//查看消息界面
public class MessageActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView mLvMessage;
	private MessageAdapter messageAdapter;
	private CamProgressDialog progressDialog;
	private CamProgressDialog deleteProgressDialog;
	/**
	 * Position of this camera in the device manager's host list; getDeviceStatus reads the same
	 * slot again on each call.
	 */
	private int mDeviceIndex;
	/**
	 * Count of rows marked in the adapter's selection map; compared with eventList.size() to
	 * decide the select-all button state and whether delete is enabled.
	 */
	private int mIsSelectedCount = 0;
	private boolean mIsSelectedMode = false;
	private boolean isSelectAll = false;
	private TextView mDeleteSelectedBtn;
	private TextView selectAllView;
	private TextView mTextBtn;
	private TextView mTextListHint;
	private View mDeleteLayout;
	private DeviceManager mDeviceManager;
	private DevBasicInfo mDevBasicInfo;
	private SDRecordManager sdRecordManager;
	private List<SDRecordInfo> recordList = null;
	private String camUid;
	/**
	 * Set true by the no-result and success search cases and false by the SD-card-missing case;
	 * openEventRecord shows the insert-card toast while it is false.
	 */
	private boolean ifFinishSearch = false;
	/**
	 * Gate so only one record search is in flight: loadRecordList clears it and each search result
	 * case in handleMessage sets it again.
	 */
	private boolean mSearchRecordList = true;
	private static final String TAG = MessageActivity.class.getSimpleName();
	/**
	 * getDeviceStatus returns one of these and callers compare against them by index, so the order
	 * matters.
	 */
	private final String[] DEVICE_STATUS = { "online", "offline", "closed" };
	private final String[] SEARCH_RESULT = { "noResult", "timeout", "success" };
	private String searchResultStatus = SEARCH_RESULT[0];
	private Timer timer;
	private List<EventMsg> eventList = new ArrayList<EventMsg>();
	private MessageManager messageManager;
	private long lastClickTime = 0;
	/**
	 * Timeout in milliseconds used for every progress dialog in this screen.
	 */
	private int SEARCH_DURATION = 15000;

	/**
	 * Redraws rows from the adapter's current list and selection map; callers change the map
	 * first.
	 */
	private void updateListView() {
		messageAdapter.notifyDataSetChanged();
	}

	@Override
	public void findViewById() {
		findViewById(R.id.img_title_back).setOnClickListener(this);
		mLvMessage = (ListView) findViewById(R.id.lv_event_message);
		mTextListHint = (TextView) findViewById(R.id.txt_list_hint);
		// The hint shows whenever the adapter is empty; its text is set later by loadLocalMessages
		// or the cloud device response.
		mLvMessage.setEmptyView(mTextListHint);
		mTextBtn = (TextView) findViewById(R.id.edit_message);
		mDeleteSelectedBtn = (TextView) findViewById(R.id.img_delete_select);
		selectAllView = (TextView) findViewById(R.id.img_select_all);
		mDeleteLayout = findViewById(R.id.delete_layout);
		mTextBtn.setOnClickListener(this);
		selectAllView.setOnClickListener(this);
		mDeleteSelectedBtn.setOnClickListener(this);
		mLvMessage.setOnItemClickListener(this);
	}

	@Override
	public int bindLayout() {
		return R.layout.activity_message;
	}

	@Override
	public void getParams(Bundle bundle) {
		// With no bundle every field here stays at its default and camUid stays null.
		if (bundle == null) {
			return;
		}
		mDeviceIndex = bundle.getInt("index", -1);
		mDeviceManager = DeviceManager.getDeviceManager();
		mDevBasicInfo = mDeviceManager.getHostDeviceBasicInfo().get(
				mDeviceIndex);
		camUid = mDevBasicInfo.uid;
	}

	@Override
	public void handleMessage(Message msg) {
		// SDRecordManager is built with mHandler, so its search results arrive here along with
		// this class's own refresh and delete-done messages.
		switch (msg.what) {
		case 65568:
			Log.i(TAG, "SD_CARD_NO_EXIST");
			// The case logged as SD_CARD_NO_EXIST clears ifFinishSearch so the next click reports
			// a missing card rather than looking for a record.
			ifFinishSearch = false;
			mSearchRecordList = true;
			hideLoading();
			break;
		case 65560:
			Log.i(TAG, "SEARCH_NO_RESULT");
			searchResultStatus = SEARCH_RESULT[0];
			ifFinishSearch = true;
			mSearchRecordList = true;
			hideLoading();
			break;
		case 65569:
			Log.i(TAG, "SEARCH_TIMEOUT");
			searchResultStatus = SEARCH_RESULT[1];
			// Dropping the list makes the next openEventRecord create a fresh one and start a new
			// search; ifFinishSearch is left as it was.
			recordList = null;
			mSearchRecordList = true;
			hideLoading();
			break;
		case 65561:
			if (recordList != null)
				Log.i(TAG, "SEARCH_SUCCESS:" + recordList.size());
			searchResultStatus = SEARCH_RESULT[2];
			ifFinishSearch = true;
			mSearchRecordList = true;
			// Sorted by time name before openEventRecord scans it for a matching minute.
			sortRecordList();
			hideLoading();
			break;

		// 本地消息删除完成
		case 65652:
			// Sent by deleteLocalMessages after its posted list update, so eventList already holds
			// the remaining rows when the adapter is resized here.
			exitAllSelectState();
			messageAdapter.resetEventMessageListSize(eventList);
			messageAdapter.notifyDataSetChanged();
			if (deleteProgressDialog != null && deleteProgressDialog.isShowing()) {
				deleteProgressDialog.dismiss();
			}
			break;
		// 刷新消息列表
		case 65618:
			messageAdapter.resetEventMessageListSize(eventList);
			messageAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void initAction() {
		messageManager = new MessageManager(this);
		// Registration lets updateEventMessageList receive new notifications; onDestroy
		// unregisters.
		EventBus.getDefault().register(this);
		sdRecordManager = new SDRecordManager(camUid, mHandler, this, false);
		// On timeout the dialog sends the message handled as SEARCH_TIMEOUT, so a search that
		// never answers ends as a timeout.
		progressDialog = CamProgressDialog.createProgressDialog(this,
				0, getString(R.string.list_refreshingtext),
				new CamProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(CamProgressDialog dialog, int id) {
						mHandler.sendEmptyMessage(65569);
					}
				});
		// Shown at once while messages load; hideLoading, the cloud responses or the timeout take
		// it down.
		progressDialog.showProgress(SEARCH_DURATION,
				65570);
		if (YsxCamApplication.enableCloudService && new CloudLoginRegister(this).checkBeforeLogin()){
			// 判断 网络连接是否可用
			if(NetUtils.getNetworkStatus(this) == 1 || NetUtils.getNetworkStatus(this) == 0){
				// Only the device list is requested here; its response in CloudResponseHandler
				// decides between cloud and local mode.
				cloudDeviceManager = new CloudDeviceManager(this, responseHandler);
				// 发送请求获取deviceID
				cloudDeviceManager.getCloudDeviceList();
				cloudEventManager = new CloudEventManager(this,responseHandler);
			}
		}else {
			loadLocalMessages();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the record manager built in initAction.
		sdRecordManager.unInitRecordManager();
		EventBus.getDefault().unregister(this);
	}

	private void hideLoading() {
		// Only hides a dialog that is showing, since several paths may try to hide it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.hideProgress();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The one-second guard applies only outside selection mode; clicks at 5000 ms and 5600 ms
		// differ by 600, so the second is ignored.
		if (!mIsSelectedMode) {
			// 屏蔽快速连续点击事件
			long cur = SystemClock.elapsedRealtime();
			if (cur - lastClickTime < 1000) {
				return;
			}
			lastClickTime = cur;
		}
		// localMode is false in cloud mode, so this branch opens a cloud event. Local events go to
		// openEventRecord instead.
		if (!mIsSelectedMode && !localMode){
			Bundle bundle = new Bundle();
			bundle.putString("UID", eventList.get(position).getmUID());
			bundle.putString("EVENT_ID", eventList.get(position).getEventID());
			bundle.putString("TIME", eventList.get(position).getmEventTime());
			bundle.putInt("INDEX", position);
			Intent mIntent = new Intent();
			mIntent.setClass(this, MessageCloudRecordActivity.class);
			mIntent.putExtras(bundle);
			startActivityForResult(mIntent, 1);
			return;
		}
		if (!mIsSelectedMode) {
			openEventRecord(position);
		} else {
			// Toggles the row's mark and keeps mIsSelectedCount in step; unmarking always clears
			// select-all.
			if (messageAdapter.getIsSelected().get(position)) {
				messageAdapter.getIsSelected().put(position, false);
				isSelectAll = false;
				mIsSelectedCount--;
				changeDeleteBtnState();
				changeImgSelectBtnState();
			} else {
				messageAdapter.getIsSelected().put(position, true);
				mIsSelectedCount++;
				// With 3 events, marking the third raises the count to 3, which is not below the
				// size, so select-all turns on.
				if (mIsSelectedCount < eventList.size()) {
					isSelectAll = false;
					changeImgSelectBtnState();
				} else {
					isSelectAll = true;
					changeImgSelectBtnState();
				}
				changeDeleteBtnState();
			}
			updateListView();
		}
	}

	@Override
	public void onSingleClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_back:
			finish();
			break;
		case R.id.edit_message:
			// The edit button toggles selection mode; entering it relabels the button as cancel
			// and shows the delete bar.
			if (mIsSelectedMode) {
				exitAllSelectState();
			} else {
				mIsSelectedMode = true;
				mTextBtn.setText(getString(R.string.my_cancle));
				showDeleteLayout();
				changeImgSelectBtnState();
				messageAdapter.setIsSelectedMode(mIsSelectedMode);

			}
			break;
		case R.id.img_select_all:
			// Select-all acts as a toggle driven by isSelectAll.
			if (isSelectAll) {
				cancelAllSelectState();
			} else {
				selectAllSelectState();
			}
			break;
		case R.id.img_delete_select:
			showDeleteConfirm();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears all marks but stays in selection mode.
	 */
	private void cancelAllSelectState() {

		messageAdapter.initSelectState();
		mIsSelectedCount = 0;
		isSelectAll = false;
		changeImgSelectBtnState();
		changeDeleteBtnState();
		updateListView();
	}

	/**
	 * Marks every row, so the count equals the list size.
	 */
	private void selectAllSelectState() {
		messageAdapter.allSelectState(); // 通知是否该被选中
		mIsSelectedCount = eventList.size();
		isSelectAll = true;
		changeImgSelectBtnState();
		changeDeleteBtnState();
		updateListView();
	}

	/**
	 * Leaves selection mode completely; the edit button is hidden when no messages remain.
	 */
	private void exitAllSelectState() {
		mIsSelectedMode = false;
		mIsSelectedCount = 0;
		isSelectAll = false;
		mTextBtn.setText(getString(R.string.my_edit));
		messageAdapter.setIsSelectedMode(mIsSelectedMode);
		messageAdapter.initSelectState();
		hideDeleteLayout();
		if (eventList.size() == 0) {
			mTextBtn.setVisibility(View.GONE);
		}
	}

	private void hideDeleteLayout() {
		mDeleteLayout.setVisibility(View.GONE);
	}

	/**
	 * 加载消息列表
	 */
	private void loadLocalMessages() {
		// Local mode entry point, also used as the fallback when the cloud device list does not
		// contain this camera.
		mTextListHint.setText(R.string.list_has_no_message);
		// Setting this flag marks local mode.
		localMode = true;
		//  恢复本地数据轮询
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pollingReady = true;
			}
		},500);
		// The adapter is built after replaceMessages so it holds the list eventList now points to.
		replaceMessages(messageManager.queryMessagesByUid(camUid));
		messageAdapter = new MessageAdapter(this,
				R.layout.adapter_message_list, eventList, mDevBasicInfo);
		mLvMessage.setAdapter(messageAdapter);
		// A non-empty list starts the timed SD record search, which keeps the loading dialog up
		// until a result or timeout; an empty list has nothing to search, so loading is hidden
		// now.
		if (eventList.size() > 0) {
			startTimer();
			mTextBtn.setVisibility(View.VISIBLE);
		} else {
			mTextBtn.setVisibility(View.GONE);
			hideLoading();
		}
	}

	/**
	 * The refresh message hands the new list to the adapter on the handler's thread.
	 */
	private void reloadMessages(){
		replaceMessages(messageManager.queryMessagesByUid(camUid));
		mHandler.sendEmptyMessage(65618);
	}

	private boolean isFinishedSearch() {
		return ifFinishSearch;
	}

	private String getSearchResultStatus() {
		return searchResultStatus;
	}

	/**
	 * Selected when the count is not below the list size; with 0 events and a count of 0 the
	 * button shows as selected.
	 */
	private void changeImgSelectBtnState() {
		if (mIsSelectedCount < eventList.size()) {
			selectAllView.setSelected(false);
		} else {
			selectAllView.setSelected(true);
		}
	}

	private void changeDeleteBtnState() {
		if (mIsSelectedCount == 0) {
			mDeleteSelectedBtn.setEnabled(false);
		} else {
			mDeleteSelectedBtn.setEnabled(true);
		}
	}

	/**
	 * Collects the marked rows into pendingDeletes in list order before confirming; outside
	 * selection mode the message is empty and pendingDeletes is left unchanged.
	 */
	private void showDeleteConfirm() {
		String confirmMessage = "";
		if (mIsSelectedMode) {
			// 存放需要删除的eventMessage
			pendingDeletes.clear();
			for (int i = 0; i < eventList.size(); i++) {
				if (messageAdapter.getIsSelected().get(i)) {
					pendingDeletes.add(eventList.get(i));
				}
			}
			confirmMessage = getString(R.string.list_sure_to_delete_selected_record);
		}
		CamAlertDialog.Builder builder = new CamAlertDialog.Builder(this);
		builder.setMessage(confirmMessage);
		builder.setPositiveButton(R.string.addcamera_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Local deletes run in the background and leave selection mode on the
						// completion message; cloud deletes leave it at once and drop the rows
						// when the response arrives.
						if (localMode){
							deleteLocalMessages(pendingDeletes);
						}else {
							deleteCloudEvents(pendingDeletes);
							exitAllSelectState();
						}
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.my_cancle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	private void showDeleteLayout() {
		changeDeleteBtnState();
		mDeleteLayout.setVisibility(View.VISIBLE);
	}

	private void loadRecordList() {
		// Default window comes from day offsets -14 and 0 through Util.
		long startTime = Util.getTimesOneDay(-14);
		long endTime = Util.getTimesOneDay(0);
		if (mSearchRecordList) {
			mSearchRecordList = false;
			Log.i("WL", "starTime " + startTime + ", endTime " + endTime);
			if (eventList != null && eventList.size() > 0) {
				// Event times are seconds as strings, so appending "000" gives milliseconds; the
				// last entry is treated as the oldest and the first as the newest, each widened by
				// 60000 ms. Times 1700000000 and 1700003600 give start 1699999940000 and end
				// 1700003660000.
				startTime = Long.parseLong(eventList.get(eventList.size() - 1).getmEventTime()
						+ "000") - 60*1000;
				endTime = Long.parseLong(eventList.get(0).getmEventTime()
						+ "000") + 60*1000;
				Log.i("WL", "-> starTime " + startTime + ", endTime " + endTime);
			}
			// Fills recordList, and the result comes back through mHandler.
			sdRecordManager.getRecordList(recordList, startTime,
										  endTime, 0x12);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 2 with a non-negative INDEX extra removes that row from the list.
		if (requestCode == 1 && resultCode == 2 && data != null){
			int index = data.getIntExtra("INDEX", -1);
			if (index >= 0){
				eventList.remove(index);
				messageAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * The task runs at once and then every 20 s on the timer's own thread.
	 */
	private void startTimer(){
		if (timer == null){
			timer = new Timer();
		}
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// getRecordList needs a list to fill, so one is created if a timeout cleared it.
				if (recordList == null){
			    	recordList = new ArrayList<SDRecordInfo>();
			    }
				if (getDeviceStatus().equals(DEVICE_STATUS[0])){
					loadRecordList();
				}else {
					// The task runs off the UI thread, so the dialog is hidden through
					// runOnUiThread when the device is not online.
					MessageActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideLoading();
						}
					});
				}
			}
		};
		timer.scheduleAtFixedRate(task,0,20*1000);
	}

	private void stopTimer(){
		// A cancelled Timer cannot take new tasks, so the field is nulled for startTimer to build
		// a new one.
		if (timer != null){
			timer.cancel();
			timer = null;
		}
	}
	/**
	 * 将录像文件按照时间排序
	 */
	private void sortRecordList() {
		// Plain string comparison of the record time names decides the order.
		if (recordList == null){
			return;
		}
		Collections.sort(recordList, new Comparator<SDRecordInfo>() {
			@Override
			public int compare(SDRecordInfo lhs, SDRecordInfo rhs) {
				return lhs.getmTimeName().compareTo(rhs.getmTimeName());
			}
		});
	}

	/**
	 * 打开指定索引位置的录像文件
	 * @param position 选中条目位置
	 */
	private void openEventRecord(int position) {
		String deviceStatus = getDeviceStatus();
		// Only an online device can supply recordings; other states just show a toast.
		if (deviceStatus.equals(DEVICE_STATUS[0])) {
			if (null != progressDialog)
				progressDialog.showProgress(SEARCH_DURATION,
						65570,
						getString(R.string.list_message_download_video));
			// The first click with no list starts a search and then goes on with the current
			// flags.
			if (recordList == null) {
				recordList = new ArrayList<SDRecordInfo>();
				loadRecordList();
			}
			if (getSearchResultStatus().equals(SEARCH_RESULT[1])) {
				hideLoading();
				Toast.makeText(this,
						getString(R.string.list_message_not_connect_video),
						Toast.LENGTH_SHORT).show();
				return;
			} else if (isFinishedSearch()) {
				if (getSearchResultStatus().equals(SEARCH_RESULT[2])) {
					// The event time in seconds becomes milliseconds, is formatted to the minute
					// in the device's time zone and gets ":00" added; an event at 10:15:42 device
					// time gives a key ending in 10:15:00, matching only a record with that exact
					// time name.
					String timeDir = Util.getFormatDateWithTimezone(Long
							.parseLong(eventList.get(position).getmEventTime()+"000"), "yyyy-MM-dd HH:mm", mDevBasicInfo.timeZone) + ":00";
					// Loops over a copy so changes to recordList during the loop do not affect the
					// iteration.
					List<SDRecordInfo> temList = new ArrayList<SDRecordInfo>(
							recordList);
					for (SDRecordInfo temRecord : temList) {
						if (temRecord.getmTimeName().equals(timeDir)) {
							Bundle bundle = new Bundle();
							bundle.putInt("index", mDeviceIndex);
							bundle.putString("cam_uid", camUid);
							bundle.putSerializable("eventMessage",
									eventList.get(position));
							bundle.putLong("clickItemTimestamp",
									temRecord.getmTimeStamp());
							startActivity(MessageRecordActivity.class, bundle);
							hideLoading();
							return;
						}
					}
				}
				ToastUtils.showShort(this,
						R.string.list_message_no_recodervoider);
			} else {
				ToastUtils.showShort(this, R.string.list_insert_sd_card);
			}
			hideLoading();
		} else {
			if (getSearchResultStatus().equals(SEARCH_RESULT[1])) {
				ToastUtils.showShort(this,
						R.string.list_message_not_connect_video);
			} else {
				if (deviceStatus.equals(DEVICE_STATUS[1])) {
					ToastUtils.showShort(this,
							R.string.list_device_offline_tips);
				} else {
					ToastUtils.showShort(this,
							R.string.list_device_closed_tips);
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateEventMessageList(
			NewNotificationEvent newNotificationEvent) {
		// Runs on the main thread by subscription and only in local mode for this camera; the list
		// is reloaded and all marks cleared.
		if (localMode){
			String uid = newNotificationEvent.getUid();
			if (camUid.equals(uid)) {
				replaceMessages(messageManager.queryMessagesByUid(camUid));
				messageAdapter.resetEventMessageListSize(eventList);
				messageAdapter.setSelectState(0);
				messageAdapter.notifyDataSetChanged();
				changeImgSelectBtnState();
				isSelectAll = false;
				if (eventList.size() > 0) {
					mTextBtn.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	private String getDeviceStatus() {
		// Default is offline. devStatus false means closed. Otherwise the device is online only
		// when isOnLine is true.
		String deviceStatus = DEVICE_STATUS[1];
		// Re-reads the entry on every call so the status follows the device manager's current
		// data.
		mDevBasicInfo = mDeviceManager.getHostDeviceBasicInfo().get(
				mDeviceIndex);
		if (!mDevBasicInfo.devStatus) {
			deviceStatus = DEVICE_STATUS[2];
		} else {
			if (mDevBasicInfo.isOnLine) {
				deviceStatus = DEVICE_STATUS[0];
			}
		}
		return deviceStatus;
	}


	/**
	 * Empties the old list object, then points eventList at the given one; the adapter still holds
	 * the old object until callers rebuild it or pass eventList to resetEventMessageListSize.
	 */
	private void replaceMessages(List<EventMsg> messages){
		eventList.clear();
		eventList = messages;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Timer polling exists only in local mode, so it is stopped here and restarted in
		// onResume.
		if (localMode){
			stopTimer();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// pollingReady keeps this reload from running until loadLocalMessages has set it.
		if (localMode && pollingReady){
			reloadMessages();
			if (eventList.size() > 0){
				if (getDeviceStatus().equals(DEVICE_STATUS[0])){
					startTimer();
				}
			}
		}
	};

	private CloudResponseHandler responseHandler;
	private CloudDeviceManager cloudDeviceManager;
	private CloudEventManager cloudEventManager;
	// 是否是本地消息模式
	private boolean localMode = false;
	// 初始化操作
	{
		// Runs before the constructor body, so responseHandler exists before initAction passes it
		// to the cloud managers.
		responseHandler = new CloudResponseHandler();
	}
	private class CloudResponseHandler extends CloudServiceResponseDelegate{

		@Override
		public void cloudEventOnResponse(CloudEventBean eventBean, int statusCode, int requestType) {
			// Cloud events are appended to eventList and a new adapter is bound to it.
			progressDialog.hideProgress();
			List<CloudEventInfo> list = eventBean.events;
			if (list != null && list.size() != 0){
				for (int i = 0; i < list.size(); i++) {
					CloudEventInfo info = list.get(i);
					EventMsg eventMsg = new EventMsg();
					eventMsg.setmUID(camUid);
					eventMsg.setmEventTime(info.timestamp);
					eventMsg.setEventID(info.event_id);
					eventMsg.setmEventType(info.event_level);
					eventMsg.setmEventMessage(info.title);
					eventList.add(eventMsg);
				}
				if (eventList.size() > 0) {
					mTextBtn.setVisibility(View.VISIBLE);
				}
				messageAdapter = new MessageAdapter(MessageActivity.this,
						R.layout.adapter_message_list, eventList, mDevBasicInfo);
				mLvMessage.setAdapter(messageAdapter);
				progressDialog.hideProgress();
			}else {
				progressDialog.hideProgress();
			}

		}

		@Override
		public void onResponse(List<CloudDeviceInfo> deviceInfoList, int optionalTag, int statusCode) {
			// Cloud mode is chosen only on status 200 with a list containing this camera's uid.
			if (statusCode == 200 && deviceInfoList != null && deviceInfoList.size() != 0){
				// 已激活
				for (int i = 0; i < deviceInfoList.size(); i++) {
					if (camUid.equals(deviceInfoList.get(i).uid)){
						// 云服务开启，设备已激活
						mTextListHint.setText(R.string.list_has_no_message);
						localMode = false;
						// Seven days back to today, divided by 1000 to turn milliseconds into
						// seconds for the event request.
						long begin = Util.getTimesOneDay(- 7)/1000;
						long end = Util.getTimesOneDay(0)/1000;
						Log.i("CloudService","begin = "+ begin+", end = "+ end);
						cloudEventManager.getCloudDeviceEventList(camUid, begin, end, 0);
						progressDialog.showProgress(SEARCH_DURATION,65570);
						return;
					}
				}
			}else if (statusCode == 401002){
				// This status signs out, opens the login screen and closes this one without
				// loading local messages.
				new CloudLoginRegister(MessageActivity.this).exitLogin();
				ToastUtils.showLong(MessageActivity.this, R.string.setting_cloud_refresh_login_info);
				// exitLogin 后 跳转登录界面
				startActivity(new Intent(MessageActivity.this, CloudLoginActivity .class));
				finish();
				return;
			}
			// Any other outcome, such as no matching uid, an empty list or another status, falls
			// back to local messages.
			L.i(TAG,"onResponse: 没有归户设备，加载本地消息");
			loadLocalMessages();
		}

		@Override
		public void onResponse(int optionalTag, int statusCode) {
			// deleteCloudDeviceEvent and deleteCloudDeviceEventsByEventIDs
			progressDialog.hideProgress();
			// Only the two delete flags are handled; on status 202 the confirmed rows are removed,
			// on any other status the rows stay.
			if (optionalTag == CloudEventManager.FLAG_DEL_DEVICE_EVENT || optionalTag == CloudEventManager.FLAG_DEL_DEVICE_PART_EVENTS){
				// refresh eventList
				if (statusCode == 202){
					eventList.removeAll(pendingDeletes);
					pendingDeletes.clear();
				}else {
					exitAllSelectState();
				}
				messageAdapter.notifyDataSetChanged();
			}
		}
	}
	private void deleteCloudEvents(final List<EventMsg> messages){
		// The dialog is shown before the size checks, so the empty case returns with it still up.
		progressDialog.showProgress(SEARCH_DURATION,65570);
		if (messages.size() == 0){
			return;
		}
		if (messages.size() == 1){
			// One event uses the single delete call; more use one batch call with the ids in a
			// JSON array. Both take the first message's UID, since every row belongs to this
			// camera.
			cloudEventManager.deleteCloudDeviceEvent(messages.get(0).getmUID(),
					messages.get(0).getEventID());
			return;

		}
		JSONArray eventIDsArray = new JSONArray();
		for (int i = 0; i < messages.size(); i++) {
			eventIDsArray.put(messages.get(i).getEventID());
		}
		cloudEventManager.deleteCloudDeviceEventsByEventIDs(messages.get(0).getmUID(),
				eventIDsArray);
	}

	private  void deleteLocalMessages(final List<EventMsg> messages){
		if (messages.size() > 0) {
			deleteProgressDialog = CamProgressDialog
					.createProgressDialog(
							MessageActivity.this,
							0,
							getString(R.string.setting_is_deleting_wait),
							null);
			deleteProgressDialog.showProgress(SEARCH_DURATION,0);
			// When every row is selected, one delete by uid replaces per-message deletes.
			final boolean deleteAll = messages.size() == eventList.size();
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (deleteAll){
						//  全部删除
						messageManager.deleteMessagesByUid(camUid);
					}else {
						for (EventMsg message:messages){
							messageManager.deleteMessage(message);
						}
					}
					// The list is changed on the handler's thread, where the adapter reads it, not
					// on this worker thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (deleteAll){
								eventList.clear();
							}else {
								for (EventMsg message:messages){
									eventList.remove(message);
								}
							}
							Log.i(TAG,"deleteMessage: "+ eventList.size());
						}
					});
					// Queued after the posted runnable on the same handler, so the list is already
					// updated when the completion case runs.
					mHandler.sendEmptyMessage(65652);
				}
			}).start();
		}
	}
	 // 是否可以加载本地数据
	private boolean pollingReady = false;
	/**
	 * Shared between the confirm dialog and the cloud delete response, which removes these rows
	 * and clears the list on success.
	 */
	final List<EventMsg> pendingDeletes = new ArrayList<>();
}
