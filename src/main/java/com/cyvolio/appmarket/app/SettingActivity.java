/*
 * Shows the settings screen as a fixed list of 17 rows. Each row's kind comes from mItemTypeList
 * and its position from the ITEM_IDX constants. SettingListAdapter builds each row in getView from
 * its position alone. It reads current values from SettingController, DownloadServiceHelper or
 * PushMessageServiceFacde, and wires each switch so that a change flips the stored value and
 * redraws the switch. onItemClick sends a row tap either into that same switch handling or to the
 * clear-cache dialog, the version page, the update dialog or the about screen. The cache is
 * cleared only after confirmation in the single XLDialog held in mClearCacheDialog, and the
 * clearing runs on a background thread.
 */
package com.cyvolio.appmarket.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.optimize.floatwindow.Setting;
import com.cyvolio.appmarket.app.pushmessage.PushMessageServiceFacde;
import com.cyvolio.appmarket.app.ui.CustomToast;
import com.cyvolio.appmarket.app.ui.SlipButton;
import com.cyvolio.appmarket.app.ui.SlipButton$OnChangedListener;
import com.cyvolio.appmarket.app.ui.dialog.XLDialog;
import com.cyvolio.appmarket.app.webview.SimpleWebView;
import com.cyvolio.appmarket.query.HttpProtocolCache;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.ThumbnailManager;
import com.cyvolio.appmarket.util.WeakMessageHandler;
import com.cyvolio.appmarket.util.root.RootInstallHelper;
import com.cyvolio.appmarket.util.stat.StatEvents;

/**
 * Hosts the settings list. The adapter is an inner class, so it can reach this activity's fields,
 * its dialogs and overridePendingTransition.
 */
public class SettingActivity extends BaseActivity{
	
	public static final String TAG = "SettingActivity";
	
	//item的类型
	private static final int ITEM_TYPE_TITLE = 0;  //标题
	/**
	 * Kind codes returned by getItemViewType. Each kind is tied to one row layout, which recycling
	 * in getView relies on.
	 */
	private static final int ITEM_TYPE_SWITCH = 1;  //开关按键
	private static final int ITEM_TYPE_TEXT = 2;  //文字显示
	private static final int ITEM_TYPE_SINGLE_TEXT = 3;  //文字显示在中间
	private static final int ITEM_TYPE_FLOATWINDOW_SWITCH = 4;  //开关按键
	//各个item在list中的索引
	private static final int ITEM_IDX_TITLE_LOWFLOWAGE = 0;
	/**
	 * Each ITEM_IDX value is a list position and also a case in getView, getTitleStr and
	 * onItemClick. It must line up with the same slot in mItemTypeList, so moving a row means
	 * changing all of these together.
	 */
	private static final int ITEM_IDX_DOWNLOAD_WIFI_ONLY = 1;
	private static final int ITEM_IDX_TITLE_DOWNLOAD = 2;
	private static final int ITEM_IDX_DOWNLOAD_SOUND_NOTIFY = 3;
	private static final int ITEM_IDX_DOWNLOAD_PATH = 4;
	private static final int ITEM_IDX_TITLE_INSTALL = 5;
	private static final int ITEM_IDX_DELETE_APK_ON_INSTALL = 6;
	private static final int ITEM_IDX_ROOT_INSTALL_SILENT = 7;
	private static final int ITEM_IDX_TITLE_MSG = 8;
	private static final int ITEM_IDX_ONLY_NOTIFY_COMMON_APP = 9;
	private static final int ITEM_IDX_RECEIVE_MSG = 10;
	private static final int ITEM_IDX_TITLE_TRANSFER = 11;
	private static final int ITEM_IDX_TRANSFER_DELETE_FILE = 12;
	private static final int ITEM_IDX_TITLE_VESION = 13;
	private static final int ITEM_IDX_DESRC = 14;
	private static final int ITEM_IDX_CHECKUPDATE = 15;
	private static final int ITEM_IDX_ABOUT = 16;
	
