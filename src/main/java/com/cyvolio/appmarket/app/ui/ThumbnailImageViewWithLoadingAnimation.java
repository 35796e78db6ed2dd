package com.cyvolio.appmarket.app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.util.OnThumbnailListener;
import com.cyvolio.appmarket.util.ThumbnailManager;

/**
 * 带转动雪花的ImageView类。
 * 功能：下载图片，下载过程中显示转动的雪花，下载图片失败显示图片错误的提示。
 */
public class ThumbnailImageViewWithLoadingAnimation extends RelativeLayout {

	/** 图片地址*/
	private String thumbnailUrl = null;
	
	/** 临时服务器图片*/
	private Bitmap tmpBitmap = null;
	
	/** 加载图片雪花*/
	private FlushDataView loadingView = null;
	/** 加载图片ImageView*/
	private ImageView imageView = null;
	
	/** 加载图片角度*/
	private int orientation;
	/** 是否需要调整方向，保证图片横向全屏显示*/
	private boolean isNeedRotateFitScreen = false;
	
	/** 图片错误显示图*/
	ImageView errView = null;
	
	/**
	 * Simple constructor to use when creating a view from code.
	 * 
	 * @param context The Context the view is running in, through which it can
	 *        access the current theme, resources, etc.
	 */
	public ThumbnailImageViewWithLoadingAnimation(Context context) {
		super(context);
		initUI();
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
	public ThumbnailImageViewWithLoadingAnimation(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		initUI();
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
	public ThumbnailImageViewWithLoadingAnimation(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI();
	}
	
	/**
	 * 初始化界面
	 */
	private void initUI() {
		
		/** 初始化界面*/
		View view = null;
        // Inflating with this view as root attaches the layout's children directly to this
        // RelativeLayout, so the findViewById calls below search its own subtree.
        view = LayoutInflater.from(this.getContext()).inflate(R.layout.thumbnail_imageview_with_rotateflash_layout, this);
		imageView = (ImageView)view.findViewById(R.id.thumbnail_imageview);
		errView = (ImageView)view.findViewById(R.id.err_image);
		loadingView = (FlushDataView)view.findViewById(R.id.snow_progress);
	}
	
	/**
	 * 调整图片角度
	 * 
	 * @param bitmap		原始图
	 * @param degrees		调整角度
	 * 
	 * @return 调整角度后的新图
	 */
	private Bitmap rotateImage(Bitmap bitmap, float degrees) {
		
		Bitmap targetImage = null;
		Matrix newMatrix;
		
		if (bitmap != null) {
			int btWidth = bitmap.getWidth();
			int btHeight = bitmap.getHeight();
			
			newMatrix = new Matrix();
			newMatrix.postRotate(degrees);
	
			// 重绘bitmap
			targetImage = Bitmap.createBitmap(bitmap,
					0, 0, btWidth, btHeight, newMatrix, false);
		}
		
		return targetImage;
	}
	
	/**
	 * 显示图片
	 * 
	 * @param bitmap
	 */
	final void setImageBitmap(Bitmap bitmap) {
		
		// The bitmap is turned only when isNeedRotateFitScreen is set. In both cases it is shown
		// and kept in tmpBitmap.
		if (isNeedRotateFitScreen) {
			
			/** 横屏时，根据是否竖屏图像，选择对应方式旋转90度*/
			int bm_h = bitmap.getHeight();
			int bm_w = bitmap.getWidth();
			
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (bm_h > bm_w) {
					// In landscape, a taller-than-wide bitmap is turned so that it ends up wider
					// than tall. For example, 480x800 becomes 800x480: by 90 degrees when
					// orientation is negative, otherwise by 270.
					bitmap = rotateImage(bitmap, (this.orientation < 0) ? 90 : 270);
				}
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// In portrait, a wide or square bitmap is turned 90 degrees. An 800x480 bitmap
				// becomes 480x800, and a square one stays square.
				if (bm_h <= bm_w) {
					bitmap = rotateImage(bitmap, 90);
				}
			}
			
		}
		
		imageView.setImageBitmap(bitmap);
		
		// tmpBitmap holds the rotated result. When addImage redraws it, it is turned again only if
		// its shape no longer fits the current screen orientation.
		tmpBitmap = bitmap;
	}
	
	/**
	 * 开启动画
	 * 
	 */
	private void startLoadingAnimation() {
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showLoading();
	}
	
	/**
	 * 停止动画
	 * 
	 */
	final void stopLoadingAnimation() {
		loadingView.stopLoading();
		loadingView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 重设图片角度，按角度重绘新图片
	 *
	 * @param orientation	图片角度
	 */
	public void addImage(int orientation) {
		// The new orientation only affects the landscape branch of setImageBitmap.
		this.orientation = orientation;
		
		if(tmpBitmap != null) {
			setImageBitmap(tmpBitmap);
		}
		
		return ;
	}
	
	/**
	 * 获取缩略图
	 * 
	 * @param url			图片地址
	 * @param resId			默认图片地址
	 * @param orientation	调整角度
	 * @param isNeedRotateFitScreen	是否需要调整方向，保证图片横向全屏显示
	 */
	public void getThumbnail(String url, int resId, int orientation, boolean isNeedRotateFitScreen) {
		thumbnailUrl = url;
		this.orientation = orientation;
		this.isNeedRotateFitScreen = isNeedRotateFitScreen;
		
		// The error image is hidden and the loading view started before the empty check. For a
		// null or empty URL, the default image shows and the loading view stops.
		errView.setVisibility(View.INVISIBLE);
		startLoadingAnimation();

		
		// 图片地址为空，显示默认图片
		if (thumbnailUrl == null || thumbnailUrl.length() <= 0) {
			imageView.setImageResource(resId);
			stopLoadingAnimation();
			return;
		}
		
		// The callback ignores a result whose request url is no longer the current thumbnailUrl.
		final String requestUrl = thumbnailUrl;
		Bitmap thumbnail = ThumbnailManager.getThumbnail(thumbnailUrl,
				true, new OnThumbnailListener() {
					
					@Override
					public void onGetThumbnail(int requestId, boolean success,
							String url, Bitmap bitmap) {
						if (!requestUrl.equals(thumbnailUrl)) {
							return;
						}
						
						// Any null bitmap shows the error image, whatever success says. The
						// loading view is stopped in both cases.
						if(bitmap != null) {
							setImageBitmap(bitmap);
						} else {
							errView.setVisibility(View.VISIBLE); // error
						}
						
						stopLoadingAnimation();
					}
		});
		
		if (thumbnail != null) {
			setImageBitmap(thumbnail);
			stopLoadingAnimation();
		}
	}
	
	/**
	 * 释放界面资源
	 * 
	 */
	public void releaseImage() {
		// Only imageView's drawable and the reference are cleared here. Nothing happens when no
		// bitmap was recorded.
		if(tmpBitmap != null) {
			imageView.setImageBitmap(null);
			tmpBitmap = null;
		}
	}
}
