/*
 * Shows the app market's category tab as a list built from a ClassifyResult that holds a top
 * category, a special category and a list of ordinary categories. getWebData either copies a
 * result already stored by preLoadClassifyData or starts a ClassifyQuery, switching the loading
 * and error layouts around it, and then tells the adapter to redraw. The nested adapter reads the
 * view's three data fields directly and flattens them into rows: one row for the top category,
 * then for each other category a title row followed by rows of two sub-categories each.
 * isWebDataLoading stops getWebData from starting a second query while one is pending, and
 * isInErrorState holds back redraws while the error layout is up.
 */
package com.cyvolio.appmarket.app.tab.classify;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.ui.FlushDataView;
import com.cyvolio.appmarket.classify.model.CategoryInfo;
import com.cyvolio.appmarket.classify.model.SubCategoryInfo;
import com.cyvolio.appmarket.query.ClassifyListener;
import com.cyvolio.appmarket.query.ClassifyParams;
import com.cyvolio.appmarket.query.ClassifyQuery;
import com.cyvolio.appmarket.query.ClassifyResult;

import java.util.List;

public class ClassifyView extends RelativeLayout{
	/**预先下载的数据*/
	static ClassifyResult sPreloadResult=null;
	/**用于显示分类信息的listview*/
	private ListView mListView = null;
	/**显示错误时的布局*/
	private RelativeLayout mErrLayout = null;
	/*显示等待加载时的布局*/
	FlushDataView mLoadingLayout = null;
	/**显示数据用的适配器类*/
	private ClassifyListViewAdapter mAdapter = new ClassifyListViewAdapter(this);
	/**顶部推荐分类信息*/
	CategoryInfo mTopData=null;
	/**特色推荐分类信息*/
	CategoryInfo mSpecialData=null;
	/**常规分类信息类*/
	List mDataList = null;
	/**是否正在连接网络*/
	public boolean isWebDataLoading = false;
	/**是否进入到了错误状态*/
	public boolean isInErrorState = false;
	
	public ClassifyView(Context context, Bundle extra) {
		super(context);
		// Inflating with this as root attaches the layout's children to this view, so initView can
		// look them up by id.
		View v = LayoutInflater.from(context).inflate(R.layout.classify_view, this);
		// initView ends by calling getWebData, so building the view already starts the first load.
		initView(v);
	}
	
	/**刷新显示*/
	final void dataChange(){
		// The adapter recomputes its section sizes in getCount, so a notify is enough after
		// mTopData, mSpecialData or mDataList change.
		mAdapter.notifyDataSetChanged();
	}
	
	/**获取数据并显示，有预先下载的数据时直接使用*/
	final void getWebData(){
		// Preloaded path: no query is made; the fields are copied and the loading layout is
		// hidden.
		if( null != sPreloadResult ){
			mDataList = sPreloadResult.list;
			mTopData= sPreloadResult.topCategory;
			mSpecialData= sPreloadResult.specialCategory;
			stopLoading();
			if( !isInErrorState )
				this.dataChange();
			
		}else if(!isWebDataLoading){
			// Clearing the error state first lets a retry from the error layout redraw the list
			// once its data arrives.
			hiddenErrView();
			startLoading();
			ClassifyQuery query = new ClassifyQuery(new ClassifyParams(), new ClassifyListener() {
				@Override
				public void OnResponse(int stateCode, int rtn, ClassifyResult rRet) {
					stopLoading();
					// A null result, a nonzero rtn or an empty list all count as failure and show
					// the error layout with its retry button.
					if (rRet == null||rRet.rtn!=0||rRet.list.size()<=0){
						mLoadingLayout.stopLoading();
						showErrView();
					}
					else{
						// On success the three fields are replaced together, so the adapter never
						// mixes sections from two responses.
						mDataList = rRet.list;
						mTopData = rRet.topCategory;
						mSpecialData= rRet.specialCategory;
						if( !isInErrorState )
							dataChange();
					}
				}
			});
			// The result comes back through OnResponse above, where the loading layout is hidden
			// in both outcomes.
			query.execute();
		}
	}
	
