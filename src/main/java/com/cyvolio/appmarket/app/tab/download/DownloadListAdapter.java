/*
 * Feeds the download list with the owning DownloadView's unfinished tasks first and its finished
 * tasks after them. It reads both lists, the edit-mode flag and the per-task CacheRecord map
 * straight from the owner rather than keeping copies. Unfinished rows are DownloadViewItem views,
 * and finished rows are inflated layouts kept in a FinishedHolder. A finished row's operation
 * button goes through FinishedTaskClickListener to the app or music handler, which launches,
 * installs or sets a ring, or in edit mode has the owner delete the record and play its shrink
 * animation. Section 0 is the unfinished block and section 1 the finished block.
 */
package com.cyvolio.appmarket.app.tab.download;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.task.AppDownloadRecord;
import com.cyvolio.appmarket.task.DownloadRecordHelper;
import com.cyvolio.appmarket.task.DownloadRecordItem;
import com.cyvolio.appmarket.task.MusicDownloadRecord;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.app.tab.classify.muzhiwan.MuzhiwanHelper;
import com.cyvolio.appmarket.app.tab.download.helper.SettingRingMenu;
import com.cyvolio.appmarket.app.ui.AmazingAdapter;
import com.cyvolio.appmarket.app.ui.CustomToast;
import com.cyvolio.appmarket.app.ui.ThumbnailImageView;
import com.cyvolio.appmarket.app.ui.dialog.XLDialogWithCheckbox;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.helper.PackageHelper;

class DownloadListAdapter extends AmazingAdapter {
    /**
     * View-type ids returned by getItemViewType; TYPE_CNT must equal the number of distinct ids
     * because ListView keeps one recycle pool per type reported by getViewTypeCount.
     */
    static final int TYPE_UNFINISH = 0;
    static final int TYPE_FINISH = 1;
    static final int TYPE_CNT = 2;
    
	/**
	 * Every list, flag and context used here is read through this owner, so changes there only
	 * show after the owner calls notifyDataSetChanged.
	 */
	final DownloadView owner;

	DownloadListAdapter(DownloadView view) {
	    owner = view;
	}
	
	// 点击已完成的APP任务：打开、安装，或在编辑模式下删除并执行删除动画
	final void doFinishedTaskClickForAppRecord(TaskInfo taskInfo, AppDownloadRecord appRecord,
	                                           ImageView appIconView) {
	    if (!owner.mIsEditMode) {
            String packageName = null;
            AppInfo appInfo = null;
            if (appRecord != null && appRecord.appInfo != null) {
                packageName = appRecord.appInfo.packageName;
                appInfo = appRecord.appInfo;
            }

            final int compareInstalledVersion = PackageHelper.compareInstalledVersion(owner.mCurContext, appRecord.appInfo);

            // Only comparison results 4 and 5 launch the package; every other result goes to the
            // install branch, the same split getAmazingView uses to show 打开 or 安装.
            boolean gotoLaunch = (compareInstalledVersion == 4 || compareInstalledVersion == 5);
            
            if (gotoLaunch) {
                PackageHelper.launchApp(owner.mCurContext, packageName);
            } else {
                // GPK packages go through Muzhiwan: if it is installed it gets the file path,
                // otherwise a dialog offers to get it first; other packages use PackageHelper's
                // install dialog.
                if (appInfo.isGpk) {
                    if (MuzhiwanHelper.isMuzhiwanInstalled()) {
                        MuzhiwanHelper.installGpkByFilePath(taskInfo.getFilePath());
                    } else {
                        MuzhiwanHelper.showDownloadMuzhiwanDialog();
                    }
                } else {
                    PackageHelper.installApkWithDialog(owner.mCurContext, taskInfo.getFilePath(), appInfo);
                }
            }
        } else {
            // In edit mode an app record is deleted at once, without the confirmation dialog that
            // music records get; the icon bitmap is then animated from the row icon toward the
            // title bar's edit button.
            owner.deleteDownloadRecord(taskInfo);
            
           Bitmap bmpItem = DownloadViewItem.getRecordItemIcon(appRecord);
           owner.showDeleteAnimation(appIconView, owner.mTitleView.getEditBtn(), bmpItem);
        }
	}
	
