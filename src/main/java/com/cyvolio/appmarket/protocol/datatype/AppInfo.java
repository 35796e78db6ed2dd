/*
 * Holds the metadata of one market app, such as names, version, download links, patch and zip
 * details, and carries it in three ways. toContentValues copies the display fields into a
 * ContentValues row under short column keys. writeToParcel and the Parcel constructor send only
 * four strings between components. Any other field arrives at its default after that trip.
 * preloadIconList walks a list and asks ThumbnailManager for each icon in turn.
 */
package com.cyvolio.appmarket.protocol.datatype;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyvolio.appmarket.classify.model.DoublePatchInfo;
import com.cyvolio.appmarket.classify.model.PatchInfo;
import com.cyvolio.appmarket.classify.model.ZipInfo;
import com.cyvolio.appmarket.util.ThumbnailManager;

import java.io.Serializable;
import java.util.List;

public class AppInfo implements Parcelable, Serializable {
    /**the app gcid */
    public String gcid;
    /**the app cid */
    public String cid;
    /**是否编辑推荐 0-否 1-是*/
    public int isEdited;
    /** 应用名称 */
    public String title;

    /** 应用包名 */
    public String packageName;

    /** 版本名称 */
    public String version;

    /** 版本号 */
    public int versionCode;

    /** 功能描述信息 */
    public String feature;

    /** 发布时间 */
    public String publishedTime;

    /** 下载次数 */
    public int downloadCount;

    /**应用评分*/
    public double grade;
    
    /**文件大小*/
    public long size;

    /** 应用图标 */
    public String iconUrl;

    /** 客户端下载地址 */
    public String fileUrl;

    /** 应用详情列表浮层url地址 */
    public String detailUrl;

    /** 增量包信息 */
    public PatchInfo patchInfo;
    
    /**DoublePatch*/
    public DoublePatchInfo doublePatchInfo;
    
    public boolean isDoublePatch = false;

    /**get的其他参数 根据需求自己定义*/
    public int tag;
    public String tagSelf;
    public String tagOperate;
    
    /**应用类型：GAME、APP*/
    public String type;
    /**applist的其他参数*/
    public String updateReason;
    public String reason;
    /** 签名MD5(16进制) */
    public String signatureMD5;

	/** 是否普通应用*/
	public int isCommonApp;
	
	/**安装包压缩文件信息 */
	public ZipInfo zipInfo;
	
    public AppInfo() {
        super();
    }

    /**
     * Fills keys only from title through detailUrl plus the zip pair, so gcid, cid, tags, type and
     * the patch fields never reach the row.
     */
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();

        values.put("d_t", title);
        values.put("d_n", packageName);
        values.put("d_v", version);
        values.put("d_vc", versionCode);
        values.put("d_f", feature);
        values.put("d_p", publishedTime);
        values.put("d_d", downloadCount);
        values.put("d_g", grade);
        values.put("d_s", size);
        values.put("d_iu", iconUrl);
        values.put("d_fu", fileUrl);
        values.put("d_du", detailUrl);
        
        // With no zipInfo the two zip keys are left out of the row entirely rather than stored as
        // nulls.
        if(zipInfo != null){
        	values.put("d_z_s", zipInfo.size);
        	values.put("d_z_u", zipInfo.url);
        }
        
        
        return values;
    }
    
    /**
     * A null list does nothing, but a null element would throw a NullPointerException when its
     * iconUrl is read.
     */
    public static void preloadIconList(List<AppInfo> list) {
        if (null != list) {
            for (AppInfo info : list) {
                ThumbnailManager.getThumbnail(info.iconUrl, null);
            }
        }
    }
    
    /**
     * Reads title, packageName, fileUrl, detailUrl in the exact order writeToParcel wrote them;
     * reordering either side would swap values.
     */
    AppInfo(Parcel parcel) {
    	this.title = parcel.readString();
    	this.packageName = parcel.readString(); 
    	this.fileUrl = parcel.readString();
    	this.detailUrl = parcel.readString();
    }
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// The order here must stay in step with the Parcel constructor above.
		dest.writeString(this.title);
		dest.writeString(this.packageName);
		dest.writeString(this.fileUrl);
		dest.writeString(this.detailUrl);
	}
	
	private static class AppInfoCreator implements Parcelable.Creator {

		@Override
		public Object createFromParcel(Parcel in) {
			return new AppInfo(in);
		}

		@Override
		public Object[] newArray(int n) {
			return new AppInfo[n];
		}
    
	}
	
	/**
	 * Android looks up this static CREATOR field by name to rebuild AppInfo objects and arrays
	 * from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new AppInfoCreator();
    
}
