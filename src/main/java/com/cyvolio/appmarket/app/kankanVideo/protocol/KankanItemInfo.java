/*
 * One video entry on the homepage. The constructor's defaults (-1 ids, empty strings, zero
 * numbers) remain whenever the decoder skips an optional key, and slide items never get a score or
 * label.
 */
package com.cyvolio.appmarket.app.kankanVideo.protocol;

/*
 * "movies"时用
 */
public class KankanItemInfo {

	public int mId; // ID
	
	public int mType; // 类型
	
	public String mTitleStr; // 标题
	
	public String mIconUrlStr; // ICON
	
	public double mScore; // 评分
	
	public String mLabelStr; // 标签
	
	public int mProductId; // 产品ID
	
	public double mPrice; // 价格
	
	public KankanItemInfo() {
		mId = -1;
		mType = -1;
		mTitleStr = "";
		mIconUrlStr = "";
		mScore = 0;
		mLabelStr = "";
		
		mProductId = -1;
		mPrice = 0;
	}
	
}