	// 点击已完成的音乐任务：设置铃声，或在编辑模式下弹出删除确认框
    final void doFinishedTaskClickForMusicRecord(TaskInfo taskInfo, MusicDownloadRecord musicRecord,
                                               ImageView appIconView) {
        if (!owner.mIsEditMode) {
            // The path is mFilePath and mFileName joined with no separator added, so mFilePath
            // must already end with one.
            final String fileFullPath = taskInfo.mFilePath + taskInfo.mFileName;

            // A missing file gets a long toast instead of the ring menu.
            if (CommonUtil.isFileExist(fileFullPath)) {
                SettingRingMenu menu = new SettingRingMenu(owner.mCurContext, fileFullPath);
                menu.show();
            } else {
                CustomToast.makeText(owner.mCurContext, owner.mCurContext.getString(R.string.ring_not_exist), Toast.LENGTH_LONG).show();
            }
        } else {
            showDeleteMusicTipsDialog(taskInfo, musicRecord, appIconView);
        }
    }
    
    /**
     * 以下方法用于:弹出一个二级提示框，用于确认下载列表中是否要删除某个下载项和资源文件
     * 
     * @param downloadTaskInfo 待删除的下载任务
     * @param downloadRecordItem 待删除的下载记录
     * @param itemIconImageView 待删除的下载任务的Icon
     */
    private void showDeleteMusicTipsDialog(final TaskInfo downloadTaskInfo,
                                           final MusicDownloadRecord downloadRecordItem,
                                           final ImageView itemIconImageView) {
        // Both button listeners capture this dialog and dismiss it themselves; the isShowing check
        // means a tap after dismissal does nothing.
        final XLDialogWithCheckbox checkbox = new XLDialogWithCheckbox(owner.mCurContext);

        final DialogInterface.OnClickListener leftBtnListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkbox != null && checkbox.isShowing()) {
                    checkbox.dismiss();
                }
            }

        };

        final DialogInterface.OnClickListener rightBtnListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkbox != null && checkbox.isShowing()) {
                    checkbox.dismiss();
                    // download task url need-reverse markup
                    if (!checkbox.getCheckboxState()) {
                        // The mark must be set before deleteDownloadRecord runs, since that method
                        // asks checkTaskUrlToReverseFile whether the file should be kept when it
                        // deletes the task.
                        DownloadViewHelper.markTaskUrlToReverseFile(downloadTaskInfo);
                    }
                    // download task record delete and delete download-file
                    owner.deleteDownloadRecord(downloadTaskInfo);

                    Bitmap bmpItem = DownloadViewItem.getRecordItemIcon(downloadRecordItem);
                    owner.showDeleteAnimation(itemIconImageView, owner.mTitleView.getEditBtn(), bmpItem);
                }
            }
        };

        checkbox.setTitle(CommonUtil.getResString(R.string.download_tip_delete_title));
        checkbox.setMessage(CommonUtil.getResString(R.string.download_tip_delete_message));
        checkbox.setCheckboxText(CommonUtil.getResString(R.string.download_tip_delete_items_checkout));
        // The checkbox starts unchecked, so confirming without touching it takes the marking
        // branch in the right button listener.
        checkbox.setCheckboxState(false);

        // The left button only dismisses; the right button confirms the delete.
        checkbox.setLeftBtnText(CommonUtil.getResString(R.string.external_download_item_not_download));
        checkbox.setRightBtnText(CommonUtil.getResString(R.string.external_download_item_delete));

        checkbox.setLeftBtnListener(leftBtnListener);
        checkbox.setRightBtnListener(rightBtnListener);

        checkbox.show();
    }

	@Override
	protected void bindSectionHeader(View header, int position, boolean displaySectionHeader) {
	    // The divider is shown on the first finished row only when unfinished rows sit above it,
	    // is invisible at position 0 and is gone elsewhere. With 3 unfinished tasks, position 3
	    // shows it and position 0 hides it; with 0 unfinished, position 0 matches the first test
	    // and stays invisible.
	    View vDivider = header.findViewById(R.id.bottomDivider);
        if (position == owner.mUnfinishedTaskList.size()) {
            if (owner.mUnfinishedTaskList.size() != 0) {
                vDivider.setVisibility(View.VISIBLE);
            } else {
                vDivider.setVisibility(View.INVISIBLE);
            }
        } else if (position == 0) {
            vDivider.setVisibility(View.INVISIBLE);
        } else {
            vDivider.setVisibility(View.GONE);
        }
	}
	
	@Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView tvTitle = (TextView) header.findViewById(R.id.status_item_label);
                
        TextView vipNotice = (TextView) header.findViewById(R.id.vip_notice_label);
        // The VIP notice is hidden on every call.
        vipNotice.setVisibility(View.INVISIBLE);
        
        // The title follows the top row's section: positions below the unfinished count read 正在下载
        // with that count, and the rest read 已完成 with the finished count.
        if (position < owner.mUnfinishedTaskList.size()) {
            String text = "正在下载（" + owner.mUnfinishedTaskList.size() + "）";
            tvTitle.setText(text);
            
            owner.isVipMember();
        } else {
            String text = "已完成（" + owner.mFinishedTaskList.size() + "）";
            tvTitle.setText(text);
        }
    }

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		// Positions 0 to U-1 index mUnfinishedTaskList and later positions index mFinishedTaskList
		// at position minus U; with 3 unfinished and 2 finished, position 4 reads finished index
		// 1.
		if (position < owner.mUnfinishedTaskList.size()) { // 未完成的下载任务
			DownloadViewItem itemView = null;
			if (convertView == null) {
				itemView = new DownloadViewItem(owner.getContext(), owner, owner.mTitleView.getEditBtn());
			} else {
				// The cast holds because getItemViewType gives unfinished rows their own type, so
				// ListView only hands back DownloadViewItem views to this branch.
				itemView = (DownloadViewItem)(convertView);
			}
			TaskInfo taskInfo = (TaskInfo) owner.mUnfinishedTaskList.get(position);
            // The cache entry is passed as found, which is null when mCacheRecordMap has no entry
            // for the id.
            itemView.setTaskInfo(taskInfo, owner.mIsEditMode,
                            (DownloadView.CacheRecord) owner.mCacheRecordMap.get(taskInfo.mTaskId));
            convertView = itemView;
		} else { // 已下载文件
			FinishedHolder holder = null;
			// A recycled view without a holder tag is inflated afresh; its listeners are attached
			// once here and read the current TaskInfo from view tags set on every bind.
			if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(owner.getContext()).inflate(R.layout.downloadlist_finished_item, null);
                holder = new FinishedHolder(this);
                holder.appBg = (RelativeLayout) convertView.findViewById(R.id.appDlBg);
                holder.appIconView = (ThumbnailImageView) convertView.findViewById(R.id.appIcon);
                holder.titleView = (TextView) convertView.findViewById(R.id.appName);
                holder.statusView = (TextView) convertView.findViewById(R.id.appStatus);
                holder.sizeView = (TextView) convertView.findViewById(R.id.appSize);
                holder.operationView = (TextView) convertView.findViewById(R.id.appDlStatus);
                holder.header = (TextView) convertView.findViewById(R.id.status_item_label);
                convertView.setTag(holder);
                
                holder.appBg.setOnClickListener(new View.OnClickListener() {
                	@Override
                	public void onClick(View v) {
                	    // The tag is the TaskInfo stored on appBg at bind time; the record is
                	    // looked up again on each click.
                	    TaskInfo taskInfo = (TaskInfo) v.getTag();
                		DownloadRecordItem record = DownloadRecordHelper.
                				getInstance().getRecord(taskInfo.mTaskId);
                		if (record != null) {
    						if (record.type.equals("app")) {
    						    AppDownloadRecord appRecord = (AppDownloadRecord) record;
    						    if(appRecord.appInfo.isGpk){
    						        // GPK apps open their detail page through a URL reformatted by
    						        // MuzhiwanHelper; others use detailUrl as is.
    						        AppDetailActivity.startActvity(owner.getContext(), MuzhiwanHelper.formatDetailUrl(appRecord.appInfo.detailUrl));
    						    }else{
    						        AppDetailActivity.startActvity(owner.getContext(),appRecord.appInfo.detailUrl);
    						    }
    						} else if (record.type.equals("music")) {
                            // Music rows open the downloaded file itself, with the path built the
                            // same way as for setting a ring.
                            final String fileFullPath = taskInfo.mFilePath + taskInfo.mFileName;
                            
        					CommonUtil.openFile(owner.getContext(), fileFullPath);
    						}
                		}
                	}
                });
                
                holder.appBg.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        owner.enterEditMode();
                        // Returning true consumes the long press so no click follows it.
                        return true;
                    }
                });
                
                // There is one listener per holder; its icon view is reset on each bind so the
                // delete animation starts from this row's icon.
                holder.listener = new FinishedTaskClickListener(this);
                holder.operationView.setOnClickListener(holder.listener);
            } else {
                holder = (FinishedHolder) convertView.getTag();
            }
			      
            holder.listener.setAppIconView(holder.appIconView);

            final int offsetIndex = position - owner.mUnfinishedTaskList.size();
            final TaskInfo taskInfo = (TaskInfo) owner.mFinishedTaskList.get(offsetIndex);
            // cache is dereferenced below for title and size, so each finished task needs a
            // CacheRecord by the time it is bound.
            final DownloadView.CacheRecord cache = (DownloadView.CacheRecord) owner.mCacheRecordMap.get(taskInfo.mTaskId);
            final DownloadRecordItem record = DownloadRecordHelper.getInstance().getRecord(taskInfo.mTaskId);
            if (record != null) {
				if (record.type.equals("app")) {
				    AppDownloadRecord appRecord = (AppDownloadRecord) record;
                    holder.appIconView.getThumbnailWithSize(cache.iconUrl, R.drawable.default_app_mid);
                    holder.titleView.setText(cache.title);
                    holder.sizeView.setText(cache.totalSize);

                    // Each finished row also writes the finished count into its own header label.
                    holder.header.setText("已完成（" + owner.mFinishedTaskList.size() + "）");

                    // Both click targets must get their tags on every bind, since a recycled view
                    // still carries the previous row's TaskInfo.
                    holder.operationView.setTag(taskInfo);
                    holder.appBg.setTag(taskInfo);
                    
                    // Normal mode: results 4 and 5 show 已安装 with 打开, 2 shows 未安装 and 3 shows 未升级
                    // followed by the install button, and any other result skips the install
                    // button.
                    if (!owner.mIsEditMode) {
                        int compareResult;
                        if (record != null) {
                            compareResult = PackageHelper.compareInstalledVersion(owner.getContext(), appRecord.appInfo);
                        } else {
                            compareResult = 2;
                        }

                        boolean installDirectly = true;
                        if (compareResult != 4 && compareResult != 5) {
                            if (compareResult == 2) {
                                holder.statusView.setText("未安装");
                            } else if (compareResult == 3) {
                                holder.statusView.setText("未升级");
                            } else {
                                installDirectly = false;
                            }
                        } else {
                            holder.statusView.setText("已安装");
                            holder.operationView.setText("打开");
                            holder.operationView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.open, 0, 0);
                            installDirectly = false;
                        }

                        if (installDirectly) {
                            // During a root install the button shows 安装中 with root_loading; its
                            // AnimationDrawable sits in the top compound slot (index 1) and is
                            // started here.
                            if (!taskInfo.mIsRootInstalling) {
                                holder.operationView.setText("安装");
                                holder.operationView.setCompoundDrawablesWithIntrinsicBounds(0, 2130837585, 0, 0);
                            } else {
                                holder.statusView.setText("  ");
                                holder.operationView.setText("安装中");
                                holder.operationView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.root_loading, 0, 0);
                                final AnimationDrawable rootInstallAnim = (AnimationDrawable) holder.operationView.getCompoundDrawables()[1];
                                rootInstallAnim.start();
                            }
                        }
                    } else {
                        // Edit mode keeps the install status text but always turns the button into
                        // 删除.
                        int compareResult;
                        if (record != null) {
                            compareResult = PackageHelper.compareInstalledVersion(owner.getContext(), appRecord.appInfo);
                        } else {
                            compareResult = 2;
                        }
                        
                        if (compareResult != 4 && compareResult != 5) {
                            if (compareResult == 2) {
                                holder.statusView.setText("未安装");
                            } else if (compareResult == 3) {
                                holder.statusView.setText("未升级");
                            }
                        } else {
                            holder.statusView.setText("已安装");
                        }
                        
                        holder.operationView.setText("删除");
                        holder.operationView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.delete_, 0, 0);
                    }
                } else if (record.type.equals("music")) {
                    MusicDownloadRecord musicRecord = (MusicDownloadRecord) record;
                    // Music rows always use the default music icon; no icon URL is loaded.
                    holder.appIconView.getThumbnailWithSize(null, R.drawable.default_music_mid);
                    holder.titleView.setText(cache.title);
                    holder.sizeView.setText(cache.totalSize);

                    holder.header.setText("已完成（" + owner.mFinishedTaskList.size() + "）");

                    holder.operationView.setTag(taskInfo);
                    holder.appBg.setTag(taskInfo);
                    
                    if (!owner.mIsEditMode) {
                        // The status column shows the song length from CommonUtil.formatDuration
                        // in both modes; only the button differs, 设置 or 删除.
                        final String songDuration = CommonUtil.formatDuration(musicRecord.musicInfo.songDuration);
                        holder.statusView.setText(songDuration);

                        holder.operationView.setText("设置");
                        holder.operationView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.set_ring, 0, 0);
                    } else {
                        final String songDuration = CommonUtil.formatDuration(musicRecord.musicInfo.songDuration);
                        holder.statusView.setText(songDuration);
                        
                        holder.operationView.setText("删除");
                        holder.operationView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.delete_, 0, 0);
                    }
                }
			}
		}

		return convertView;
	}

	@Override
    public int getItemViewType(int position) {
        // This must agree with the index split in getAmazingView.
        return position < owner.mUnfinishedTaskList.size() ? TYPE_UNFINISH : TYPE_FINISH;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_CNT;
    }
    
	@Override
	public int getCount() {
		// The row count is the sum of both lists; section headers add no rows.
		return owner.mUnfinishedTaskList.size() + owner.mFinishedTaskList.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; callers use the owner's lists, and getItemId is just the
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		// Section 0 starts at row 0 and section 1 at the first finished row, whose index equals
		// the unfinished count.
		return section == 0 ? 0 : owner.mUnfinishedTaskList.size();
	}

	@Override
	public int getSectionForPosition(int position) {
		return (position < owner.mUnfinishedTaskList.size()) ? 0 : 1;
	}

	@Override
	public Object[] getSections() {
		// The empty array means no section index labels are offered.
		return new String[0];
	}

	@Override
	protected void onNextPageRequested(int page) {		
	}
	
	static class FinishedHolder {
	    /**
	     * Holds the view references for one finished row and is stored as the row's tag, so
	     * rebinding skips findViewById.
	     */
	    final DownloadListAdapter adapter;
	    
	    FinishedHolder(DownloadListAdapter adapter) {
	        this.adapter = adapter;
	    }
	    
	    ThumbnailImageView appIconView;
        TextView titleView;
        TextView sizeView;
        TextView statusView;
        TextView operationView;
        TextView header;
        
        RelativeLayout appBg;

        FinishedTaskClickListener listener;
	}
	
	static class FinishedTaskClickListener implements View.OnClickListener {
        /**
         * Dispatches the operation button by record type, taking the TaskInfo from the button's
         * tag and the icon from the last setAppIconView call.
         */
        final DownloadListAdapter adapter;
        
        ImageView appIconView;
        
        FinishedTaskClickListener(DownloadListAdapter adapter) {
            this.adapter = adapter;
            
            appIconView = null;
        }

        @Override
        public void onClick(View v) {
            TaskInfo taskInfo = (TaskInfo) v.getTag();
            DownloadRecordItem itemRecord = DownloadRecordHelper.getInstance().
                                                getRecord(taskInfo.mTaskId);
            // Records missing from DownloadRecordHelper, or of another type, are ignored.
            if (itemRecord != null) {
                if (itemRecord.type.equals("app")) {
                    AppDownloadRecord appRecord = (AppDownloadRecord) itemRecord;
                    adapter.doFinishedTaskClickForAppRecord(taskInfo, appRecord, appIconView);
                } else if (itemRecord.type.equals("music")) {
                    MusicDownloadRecord musicRecord = (MusicDownloadRecord) itemRecord;
                    adapter.doFinishedTaskClickForMusicRecord(taskInfo, musicRecord, appIconView);
                }
            }
        }
        
        public void setAppIconView(ImageView iconView) {
            this.appIconView = iconView;
        }
    };
}
