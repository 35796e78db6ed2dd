/*
 * Adapts a list of BigFileItem entries, each wrapping a ScanUselessFileThread.UselessFileInfo,
 * into list rows showing a category icon, file name, formatted size and a selection box. The owner
 * supplies the list through setDataAndNotify and may register a SelectBigFileListener. Tapping a
 * row's box flips the item's isSelect flag and reports the change to that listener. Tapping the
 * row's left area installs an .apk or opens any other file with another app. The section,
 * pinned-header and paging hooks inherited from AmazingAdapter are empty or return fixed values,
 * so the list has no sections.
 */
package com.cyvolio.appmarket.app.optimize.clean.uselessfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.pctransfer.OpenFileUtil;
import com.cyvolio.appmarket.app.ui.AmazingAdapter;
import com.cyvolio.appmarket.app.ui.CustomToast;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.FileCategoryUtil;
import com.cyvolio.appmarket.util.helper.PackageHelper;

import java.io.File;
import java.util.List;

public class BigFileAdapter extends AmazingAdapter {
	private static final String TAG = BigFileAdapter.class.getName();
	
    /**
     * Raw list that must hold only BigFileItem objects, because getItem and getAmazingView cast
     * each element; null means no data and gives a count of zero.
     */
    private List mBigFileList = null;
    Context mContext;
	/**
	 * Optional and null after removeClickSlipBtnListener; selection toggles still change the item
	 * then, but nothing is told.
	 */
	SelectBigFileListener mSelectCheckBoxListener;

    public BigFileAdapter(Context context) {
        super();
        
        CommonUtil.log(TAG, "BigFileAdapter");
        this.mContext = context;
    }

    public void addClickSlipBtnListener(SelectBigFileListener l) {
    	mSelectCheckBoxListener = l;
    }
    
    public void removeClickSlipBtnListener() {
    	mSelectCheckBoxListener = null;
    }
    
    //---------数据同步方法-------------
    public void setDataAndNotify(List fileList) {
    	// Keeps the caller's list reference itself, so later changes to that list show up on the
    	// next redraw.
    	mBigFileList = fileList;
    	notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
    	return mBigFileList == null ? 0 : mBigFileList.size();
    }

    @Override
    public BigFileItem getItem(int position) {
        return mBigFileList == null ? null : (BigFileItem)mBigFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected void onNextPageRequested(int page) {
    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
    	ViewHolder viewHolder;
    	
        // A recycled row without a ViewHolder tag is treated like a new one and inflated again.
        if (convertView == null || convertView.getTag() == null) {
           viewHolder = new ViewHolder();
           convertView = LayoutInflater.from(mContext).inflate(R.layout.biginfofilerow, null);
           viewHolder.mIcon = (ImageView) convertView.findViewById(R.id.iv_biginfofile_icon);
           viewHolder.mFileName = (TextView) convertView.findViewById(R.id.tv_biginfofile_name);
           viewHolder.mFileSize = (TextView) convertView.findViewById(R.id.tv_biginfofile_size);
           viewHolder.mCheckBox = (ImageView) convertView.findViewById(R.id.iv_biginfofile_selectbox);
           viewHolder.mCheckLayout = (LinearLayout) convertView.findViewById(R.id.ll_biginfofile_selectbox);
           viewHolder.mLeftLayout = (RelativeLayout) convertView.findViewById(R.id.rl_biginfofile_openfile);
           convertView.setTag(viewHolder);
        } else {
           viewHolder = (ViewHolder) convertView.getTag();
        }
        
		// With no data the row is returned with whatever it showed before.
		if (mBigFileList == null || mBigFileList.size() <= 0) {
			return convertView;
		}
		
		final BigFileItem item = (BigFileItem)mBigFileList.get(position);
		// The scanner fills fileName and BigFileType only for entries it classed as big files, so
		// this list is expected to carry those.
		final ScanUselessFileThread.UselessFileInfo mFileInfo = item.mFileInfo;
		
		int iconId = FileCategoryUtil.getIconRes(mFileInfo.BigFileType);
		viewHolder.mIcon.setImageResource(iconId);
		viewHolder.mFileName.setText(mFileInfo.fileName);
		String size = CommonUtil.formatSize(mFileInfo.fileSize, 1);
		viewHolder.mFileSize.setText("大小："+size);
		
		if (item.isSelect) {
			viewHolder.mCheckBox.setImageResource(R.drawable.bigfile_select);
		} else {
			viewHolder.mCheckBox.setImageResource(R.drawable.bigfile_unselect);
		}
		
		// Listeners are set again on every bind so a recycled row acts on the item it now shows,
		// not the one it showed before.
		viewHolder.mCheckLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean select = false;
				if (item.isSelect) {
					select = false;
				} else {
					select = true;
				}
				notifyDataSetChanged();
				
				item.isSelect = select;
				if (mSelectCheckBoxListener != null) {
					mSelectCheckBoxListener.onSelectBigFile(item, select);
				}
			}
		});
		
		viewHolder.mLeftLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String filePath = mFileInfo.filePath;
				File file = new File(filePath);

				// Chooses by file name suffix only: '.apk' goes to the package installer helper,
				// and anything else goes to OpenFileUtil, where any exception becomes a toast
				// saying no app can open the file.
				if (file.getName().endsWith(".apk")) {
					PackageHelper.installApk(mContext, filePath);
				} else {
					try {
						OpenFileUtil.openFile(mContext, file);
					} catch (Exception e) {
						CustomToast.makeText(mContext, "没有发现打开此文件的应用", 1)
								.show();
					}
				}
			}
		});

        return convertView;
    }
    
    class ViewHolder {
		ImageView mIcon;
		TextView mFileName;
		TextView mFileSize;
		ImageView  mCheckBox;
		LinearLayout mCheckLayout;
		RelativeLayout mLeftLayout;
    }

    public static class BigFileItem {
       public ScanUselessFileThread.UselessFileInfo mFileInfo;
       public boolean isSelect;
    }

    public interface SelectBigFileListener {
        void onSelectBigFile(BigFileItem item, boolean isChecked);
    }

	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
	}
	
}