	private void initView(View view){
		mListView = (ListView)view.findViewById(R.id.classify_search);
		mListView.setAdapter(mAdapter);
		mLoadingLayout = (FlushDataView)view.findViewById(R.id.classify_loadinglayout);
		// The large loading style is set before the first query starts.
		mLoadingLayout.showBigLoading();
		mErrLayout = (RelativeLayout)view.findViewById(R.id.explore_require_err_layout);
		// The retry button runs the same loading path as the first load.
		mErrLayout.findViewById(R.id.explore_resync).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				getWebData();
			}
		});
		
		getWebData();
	}
	
	/**
	 * Builds a fixed special category with five sub-categories, each tagged by specialParam; the
	 * first and last have no queryUrl.
	 */
	private CategoryInfo makeTestSpecialCategory(){
		CategoryInfo	fakeInfo = new CategoryInfo();
		fakeInfo.title="特色推荐";
		fakeInfo.iconUrl="";
		fakeInfo.queryUrl="";
		
		SubCategoryInfo	item = new SubCategoryInfo();
		item.title="大型手游";
		item.iconUrl="http://hiphotos.baidu.com/wisegame/pic/item/fc3df8dcd100baa1afc68d224610b912c9fc2e45.jpg";
		item.specialParam="muzhiwanGpk";
		fakeInfo.subCategoryInfoList.add(item);

		item = new SubCategoryInfo();
		item.title="精品手游";
		item.queryUrl="http://appmarket.example/queryAppList?cateid=app_software_shejiaotongxun";
		item.iconUrl="http://hiphotos.baidu.com/wisegame/pic/item/fc3df8dcd100baa1afc68d224610b912c9fc2e45.jpg";
		item.specialParam="common";
		fakeInfo.subCategoryInfoList.add(item);


		item = new SubCategoryInfo();
		item.title="日本游戏";
		item.queryUrl="http://appmarket.example/queryAppList?cateid=app_software_shejiaotongxun";
		item.iconUrl="http://hiphotos.baidu.com/wisegame/pic/item/afbf6c81800a19d86ab8c29532fa828ba71e46e3.jpg";
		item.specialParam="common";
		fakeInfo.subCategoryInfoList.add(item);

		item = new SubCategoryInfo();
		item.title="天天音乐";
		item.queryUrl="http://m.ttpod.com/?from=xunlei";
		item.iconUrl="http://hiphotos.baidu.com/wisegame/pic/item/f42bd40735fae6cddd3c44f70eb30f2443a70f98.jpg";
		item.specialParam="ttpod";
		fakeInfo.subCategoryInfoList.add(item);

		item = new SubCategoryInfo();
		item.title="装机必备";
		item.iconUrl="http://hiphotos.baidu.com/wisegame/pic/item/2836acaf2edda3cc66b0769b00e93901213f9231.jpg";
		item.specialParam="support";
		fakeInfo.subCategoryInfoList.add(item);
		return fakeInfo;
	}
	/**
	 * Builds a fixed top category with two sub-categories, each tagged by topParam.
	 */
	private CategoryInfo makeTestTopCategory(){
		CategoryInfo	fakeInfo = new CategoryInfo();
		fakeInfo.title="顶栏推荐";
		fakeInfo.iconUrl="";
		fakeInfo.queryUrl="";
		
		SubCategoryInfo	item = new SubCategoryInfo();
		item.title="专题";
		item.iconUrl="http://f.hiphotos.bdimg.com/album/w%3D310/sign=b92047d2eaf81a4c2632eac8e72b6029/caef76094b36acaf9bce635a7dd98d1001e99c6e.jpg";
		item.topParam="topic";
		fakeInfo.subCategoryInfoList.add(item);

		item = new SubCategoryInfo();
		item.title="评测";
		item.iconUrl="http://g.hiphotos.bdimg.com/album/w%3D310/sign=6c3c6d340df431adbcd245387b37ac0f/9825bc315c6034a880543027ca134954082376e6.jpg";
		item.topParam="evaluate";
		fakeInfo.subCategoryInfoList.add(item);

		return fakeInfo;
	}
	
	
	/**预先加载分类数据，成功时保存结果供显示时使用*/
	public static void preLoadClassifyData(){
			ClassifyQuery query = new ClassifyQuery(new ClassifyParams(), new ClassifyListener() {
				@Override
				public void OnResponse(int stateCode, int rtn, ClassifyResult rRet) {
					// Failed or empty responses leave sPreloadResult as it was, so getWebData then
					// falls back to its own query.
					if ((rRet != null)&&(0==rRet.rtn)&&(rRet.list.size()>0)){
						sPreloadResult=rRet;
					}
				}
			});
			query.execute();

	}
	/**
	 * Appends one fixed sub-category to the given category; a null argument does nothing.
	 */
	public void addTestSpecialCategory(CategoryInfo specialTestData){
		if ((null != specialTestData)){
		SubCategoryInfo item = new SubCategoryInfo();
		item.title="天天音乐";
		item.queryUrl="http://m.ttpod.com/?from=xunlei";
		item.iconUrl="http://hiphotos.baidu.com/wisegame/pic/item/f42bd40735fae6cddd3c44f70eb30f2443a70f98.jpg";
		item.specialParam="ttpod";
		specialTestData.subCategoryInfoList.add(item);
		
		}
	}
	/**隐藏出错信息布局*/
	public void hiddenErrView(){
		isInErrorState = false;
		mErrLayout.setVisibility(View.GONE);
		TextView tv = (TextView)mErrLayout.findViewById(R.id.explore_info);
		// Removes the icon that showErrView puts above the error text.
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}
	
	/**显示出错信息布局，一般在网络连接失败后使用*/
	public void showErrView(){
		isInErrorState = true;
		mErrLayout.setVisibility(View.VISIBLE);
		TextView tv = (TextView)mErrLayout.findViewById(R.id.explore_info);
		tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.err_info, 0, 0);
	}
	
	/**开始读取数据，同时显示等待进度条，只能同时处理一次请求*/
	public void startLoading(){
		// Repeated calls while a query is pending change nothing; stopLoading clears the flag.
		if (!isWebDataLoading){
			isWebDataLoading = true;
			mLoadingLayout.setVisibility(View.VISIBLE);
			mLoadingLayout.showLoading();
		}
	}
	
	/**结束数据读入的调用*/
	public void stopLoading(){
		// Called on both the preloaded and the query path, so the flag is reset whether the query
		// succeeded or failed.
		isWebDataLoading = false;
		mLoadingLayout.stopLoading();
		mLoadingLayout.setVisibility(View.INVISIBLE);
	}

	
	/**分类数据用的adapter,和分类的listView配合使用*/
	public static class ClassifyListViewAdapter extends BaseAdapter{
		/**
		 * View type ids returned by getItemViewType; they must stay below the 3 returned by
		 * getViewTypeCount.
		 */
		final public int ITEM_TYPE_TOP;
		final public int ITEM_TYPE_TITLE;
		final public int ITEM_TYPE_CONTENT;
		final ClassifyView classifyView;
		public ClassifyListViewAdapter(ClassifyView classifyView){
			this.classifyView = classifyView;
			ITEM_TYPE_TOP = 0;
			ITEM_TYPE_TITLE = 1;
			ITEM_TYPE_CONTENT = 2; 
			topDataSize=0;
			specialDataSize=0;
			otheDataSize=0;
		}
		
		/**
		 * Row counts per section, recomputed in getCount and read by getItem, getItemViewType and
		 * getView, so getCount must run first after the data changes.
		 */
		private int topDataSize;
		private int specialDataSize;
		private int otheDataSize;
		@Override
		public int getCount() {
			// Example: top with 2 sub-items gives 1 row; special with 5 gives 1 title + (5+1)/2 =
			// 4 rows; categories with 3 and 0 sub-items give 1 + 2 = 3 rows, the empty one adding
			// none; total 8.
			int ret = 0;
			topDataSize=0;
			if (null!=classifyView.mTopData){
				if (classifyView.mTopData.subCategoryInfoList.size()>0){
					topDataSize=1;
					ret+=topDataSize;//top 显示为1条(含标题)
				}
			}
			if (null!=classifyView.mSpecialData){
				if (classifyView.mSpecialData.subCategoryInfoList.size()>0){
					specialDataSize=0;
					specialDataSize++;//标题 显示为1条
					// (n+1)/2 rounds up, so an odd count puts its last sub-item alone in a final
					// row.
					specialDataSize+=((classifyView.mSpecialData.subCategoryInfoList.size()+1)/2);
					ret+=specialDataSize;
				}
			}
			if(classifyView.mDataList!=null){
				otheDataSize=0;
				for(int i=0;i<classifyView.mDataList.size();++i){
					CategoryInfo info=(CategoryInfo)classifyView.mDataList.get(i);
					if ((info!=null)&&(info.subCategoryInfoList.size()>0)){
						++otheDataSize;
						otheDataSize+=((info.subCategoryInfoList.size()+1)/2);//加标题+内容除以2
					}
				}
				ret +=otheDataSize;
			}
			return ret;
		}

		@Override
		public Object getItem(int idx) {
			Object ret = null;
			// Row 0 is the top category itself, but only when that section has a row.
			if ( 0 == idx && 1 == topDataSize)
				ret =  classifyView.mTopData;
			else if( ((topDataSize+specialDataSize) <=idx)){
				/*** 分类条目返回样式如下 
				 * title =大手游
				 * 则subCategoryInfoList=null
				 *	title =大型手游
				 *	item 0 =大型手游
				 *	item 1=精品手游
				 */
				idx-=(topDataSize+specialDataSize);
				// Skips null and empty categories exactly as getCount does, so row numbers line
				// up; each remaining category uses 1 title row plus (n+1)/2 content rows.
				for(int i=0;i<classifyView.mDataList.size();++i){
					CategoryInfo info=(CategoryInfo)classifyView.mDataList.get(i);
					if ((info==null)||(info.subCategoryInfoList.size()<=0))
						continue;
					if (0 == idx){
						CategoryInfo info2=new CategoryInfo();
						info2.title=info.title;
						// A null subCategoryInfoList marks a title row; getView uses it to pick
						// the title view.
						info2.subCategoryInfoList=null;
						ret=info2;
					break;
					}else if ((idx-1)*2 < info.subCategoryInfoList.size()){
						CategoryInfo info2=new CategoryInfo();
						info2.subCategoryInfoList.add(info.subCategoryInfoList.get( (idx-1)*2 ));
						if ( (idx-1)*2+1 <  info.subCategoryInfoList.size())
							info2.subCategoryInfoList.add(info.subCategoryInfoList.get( (idx-1)*2+1 ));
						ret = info2;
						break;
					}else{
						// Moves past this category; with sizes 3 then 4 and relative index 4, the
						// first takes rows 0 to 2, leaving 1, which is the second category's items
						// 0 and 1.
						idx-=1;//分类条目标题
						idx-=( (info.subCategoryInfoList.size()+1)/2);//分类条目内容
					}
				}
			}else{
				// The special section uses the same title and pairs layout over mSpecialData.
				idx-=topDataSize;
				if (0 == idx){
					CategoryInfo info2=new CategoryInfo();
					info2.title=classifyView.mSpecialData.title;
					info2.subCategoryInfoList=null;
					ret=info2;
				}else if ((idx-1)*2 < classifyView.mSpecialData.subCategoryInfoList.size()){
					CategoryInfo info2=new CategoryInfo();
					info2.subCategoryInfoList.add(classifyView.mSpecialData.subCategoryInfoList.get( (idx-1)*2 ));
					if ( (idx-1)*2+1 < classifyView.mSpecialData.subCategoryInfoList.size())
						info2.subCategoryInfoList.add(classifyView.mSpecialData.subCategoryInfoList.get( (idx-1)*2+1 ));
					ret = info2;
				}
			}
			return ret;
		}

		@Override
		public long getItemId(int idx) {
			// A row's id is its position.
			return idx;
		}

		@Override
		public int getItemViewType(int idx) {
			// Follows the same branches as getItem, so the two must be changed together; any
			// unmatched row counts as content.
			int ret = ITEM_TYPE_CONTENT;
			if (0 == idx && 1 == topDataSize)
				ret =  ITEM_TYPE_TOP;
			else if( ((topDataSize+specialDataSize) <=idx)){
				/*** 分类条目返回样式如下 
				 * title =大手游
				 * 则subCategoryInfoList=null
				 *	title =大型手游
				 *	item 0 =大型手游
				 *	item 1=精品手游
				 */
				idx-=(topDataSize+specialDataSize);
				for(int i=0;i<classifyView.mDataList.size();++i){
					CategoryInfo info=(CategoryInfo)classifyView.mDataList.get(i);
					if ((info==null)||(info.subCategoryInfoList.size()<=0))
						continue;
					if (0 == idx){
						ret=ITEM_TYPE_TITLE;
						break;
					}else if ((idx-1)*2 < info.subCategoryInfoList.size()){
						ret = ITEM_TYPE_CONTENT;
						break;
					}else{
						idx-=1;//分类条目标题
						idx-=( (info.subCategoryInfoList.size()+1)/2);//分类条目内容
					}
				}
			}else{
				idx-=topDataSize;
				if (0 == idx)
					ret=ITEM_TYPE_TITLE;
				else if ((idx-1)*2 < classifyView.mSpecialData.subCategoryInfoList.size()){
					ret = ITEM_TYPE_CONTENT;
				}
			}
			return ret;
		}

		@Override
		public View getView(int idx, View convertView, ViewGroup parent) {
			View ret = null;
			// The ListView passes back a convertView only of the same view type, so casting a
			// reused view is sound while getItemViewType agrees with this choice.
			if (0 == idx && 1 == topDataSize){//首栏推荐 (only when the top section has a row)
				if(null==convertView)
					convertView=new ClassifyTopView(classifyView.getContext());
				((ClassifyTopView)convertView).setDataInfo(classifyView.mTopData);
				ret=convertView;
			}else{//其余项目
				Object obj = getItem(idx);
				CategoryInfo dataInfo = (CategoryInfo)obj;
				// Title rows and content rows are told apart by the null list that getItem sets.
				if (dataInfo.subCategoryInfoList == null){//显示分类标题
					if(null==convertView)
						convertView=new ClassifySectionTitleView(classifyView.getContext());
					((ClassifySectionTitleView)convertView).setDataInfo(dataInfo);
					ret=convertView;
				}else{//显示分类数据
					if(null==convertView)
						convertView=new ClassifySectionitemView(classifyView.getContext());
					((ClassifySectionitemView)convertView).setDataInfo(dataInfo);
					ret=convertView;
				}
			}
			return ret;
		}

		@Override
		public int getViewTypeCount() {
			// Matches the three type ids 0, 1 and 2.
			return 3;
		}
		
	}

}