	//各个item的类型
	static final int[] mItemTypeList = new int[]{
		ITEM_TYPE_TITLE,
		ITEM_TYPE_SWITCH,
		ITEM_TYPE_TITLE,
		ITEM_TYPE_SWITCH,
		ITEM_TYPE_TEXT,
		ITEM_TYPE_TITLE,
		ITEM_TYPE_SWITCH,
		ITEM_TYPE_SWITCH,
		ITEM_TYPE_TITLE,
		ITEM_TYPE_SWITCH,
		ITEM_TYPE_SWITCH,
		ITEM_TYPE_TITLE,
		ITEM_TYPE_SWITCH,
		ITEM_TYPE_TITLE,
		ITEM_TYPE_SINGLE_TEXT,
		ITEM_TYPE_SINGLE_TEXT,
		ITEM_TYPE_SINGLE_TEXT
	};

	private ListView mListView = null;
	
	/**
	 * Built with the activity and set in onCreate as both the list's adapter and its item-click
	 * listener.
	 */
	SettingListAdapter mAdapter = new SettingListAdapter();
	private Setting floatwindowSetting;


	private static final int MSG_FRESH = 111;
	/**
	 * Runs when mHandler delivers a message. Only MSG_FRESH is acted on: it redraws every visible
	 * row, so each switch rereads its stored value.
	 */
	private MessageCallback mListener = new MessageCallback() {
		@Override
		public void handleMessage(Message message) {
			switch(message.what){
				case MSG_FRESH:
					mAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Wraps mListener. fresh() posts to it, so a refresh goes through the message queue instead of
	 * calling the adapter directly.
	 */
	private WeakMessageHandler mHandler = new WeakMessageHandler(mListener);
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Starts this screen with a bottom slide-in. The context must be an Activity, because it is
	 * cast for overridePendingTransition after the start call.
	 */
	public static void show(Context context){
		context.startActivity(new Intent(context,SettingActivity.class));
		((Activity) context).overridePendingTransition(R.anim.bottom_in,R.anim.bottom_slient);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Asks for a redraw of all rows through mHandler; the redraw happens later, when MSG_FRESH is
	 * handled.
	 */
	public void fresh(){
		mHandler.sendEmptyMessage(MSG_FRESH);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setting);
		
		//返回按钮
		((Button)findViewById(R.id.ctrl_bar_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidden();
			}
		});
		//标题
		((TextView)findViewById(R.id.ctrl_bar_title)).setText(CommonUtil.getString(R.string.settings));
		
		// The list whose rows SettingListAdapter supplies.
		mListView = (ListView) findViewById(R.id.lv_list);
		
		// The same adapter object serves as data source and click listener, so every row tap lands
		// in SettingListAdapter.onItemClick.
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter);
		
		//浮窗的设置项
		floatwindowSetting = new Setting(this);
	}
	
	/**
	 * 隐藏设置界面
	 */
	public void hidden(){
		// finish is called before overridePendingTransition, so the exit animation applies to this
		// closing screen.
		finish();
		overridePendingTransition(2130968587, R.anim.bottom_out);	
	}

	@Override
	public void onBackPressed() {
		// hidden runs first, so its exit animation is set before the default back handling runs.
		hidden();
		super.onBackPressed();
	}

	
	
	/**
	 * item 数据
	 */
	public static class ViewHolder {
		/**
		 * Title text; every row layout fills this field.
		 */
		public TextView labelText;
		/**
		 * Filled only by the download-path row, where it shows the clear-cache label.
		 */
		public TextView labelTextEx;
		/**
		 * Description under the title on switch rows; on the download-path row it shows the path.
		 */
		public TextView detailText;
		/**
		 * Filled only on rows built from the switch layout.
		 */
		public SlipButton slipButton;
	}

	/**
	 * Builds every row from its position and never from a data list, so getItem returns null and
	 * getItemId is just the position.
	 */
	public class SettingListAdapter extends BaseAdapter implements OnItemClickListener {
		
		/**
		 * Outer activity, used for resources, inflation, the SettingController calls and starting
		 * other screens.
		 */
		final SettingActivity activity;
		
		public SettingListAdapter() {
			activity = SettingActivity.this;
		}

		@Override
		public int getCount() {
			return mItemTypeList.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Maps a position to its row kind, and positions past the table fall back to the title
			// kind. ListView hands back convertView only from a row of the same kind, and each
			// kind here uses one layout, which keeps the ViewHolder casts in getView valid.
			return position < mItemTypeList.length ? mItemTypeList[position] : ITEM_TYPE_TITLE;
		}

		@Override
		public int getViewTypeCount() {
			// Reports the table length, 17, as the number of kinds. The kind values only need to
			// stay below this; the largest is 4.
			return mItemTypeList.length;
		}
		
		/**
		 * Returns the section heading for one of the six title positions, or null for any other
		 * position.
		 */
		public String getTitleStr(int position) {
			String string = null;
			switch (position) {
			case ITEM_IDX_TITLE_LOWFLOWAGE: {
				string = activity.getResources().getString(R.string.settings_power);
			}
				break;
			case ITEM_IDX_TITLE_DOWNLOAD: {
				string = activity.getResources().getString(R.string.settings_download);
			}
				break;
			case ITEM_IDX_TITLE_INSTALL: {
				string = activity.getResources().getString(R.string.settings_install);
			}
				break;
			case ITEM_IDX_TITLE_MSG: {
				string = activity.getResources().getString(R.string.settings_msg);
			}
				break;
			case ITEM_IDX_TITLE_TRANSFER: {
				string = activity.getResources().getString(R.string.settings_transfer);
			}
			break;
			case ITEM_IDX_TITLE_VESION:{
				string = activity.getResources().getString(R.string.settings_wel);
			}
			break;
			default:
				break;
			}

			return string;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Starts as convertView. Each case either reuses it with the ViewHolder tagged on it,
			// or inflates that kind's layout and tags a new holder. A position with no case
			// returns convertView unchanged.
			View view = convertView;
			switch (position) {
			case ITEM_IDX_TITLE_LOWFLOWAGE:
			case ITEM_IDX_TITLE_DOWNLOAD:
			case ITEM_IDX_TITLE_INSTALL:
			case ITEM_IDX_TITLE_MSG:
			case ITEM_IDX_TITLE_TRANSFER:
			case ITEM_IDX_TITLE_VESION:
				{
					ViewHolder viewHolder;
					// A null convertView means no recycled row of this kind is available, so the
					// layout is inflated and its holder is stored with setTag for later reuse.
					if (convertView == null) {
						viewHolder = new ViewHolder();
						view = LayoutInflater.from(activity).inflate(R.layout.setting_list_item_title, null);
						viewHolder.labelText = (TextView) view.findViewById(R.id.text1);
						view.setTag(viewHolder);
					} else {
						viewHolder = (ViewHolder) convertView.getTag();
						view = convertView;
					}
					
					viewHolder.labelText.setText(getTitleStr(position));
				}
				break;

			case ITEM_IDX_DOWNLOAD_WIFI_ONLY: {
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					view = LayoutInflater.from(activity).inflate(R.layout.setting_list_item_settings, null);
					viewHolder.labelText = (TextView) view.findViewById(R.id.text1);
					viewHolder.slipButton = (SlipButton)view.findViewById(R.id.switch_btn);
					viewHolder.detailText = (TextView) view.findViewById(R.id.text2);
					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
					view = convertView;
				}

				viewHolder.labelText.setText(activity.getResources().getString(R.string.only_wifi_download));
				viewHolder.detailText.setText(activity.getResources().getString(R.string.only_wifi_download_desc));
				
				final SlipButton slipButton = viewHolder.slipButton;
				// The button is registered as its own click listener. onItemClick calls that same
				// onClick, so tapping the row and tapping the switch go through one path.
				slipButton.setOnClickListener(slipButton);
				// The listener ignores the isChecked it receives and works only from the stored
				// flag, where 2 means Wi-Fi only and 1 means no limit. Example: a stored 2 shows
				// the switch on; a change draws it off and saves 1. Any stored value other than 2
				// counts as off, so a change draws the switch on and saves 2.
				slipButton.SetOnChangedListener(new SlipButton$OnChangedListener() {
					@Override
					public void OnChanged(View v, boolean isChecked) {
						//wifiFlag为2表示仅wifi下载，1表示不限制
						int onlyWifiFlag = SettingController.getInstance().getDownloadNetworkOnlyWifiFlag(activity);
						isChecked = onlyWifiFlag == 2 ? true : false;
						//改变slipButton的显示
						((SlipButton)v).setSwitchState(!isChecked, false);
						//设置更改为新的wifiFlag
						onlyWifiFlag = onlyWifiFlag == 2 ?
								1 : 2;
						SettingController.getInstance().setDownloadNetworkOnlyWifiFlag(activity, onlyWifiFlag);
					}
				});
				// The display is set from storage on every bind, because a recycled row may still
				// show the state of the row it last held.
				int onlyWifiFlag = SettingController.getInstance().getDownloadNetworkOnlyWifiFlag(activity);
				boolean isChecked = onlyWifiFlag == 2 ? true : false;
				slipButton.setSwitchState(isChecked, false);

			}
			break;
			
			case ITEM_IDX_DOWNLOAD_SOUND_NOTIFY: {
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					view = LayoutInflater.from(activity).inflate(R.layout.setting_list_item_settings, null);
					viewHolder.labelText = (TextView) view.findViewById(R.id.text1);
					viewHolder.detailText = (TextView) view.findViewById(R.id.text2);
					viewHolder.slipButton = (SlipButton)view.findViewById(R.id.switch_btn);
					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
					view = convertView;
				}

				viewHolder.labelText.setText(activity.getResources().getString(R.string.play_sound));
				viewHolder.detailText.setText(activity.getResources().getString(R.string.play_sound_desc));
				
				final SlipButton slipButton = viewHolder.slipButton;
				slipButton.setOnClickListener(slipButton);
				// The listener is replaced on every bind, so a recycled switch acts for this row
				// rather than the one it showed before. It flips the stored sound flag, not the
				// passed isChecked, so the switch and storage stay in step.
				slipButton.SetOnChangedListener(new SlipButton$OnChangedListener() {
					@Override
					public void OnChanged(View v, boolean isChecked) {
						
						//取反，切换是否播放声音提示
						boolean playSound = !SettingController.getInstance().getDownloadSoundNotify(activity);
						//改变slipButton的显示
						((SlipButton)v).setSwitchState(playSound, false);
						//保存新的状态
						SettingController.getInstance().setDownloadSoundNotify(activity, playSound);
						
					}
				});
				boolean isChecked = SettingController.getInstance().getDownloadSoundNotify(activity);
				slipButton.setSwitchState(isChecked, false);

			}
			break;
			
			case ITEM_IDX_DOWNLOAD_PATH: {
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					view = LayoutInflater.from(activity).inflate(R.layout.setting_list_item_normal, null);
					viewHolder.labelText = (TextView) view.findViewById(2131362277);
					viewHolder.detailText = (TextView) view.findViewById(2131362276);
					viewHolder.labelTextEx = (TextView) view.findViewById(R.id.text3);
					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
					view = convertView;
				}

				viewHolder.labelText.setText(activity.getResources().getString(R.string.download_path));
				viewHolder.labelTextEx.setText(activity.getResources().getString(R.string.clear_cache));
				//利用DownloadServiceHelper获取到下载路径
				DownloadServiceHelper downloadHelper = DownloadServiceHelper.getInstance(activity);
				String downloadPath = downloadHelper.getDownloadPath();
				viewHolder.detailText.setText(downloadPath);
				
			}
			break;
			
			case ITEM_IDX_DELETE_APK_ON_INSTALL: {
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					view = LayoutInflater.from(activity).inflate(R.layout.setting_list_item_settings, null);
					viewHolder.labelText = (TextView) view.findViewById(R.id.text1);
					viewHolder.detailText = (TextView) view.findViewById(R.id.text2);
					viewHolder.slipButton = (SlipButton)view.findViewById(R.id.switch_btn);
					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
					view = convertView;
				}

				viewHolder.labelText.setText(activity.getResources().getString(R.string.delete_on_install));
				viewHolder.detailText.setText(activity.getResources().getString(R.string.delete_on_install_desc));
				
				final SlipButton slipButton = viewHolder.slipButton;
				slipButton.setOnClickListener(slipButton);
				// Flips the stored delete-after-install flag, redraws the switch, saves the new
				// value and then reports it through StatEvents.
				slipButton.SetOnChangedListener(new SlipButton$OnChangedListener() {
					@Override
					public void OnChanged(View v, boolean isChecked) {
						
						//取反当前状态
						boolean delete = !SettingController.getInstance().getDeleteApkOnInstall(activity);
						//改变slipButton的显示
						((SlipButton)v).setSwitchState(delete, false);
						//保存新的状态
						SettingController.getInstance().setDeleteApkOnInstall(activity, delete);
						//增加统计
						StatEvents.reportAutoDeleteApkSwitch(activity, delete);
						
					}
				});
				boolean isChecked = SettingController.getInstance().getDeleteApkOnInstall(activity);
				slipButton.setSwitchState(isChecked, false);

			}
			break;
			
