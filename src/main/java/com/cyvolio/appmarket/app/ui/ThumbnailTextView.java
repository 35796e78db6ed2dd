package com.cyvolio.appmarket.app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.util.OnThumbnailListener;
import com.cyvolio.appmarket.util.ThumbnailManager;

/**
 * 用于显示缩略图的TextView
 * 
 */
public class ThumbnailTextView extends TextView implements
		OnThumbnailListener {
	
	/** 图片地址*/
	private String thumbnailUrl;
	
	/**
	 * Simple constructor to use when creating a view from code.
	 * 
	 * @param context The Context the view is running in, through which it can
	 *        access the current theme, resources, etc.
	 */
	public ThumbnailTextView(Context context) {
		super(context);
		thumbnailUrl = null;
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
	public ThumbnailTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		thumbnailUrl = null;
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
	public ThumbnailTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		thumbnailUrl = null;
	}

	/**
	 * 获取图片
	 * 
	 * @param url		图片地址
	 */
	public void getThumbnail(String url) {

		// The URL is stored before the empty check, so later callbacks for an earlier URL are
		// ignored. An empty URL leaves the current drawable as it is.
		thumbnailUrl = url;
		
		if (thumbnailUrl == null || thumbnailUrl.length() <= 0) {
			return;
		}
		
		Bitmap thumbnail = ThumbnailManager.getThumbnail(thumbnailUrl, true,
				this);
		if (thumbnail != null) {
			// The bitmap becomes the top compound drawable at its intrinsic size. The left, right
			// and bottom drawables are cleared.
			this.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(),
					thumbnail), null, null);
		} else { // 设置为统一的默认图标
			// The default icon stays until onGetThumbnail brings a bitmap for this URL.
			this.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
							.getDrawable(R.drawable.drop_default_image), null, null);
		}
	}

	@Override
	public void onGetThumbnail(int requestId, boolean success,
			String url, Bitmap bitmap) {
		if (success && bitmap != null) {
			// The view may have been given another URL since the request, so only a result for the
			// current one is applied.
			if (url.equals(thumbnailUrl)) {
				this.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(),
					bitmap), null, null);
			}
		}
	}
}
