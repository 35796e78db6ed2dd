package com.cyvolio.appmarket.app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.OnThumbnailListener;
import com.cyvolio.appmarket.util.ThumbnailManager;

/**
 * 缩略图显示ImageView
 *
 */
public class ThumbnailImageView extends ImageView implements OnThumbnailListener {
	
	/** 图片地址*/
	private String thumbnailUrl;
	/** 图片宽*/
	private int width;
	/** 图片高*/
	private int height;
	
	/**
	 * Simple constructor to use when creating a view from code.
	 * 
	 * @param context The Context the view is running in, through which it can
	 *        access the current theme, resources, etc.
	 */
	public ThumbnailImageView(Context context) {
		super(context);
		thumbnailUrl = null;
		// The default request size is 64dp on each side, converted to pixels through the
		// application context. Only the four-argument getThumbnailWithSize uses a different size,
		// and it does not change these fields.
		width = CommonUtil.dipToPx(CommonUtil.getAppContext(), 64.0f);
		height = CommonUtil.dipToPx(CommonUtil.getAppContext(), 64.0f);
	}

	/**
	 * Constructor that is called when inflating a view from XML. This is called
	 * when a view is being constructed from an XML file, supplying attributes
	 * that were specified in the XML file. This version uses a default style of
	 * 0, so the only attribute values applied are those in the Context's Theme
	 * and the given AttributeSet.
	 * 
	 * <p>
	 * The method onFinishInflate() will be called after all children have been
	 * added.
	 * 
	 * @param context The Context the view is running in, through which it can
	 *        access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 */
	public ThumbnailImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		thumbnailUrl = null;
		width = CommonUtil.dipToPx(CommonUtil.getAppContext(), 64.0f);
		height = CommonUtil.dipToPx(CommonUtil.getAppContext(), 64.0f);
	}

	/**
	 * Perform inflation from XML and apply a class-specific base style. This
	 * constructor of View allows subclasses to use their own base style when
	 * they are inflating. For example, a Button class's constructor would call
	 * this version of the super class constructor and supply
	 * <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this allows the
	 * theme's button style to modify all of the base view attributes (in
	 * particular its background) as well as the Button class's attributes.
	 * 
	 * @param context The Context the view is running in, through which it can
	 *        access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 * @param defStyle The default style to apply to this view. If 0, no style
	 *        will be applied (beyond what is included in the theme). This may
	 *        either be an attribute resource, whose value will be retrieved
	 *        from the current theme, or an explicit style resource.
	 */
	public ThumbnailImageView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		thumbnailUrl = null;
		width = CommonUtil.dipToPx(CommonUtil.getAppContext(), 64.0f);
		height = CommonUtil.dipToPx(CommonUtil.getAppContext(), 64.0f);
	}

	/**
	 * 获取图片，使用默认大小
	 * 
	 * @param url			图片地址
	 */
	public void getThumbnail(String url) {
		// The URL is stored before the empty check. A null or empty URL therefore also makes
		// onGetThumbnail ignore late results for an earlier URL, since no url equals null.
		thumbnailUrl = url;
		
		// 图片地址为空，直接返回
		if (thumbnailUrl == null || thumbnailUrl.length() <= 0) {
			return;
		}
		
		// A non-null return is shown at once. Otherwise this view is the listener, and the image
		// is set later in onGetThumbnail.
		Bitmap thumbnail = ThumbnailManager.getThumbnail(thumbnailUrl,
				ThumbnailImageView.this, width, height);
		if (thumbnail != null) {
			setImageBitmap(thumbnail);
		}
	}
	
	/**
	 * 获取图片，若图片不存在则显示默认图片
	 * 
	 * @param url		图片地址
	 * @param resId		默认图片
	 */
	public void getThumbnail(String url, int resId) {
		thumbnailUrl = url;
		
		// 图片地址为空，显示默认图片
		if (thumbnailUrl == null || thumbnailUrl.length() <= 0) {
			setImageDrawable(getResources().getDrawable(resId));
			return;
		}
		
		// Unlike the other overloads, this call passes true and no size.
		Bitmap thumbnail = ThumbnailManager.getThumbnail(thumbnailUrl, true,
				ThumbnailImageView.this);
		if (thumbnail != null) {
			setImageBitmap(thumbnail);
		} else {
			setImageDrawable(getResources().getDrawable(resId));
		}
	}
	
	
	/**
	 * 获取图片，使用默认大小，若图片获取不到则显示默认图
	 * 
	 * @param url			图片地址
	 * @param resId			默认图片
	 */
	public void getThumbnailInUI(String url, int resId) {
		thumbnailUrl = url;
		
		// 图片地址为空，显示默认图片
		if (thumbnailUrl == null || thumbnailUrl.length() <= 0) {
			setImageDrawable(getResources().getDrawable(resId));
			return;
		}
		
		// Same flow as getThumbnailWithSize(url, resId), but the request goes through
		// getThumbnailWithDisk at the default size.
		Bitmap thumbnail = ThumbnailManager.getThumbnailWithDisk(thumbnailUrl,
				ThumbnailImageView.this, width, height);
		if (thumbnail != null) {
			setImageBitmap(thumbnail);
		} else {
			setImageDrawable(getResources().getDrawable(resId));
		}
	}
	
	/**
	 * 获取图片，使用默认大小
	 * 
	 * @param url			图片地址
	 * @param resId			默认图片
	 */
	public void getThumbnailWithSize(String url, int resId) {
		thumbnailUrl = url;
		
		// 图片地址为空，显示默认图片
		if (thumbnailUrl == null || thumbnailUrl.length() <= 0) {
			setImageDrawable(getResources().getDrawable(resId));
			return;
		}
		
		Bitmap thumbnail = ThumbnailManager.getThumbnail(thumbnailUrl,
				ThumbnailImageView.this, width, height);
		if (thumbnail != null) {
			setImageBitmap(thumbnail);
		} else {
			setImageDrawable(getResources().getDrawable(resId));
		}
	}
	
	/**
	 * 获取图片，使用指定大小
	 * 
	 * @param url			图片地址
	 * @param resId			默认图片
	 * @param width			图片宽
	 * @param height		图片高
	 */
	public void getThumbnailWithSize(String url, int resId, int width, int height) {
		thumbnailUrl = url;
		
		// 图片地址为空，显示默认图片
		if (thumbnailUrl == null || thumbnailUrl.length() <= 0) {
			setImageDrawable(getResources().getDrawable(resId));
			return;
		}
		
		// The width and height parameters shadow the fields. The given size applies to this
		// request only, and the stored 64dp defaults stay unchanged.
		Bitmap thumbnail = ThumbnailManager.getThumbnail(thumbnailUrl,
				ThumbnailImageView.this, width, height);
		if (thumbnail != null) {
			setImageBitmap(thumbnail);
		} else {
			setImageDrawable(getResources().getDrawable(resId));
		}
	}

	@Override
	public void onGetThumbnail(int requestId, boolean success,
			String url, Bitmap bitmap) {
		// A failed or null result leaves whatever image or default is already shown.
		if (success) {
			// The view may have been given a new URL since the request was made, so only a result
			// for the current thumbnailUrl is applied.
			if (!url.equals(thumbnailUrl)) {
				return;
			}
			
			if (bitmap != null) {
				setImageBitmap(bitmap);
			}
		}
	}
}