			case ITEM_IDX_ROOT_INSTALL_SILENT: {
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					view = LayoutInflater.from(activity).inflate(R.layout.setting_list_item_settings, null);
					viewHolder.labelText = (TextView) view.findViewById(R.id.text1);
					viewHolder.detailText = (TextView) view.findViewById(R.id.text2);
					viewHolder.slipButton = (SlipButton)view.findViewById(R.id.switch_btn);
					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
					view = convertView;
				}
				
				final SlipButton slipButton = viewHolder.slipButton;
				slipButton.setOnClickListener(slipButton);

				viewHolder.labelText.setText(activity.getResources().getString(R.string.root_auto_install));
				viewHolder.detailText.setText(activity.getResources().getString(R.string.root_auto_install_desc));
				
				// There are three outcomes. On a device that is not rooted, the switch is forced
				// off and a not-supported toast is shown. On a rooted device where
				// SettingController says root permission has not been obtained, the no-root dialog
				// opens and nothing is stored. Only when both checks pass is the stored
				// root-install flag flipped and shown.
				slipButton.SetOnChangedListener(new SlipButton$OnChangedListener() {
					@Override
					public void OnChanged(View v, boolean isChecked) {
						if (!RootInstallHelper.isDeviceRooted()) {
							((SlipButton)v).setSwitchState(false, false);
							CustomToast.makeText(activity,CommonUtil.getString(R.string.not_supported_op),
									Toast.LENGTH_SHORT).show();
						} else {
							if (!SettingController.getInstance().hasGetRootAuthe(activity)) {
								RootInstallHelper.showNoRootDialog(activity);
							} else {
								//取反当前状态
								boolean playSound = !SettingController.getInstance().getRootDownloadedInstallFlag(activity);
								//改变slipButton的显示
								((SlipButton)v).setSwitchState(playSound, false);
								//设置设置中记录状态
								SettingController.getInstance().setRootDownloadedInstallFlag(activity, playSound);
							}
						}
					}
				});
				// The local playSound here holds the stored root-install flag, which sets the
				// initial switch state.
				boolean playSound = SettingController.getInstance().getRootDownloadedInstallFlag(activity);
				slipButton.setSwitchState(playSound, false);

			}
			break;
			
			case ITEM_IDX_ONLY_NOTIFY_COMMON_APP: {
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					view = LayoutInflater.from(activity).inflate(R.layout.setting_list_item_settings, null);
					viewHolder.labelText = (TextView) view.findViewById(R.id.text1);
					viewHolder.detailText = (TextView) view.findViewById(R.id.text2);
					viewHolder.slipButton = (SlipButton)view.findViewById(R.id.switch_btn);
					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
					view = convertView;
				}
				
				final SlipButton slipButton = viewHolder.slipButton;
				slipButton.setOnClickListener(slipButton);

				viewHolder.labelText.setText(activity.getResources().getString(R.string.only_notify_common_app));
				viewHolder.detailText.setText(activity.getResources().getString(R.string.only_notify_common_app_desc));
				
				// Flips the stored only-common-apps flag, shows the new value on the switch and
				// saves it.
				slipButton.SetOnChangedListener(new SlipButton$OnChangedListener() {
					@Override
					public void OnChanged(View v, boolean isChecked) {
						//取反当前状态
						boolean onlyCommon = !SettingController.getInstance().getOnlyNotifyCommonApp(activity);
						//改变slipButton的显示
						((SlipButton)v).setSwitchState(onlyCommon, false);
						//设置设置中记录状态
						SettingController.getInstance().setOnlyNotifyCommonApp(activity, onlyCommon);
					}
				});
				boolean isChecked = SettingController.getInstance().getOnlyNotifyCommonApp(activity);
				slipButton.setSwitchState(isChecked, false);

			}
			break;
			
			case ITEM_IDX_RECEIVE_MSG: {
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					view = LayoutInflater.from(activity).inflate(R.layout.setting_list_item_settings, null);
					viewHolder.labelText = (TextView) view.findViewById(R.id.text1);
					viewHolder.detailText = (TextView) view.findViewById(R.id.text2);
					viewHolder.slipButton = (SlipButton)view.findViewById(R.id.switch_btn);
					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
					view = convertView;
				}
				
				final SlipButton slipButton = viewHolder.slipButton;
				slipButton.setOnClickListener(slipButton);

				viewHolder.labelText.setText(activity.getResources().getString(R.string.send_msg));
				viewHolder.detailText.setText(activity.getResources().getString(R.string.send_msg_desc));
				
				// The switch mirrors PushMessageServiceFacde.getIsAlwaysRun. A change saves the
				// opposite of the current value, true becoming false and false becoming true, and
				// draws the switch to match.
				slipButton.SetOnChangedListener(new SlipButton$OnChangedListener() {
					@Override
					public void OnChanged(View v, boolean isChecked) {
						if (PushMessageServiceFacde.getIsAlwaysRun(activity) == true) {
							isChecked = false;
						}else {
							isChecked = true;
						}
						//改变slipButton的显示
						((SlipButton)v).setSwitchState(isChecked, false);
						//设置设置中记录状态
						PushMessageServiceFacde.setIsAlwaysRun(activity, isChecked);
					}
				});
				boolean alwaysRun = PushMessageServiceFacde.getIsAlwaysRun(activity);
				slipButton.setSwitchState(alwaysRun, false);

			}
			break;
			
			case ITEM_IDX_TRANSFER_DELETE_FILE: {
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					view = LayoutInflater.from(activity).inflate(R.layout.setting_list_item_settings, null);
					viewHolder.labelText = (TextView) view.findViewById(R.id.text1);
					viewHolder.detailText = (TextView) view.findViewById(R.id.text2);
					viewHolder.slipButton = (SlipButton)view.findViewById(R.id.switch_btn);
					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
					view = convertView;
				}
				
				final SlipButton slipButton = viewHolder.slipButton;
				slipButton.setOnClickListener(slipButton);

				viewHolder.labelText.setText(activity.getResources().getString(R.string.delete_file_after_transfer));
				viewHolder.detailText.setText(activity.getResources().getString(R.string.delete_file_after_transfer_desc));
				
				// The switch is drawn as the opposite of the stored delete flag. Example: a stored
				// false shows the switch on; a change saves true and draws the switch off.
				slipButton.SetOnChangedListener(new SlipButton$OnChangedListener() {
					@Override
					public void OnChanged(View v, boolean isChecked) {
						//取反当前状态
						boolean deleteFile = !SettingController.getInstance().getFileTransferDeleteFileFlag(activity);
						//改变slipButton的显示，开关显示与记录的状态相反
						((SlipButton)v).setSwitchState(!deleteFile, false);
						//设置设置中记录状态
						SettingController.getInstance().setFileTransferDeleteFileFlag(activity, deleteFile);
					}
				});
				//开关显示与记录的状态相反
				boolean deleteFile = SettingController.getInstance().getFileTransferDeleteFileFlag(activity);
				slipButton.setSwitchState(!deleteFile, false);

			}
			break;
			
			case ITEM_IDX_DESRC: {
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					view = LayoutInflater.from(activity).inflate(R.layout.setting_list_item_single_text, null);
					viewHolder.labelText = (TextView) view.findViewById(R.id.text1);
					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
					view = convertView;
				}
				
				// Single centered text; tapping this row opens the version description page.
				viewHolder.labelText.setText(activity.getResources().getString(R.string.version_desc));
				
			}
			break;
			
			case ITEM_IDX_CHECKUPDATE: {
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					view = LayoutInflater.from(activity).inflate(R.layout.setting_list_item_single_text, null);
					viewHolder.labelText = (TextView) view.findViewById(R.id.text1);
					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
					view = convertView;
				}
				
				viewHolder.labelText.setText(activity.getResources().getString(R.string.update));
				
			}
			break;
			
			case ITEM_IDX_ABOUT: {
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					view = LayoutInflater.from(activity).inflate(R.layout.setting_list_item_single_text, null);
					viewHolder.labelText = (TextView) view.findViewById(R.id.text1);
					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
					view = convertView;
				}
				
				viewHolder.labelText.setText(activity.getResources().getString(R.string.about));
				
			}
			break;
			default:
				break;
			}
			
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int postion, long arg3) {
			if (postion == ITEM_IDX_DOWNLOAD_WIFI_ONLY) {
				ViewHolder viewHolder = (ViewHolder)view.getTag();
				viewHolder.slipButton.onClick(view);
			}else if (postion == ITEM_IDX_DOWNLOAD_SOUND_NOTIFY) {
				ViewHolder viewHolder = (ViewHolder)view.getTag();
				viewHolder.slipButton.onClick(view);
			}else if (postion == ITEM_IDX_DOWNLOAD_PATH) {
				//点击弹出清除缓存确认框
				ShowClearCacheDialog();
			}else if (postion == ITEM_IDX_DELETE_APK_ON_INSTALL) {
				ViewHolder viewHolder = (ViewHolder)view.getTag();
				viewHolder.slipButton.onClick(view);
			}else if (postion == ITEM_IDX_ROOT_INSTALL_SILENT) {
				ViewHolder viewHolder = (ViewHolder)view.getTag();
				viewHolder.slipButton.onClick(view);
			}else if (postion == ITEM_IDX_ONLY_NOTIFY_COMMON_APP) {
				ViewHolder viewHolder = (ViewHolder)view.getTag();
				viewHolder.slipButton.onClick(view);
			}else if (postion == ITEM_IDX_RECEIVE_MSG) {
				ViewHolder viewHolder = (ViewHolder)view.getTag();
				viewHolder.slipButton.onClick(view);
			}else if (postion == ITEM_IDX_TRANSFER_DELETE_FILE) {
				ViewHolder viewHolder = (ViewHolder)view.getTag();
				viewHolder.slipButton.onClick(view);
			}else if (postion == ITEM_IDX_DESRC) {
				//进入描述页面
				SimpleWebView.startActvity(activity, VERSION_INFO_URL,activity.getResources().getString(R.string.version_desc));
			}else if (postion == ITEM_IDX_CHECKUPDATE) {
				//进入更新检查
				UpdateDialog dialog = new UpdateDialog(activity);
				// Opens the update dialog anew on each tap of the check-update row.
				dialog.show();
			}else if (postion == ITEM_IDX_ABOUT) {
				//进入关于界面
				Intent intent = new Intent(activity, AboutActivity.class);
				activity.startActivity(intent);
				// Sets the same bottom slide-in on this activity that show() uses, right after
				// starting the about screen.
				overridePendingTransition(R.anim.bottom_in,R.anim.bottom_slient);
			}
		}
		
	}


	/**
	 * Does nothing while mClearCacheDialog is non-null, so repeated taps on the path row never
	 * stack a second dialog. Both buttons dismiss the dialog and clear the field; only the right
	 * button goes on to clear the cache.
	 */
	final void ShowClearCacheDialog(){
		if(mClearCacheDialog == null){
			mClearCacheDialog = new XLDialog(this);
			mClearCacheDialog.setTitle("设置");
			mClearCacheDialog.setMessage(getString(R.string.settings_clear_cache_confirm));
			mClearCacheDialog.setLeftBtnText("取消");
			mClearCacheDialog.setLeftBtnListener(new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Dismisses only if the dialog is still showing, then drops the reference so
					// the next tap builds a new dialog.
					if(mClearCacheDialog != null && mClearCacheDialog.isShowing()){
						mClearCacheDialog.dismiss();
					}
					mClearCacheDialog = null;
				}
			});
			mClearCacheDialog.setRightBtnText("确定");
			mClearCacheDialog.setRightBtnListener(new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if(mClearCacheDialog != null && mClearCacheDialog.isShowing()){
						mClearCacheDialog.dismiss();
					}
					mClearCacheDialog = null;
					// The field is already null when clearing starts, so the row can open the
					// dialog again while the background work is still running.
					clearCache();
				}
			});
			mClearCacheDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cleared only when the cancelled dialog is the one still held, so cancelling
					// an older instance cannot drop the reference to a newer one.
					if(mClearCacheDialog == dialog){
						mClearCacheDialog = null;
					}
				}
			});
			mClearCacheDialog.show();
		}
	}
	
	/**
	 * Held while the clear-cache dialog is open, and set back to null by either button or by
	 * cancel.
	 */
	XLDialog mClearCacheDialog;
	
	/**
	 * Page opened in SimpleWebView by the version-description row, with that row's text as the
	 * title.
	 */
	private static final String VERSION_INFO_URL = "http://a.sjzhushou.com/html/mobile/11.html";


	/**
	 * Deletes the thumbnail disk cache and then the HTTP protocol cache on a new thread, so the
	 * confirm tap returns at once. Nothing reports when the work finishes, and the list is not
	 * redrawn afterwards.
	 */
	final void clearCache(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				ThumbnailManager.clearDiskCache();
				HttpProtocolCache.clearDiskCache();
			}
		}).start();
	}
	
}
