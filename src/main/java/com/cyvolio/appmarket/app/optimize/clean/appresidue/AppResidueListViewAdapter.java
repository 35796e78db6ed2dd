/*
 * Backs a list of residue items in an AmazingAdapter, where each row shows a title, a size and a
 * checkbox image; sections, pinned headers and paging are left empty. Each bind attaches fresh
 * AppResidueItemOpenListener and AppResidueItemCheckListener instances. These open the directory,
 * or toggle select and report back through mOnItemListener. The items sit in a raw ArrayList of
 * ItemInfo, and every mutator calls notifyDataSetChanged. setData and getData share the list
 * reference rather than copying it.
 */
package com.cyvolio.appmarket.app.optimize.clean.appresidue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.ui.AmazingAdapter;

import java.util.ArrayList;

public class AppResidueListViewAdapter extends AmazingAdapter
{
    public final static String TAG = "AppResidueListViewAdapter";

    /** 存储每个app residue的信息 */
    private ArrayList mItemInfoList = new ArrayList();
    
    /**
     * Package-visible so AppResidueItemCheckListener can call it; it may be null.
     */
    AppResidueListViewAdapter$OnItemListener mOnItemListener = null;
    
    /** AppResidueListViewAdapter的上下文 */
    Context mContext = null;
    
    /**
     * 构造函数，传入上下文
     * @param context 上下文
     */
    public AppResidueListViewAdapter(final Context context, final AppResidueListViewAdapter$OnItemListener onItemListener)
    {
        mContext = context;
        mOnItemListener = onItemListener;
    }
    
    /**
     * 添加一个元素
     */
    public void addItem(final AppResidueListViewAdapter$ItemInfo itemInfo)
    {
        mItemInfoList.add(itemInfo);
        
        notifyDataSetChanged();
    }
    
    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader)
    {
    }
    
    @Override
    public void configurePinnedHeader(View header, int position, int alpha)
    {
    }
    
    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent)
    {
        // The cast assumes every list element is an ItemInfo, including elements of lists passed
        // to setData.
        final AppResidueListViewAdapter$ItemInfo itemInfo = (AppResidueListViewAdapter$ItemInfo)mItemInfoList.get(position);
        AppResidueListViewAdapter$ItemViewHolder itemHolder = null;

        // recycle操作
        if (convertView != null && convertView.getTag() != null)
        {
            itemHolder = (AppResidueListViewAdapter$ItemViewHolder)convertView.getTag();
        }
        else
        {
            convertView = LayoutInflater.from(mContext).inflate(2130903061, null);
            itemHolder = new AppResidueListViewAdapter$ItemViewHolder();
            itemHolder.infoLayout = (RelativeLayout)convertView.findViewById(R.id.info_layout);
            itemHolder.icon = (ImageView)convertView.findViewById(R.id.app_icon);
            itemHolder.title = (TextView)convertView.findViewById(R.id.app_title);
            itemHolder.size = (TextView)convertView.findViewById(R.id.app_size);
            itemHolder.checkboxLayout = (LinearLayout)convertView.findViewById(R.id.checkbox_layout);
            itemHolder.checkbox = (ImageView)convertView.findViewById(R.id.checkbox);

            convertView.setTag(itemHolder);
        }
        
        // Every bound field is reset here, so a recycled view shows only this item's title, size
        // and checkbox state.
        itemHolder.title.setText(itemInfo.appResidueInfo.appTitle);
        itemHolder.size.setText(itemInfo.residueDirSizeStr);
        if (itemInfo.select)
        {
            itemHolder.checkbox.setImageResource(2130837584);
        }
        else
        {
            itemHolder.checkbox.setImageResource(2130837583);
        }

        // Listeners are replaced on each bind because a recycled view may now show a different
        // item and position.
        itemHolder.infoLayout.setOnClickListener(new AppResidueItemOpenListener(this, itemInfo));
        itemHolder.checkboxLayout.setOnClickListener(new AppResidueItemCheckListener(this, itemInfo, position));
        
        return convertView;
    }
    
    @Override
    public int getCount()
    {
        return mItemInfoList.size();
    }
    
    /**
     * 获取数据
     */
    public ArrayList getData()
    {
        // Returns the live list, so changes made by the caller need refresh() to redraw.
        return mItemInfoList;
    }
    
    @Override
    public Object getItem(int position)
    {
        return mItemInfoList.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // Positions double as ids, so ids shift when an item is removed.
        return position;
    }

    @Override
    public int getPositionForSection(int sectionIndex)
    {
        // The list has a single section: section lookups report 0, and there are no section
        // titles.
        return 0;
    }
    
    @Override
    public int getSectionForPosition(int position)
    {
        return 0;
    }
    
    @Override
    public Object[] getSections()
    {
        return new String[0];
    }
    
    /**
     * 判断当前数据是否为空
     */
    public boolean isDataEmpty()
    {
        return mItemInfoList.isEmpty();
    }
    
    @Override
    protected void onNextPageRequested(int page)
    {
    }
    
    public void refresh()
    {
        notifyDataSetChanged();
    }

    /** 
     * 删除一个元素时
     * @param itemInfo
     */
    public void removeItem(final AppResidueListViewAdapter$ItemInfo itemInfo)
    {
        // Removes by equals, which ItemInfo does not override, so the exact object must be passed.
        mItemInfoList.remove(itemInfo);
        
        notifyDataSetChanged();
    }

    /**
     * 设置新的数据
     * @param itemInfos 新的数据
     */
    public void setData(ArrayList itemInfos)
    {
        // Keeps the given list itself rather than a copy; later changes by the caller appear after
        // refresh().
        mItemInfoList = itemInfos;
        
        notifyDataSetChanged();
    }
}
