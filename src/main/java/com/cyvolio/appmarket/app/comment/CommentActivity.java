/*
 * Screen for posting a comment either on an app's details page, with a star rating, or on an
 * evaluation ("pingce"). The two static launchers put the type and ids in intent extras, and
 * onCreate reads them to choose the form and show or hide the rating. Submit runs postComment. It
 * validates the text, builds a urlencoded form and runs a PostForm AsyncTask. That task posts the
 * form and hands the JSON "rtn" code to postFormCallback, which updates the views on the UI
 * thread. For app details, a timed runnable fills the stars from 1 to 5 until the user touches the
 * rating.
 */
package com.cyvolio.appmarket.app.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.member.login.AnimationDot;
import com.cyvolio.appmarket.app.member.login.LoginHelper;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.stat.StatEvents;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class CommentActivity extends Activity
{
	private static final String SUBMIT_URL_APPDETAILS = "http://api.comments.example/comment/submit/";
	private static final String SUBMIT_URL_PINGCE     = "http://api.comments.example/evalComment/submit/";

	/**
	 * Values for the "type" extra. type compares against APP_DETAILS only, so any value other than
	 * 0 takes the evaluation path.
	 */
	public static int APP_DETAILS = 0;
	public static int APP_PINGCE = 1;
	private int type;
	private String appid;
	private String evalid;
	
	
	ImageView userName_edit_bg,commentContent_edit_bg;
	EditText commentContent = null;
	String packageName;
	EditText userName = null;
	TextView errorView = null;
	private View submit = null;
	private View btn_back;
	private View rateLayout;
	RatingBar ratingBar;
	TextView ratingText;
	AnimationDot mAnidot;

	// Escapes user text for the x-www-form-urlencoded body
	private static String encodeParam(String value)
	{
		// A null value returns null, and the form builders then append it as the text "null".
		if (value == null)
		{
			return null;
		}
		// If UTF-8 were unavailable, the raw value would be sent unescaped.
		try
		{
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e)
		{
			return value;
		}
	}

	/**
	 * Builds the app-details body as name=value pairs joined with '&', in a fixed field order. For
	 * example, nickname "a b" and content "hi!" become nickname=a+b&content=hi%21.
	 */
	private String buildAppDetailsCommentForm(String peerid, String appid,
			String nickname, String content, int score)
	{
		String params = "";
		// Nickname, content and device fields are encoded. The ids are appended as they are.
		params = params + "peerid=" + peerid;
		params = params + "&appid=" + appid;
		params = params + "&nickname=" + encodeParam(nickname);
		params = params + "&content=" + encodeParam(content);
		// score is the rating already truncated to an int by postComment, from 0 to 5.
		params = params + "&score=" + score;
		params = params + "&terminal=mobile";
		String manufacturer = CommonUtil.getManufacturer();
        String brand = CommonUtil.getBrand();
        String model = CommonUtil.getModel();
        params = params + "&manufacturer=" + encodeParam(manufacturer);
        params = params + "&brand=" + encodeParam(brand);
        params = params + "&model=" + encodeParam(model);
        
		return params;
	}
	
	/**
	 * Same layout as the app-details form, but with evalid in place of appid and no score field.
	 */
	private String buildPingceCommentForm(String peerid, String evalid,
			String nickname, String content)
	{
		String params = "";
		params = params + "peerid=" + peerid;
		params = params + "&evalid=" + evalid;
		params = params + "&nickname=" + encodeParam(nickname);
		params = params + "&content=" + encodeParam(content);
		params = params + "&terminal=mobile";
		String manufacturer = CommonUtil.getManufacturer();
        String brand = CommonUtil.getBrand();
        String model = CommonUtil.getModel();
        params = params + "&manufacturer=" + encodeParam(manufacturer);
        params = params + "&brand=" + encodeParam(brand);
        params = params + "&model=" + encodeParam(model);
        
		return params;
	}

	final void postComment()
	{
		
		// Checks the empty case first, then the length. A length of 1 to 140 chars posts. Above
		// 140, or empty, the user sees a red message and focus returns to the text box.
		if (commentContent.getText() != null
				&& commentContent.getText().length() != 0)
		{ 
			if (commentContent.getText().length() > 140)
			{
				errorView.setVisibility(View.VISIBLE);
				errorView.setTextColor(0xffea4e4f);
				errorView.setText("评论内容不能超过140字");
				commentContent.requestFocus();

			} else
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);// 自动隐藏键盘
				errorView.setVisibility(View.VISIBLE);
				errorView.setTextColor(0xff999999);
				errorView.setText("提交中");
				mAnidot.show();
				// Submit stays disabled while the request runs, to block duplicate posts. Only
				// postFormCallback re-enables it, and only on a nonzero result.
				submit.setEnabled(false);
				
				String user_name = "";
				if (userName.getText().length() == 0)
				{
					// An empty nickname is replaced by the same default text the field shows as
					// its hint.
					user_name = "星云用户";
				}
				else
				{
					user_name = userName.getText().toString();
				}
				
				// The cast truncates half stars. For example, 3.5 becomes 3.
				int rating = (int)ratingBar.getRating();
				String content = commentContent.getText().toString();
	
				
				if (type == APP_DETAILS)
				{
					String form = buildAppDetailsCommentForm(
							CommonUtil.getDeviceId2(),
							appid,
							user_name,
							content, rating);
					String url = SUBMIT_URL_APPDETAILS;
					// PostForm.doInBackground reads the URL as the first argument and the form as
					// the second, so this order must match.
					new PostForm(CommentActivity.this).execute(url, form);
				}
				else
				{
					String url = SUBMIT_URL_PINGCE;
					String form = buildPingceCommentForm(
							CommonUtil.getDeviceId2(),
							evalid,
							user_name,
							content);
					
					new PostForm(CommentActivity.this).execute(url, form);
				}
			}
		} else
		{
			errorView.setVisibility(View.VISIBLE);
			errorView.setTextColor(0xffea4e4f);
			errorView.setText("请填写评论内容");
			commentContent.requestFocus();
		}
	}

	/**
	 * May be called from the background thread. It posts to handler, which was created with this
	 * activity on the UI thread, so views change only there. err 0 is success and closes the
	 * screen after 1000 ms. 5 has its own message. Every other value, including -1 for an empty
	 * body and 1 for an exception or a non-200 status, shows failure and enables submit again.
	 */
	final void postFormCallback(final int err)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mAnidot.hide();
				if (err != 0)
				{
					submit.setEnabled(true);
				}
				if (err == 0)
				{
					errorView.setTextColor(0xff009900);
					errorView.setText("提交成功");
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							finish();
							overridePendingTransition(R.anim.activity_show_from_top_to_bottom, R.anim.activity_hide_from_top_to_bottom);
						}
					}, 1000);

					// Only the app-details launcher sets packageName. Evaluation comments
					// therefore never send this commit report.
					if( packageName!=null && packageName.length() > 0)
					onCommentCommintSuccess(packageName);
					
				}
				else if( err == 5)
				{
					errorView.setTextColor(0xffea4e4f);
					errorView.setText("一分钟只能评论一次");
				}
				else
				{
					errorView.setTextColor(0xffea4e4f);
					errorView.setText("提交失败");
				}
			}
		});
	}
	
	public static void startActivity(Activity context,String appid, String packageName, int type)
	{
		// type picks the submit URL and form in onCreate, and appid and packageName are read only
		// when type is APP_DETAILS.
		Intent intent= new Intent(context, CommentActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("packageName", packageName);
		intent.putExtra("appid", appid);
		context.startActivity(intent);
        StatEvents.reportClickAppDetailComment(context);

		context.overridePendingTransition(R.anim.activity_show_from_bottom_to_top,
                R.anim.activity_hide_from_bottom_to_top);
	}
	
	/**
	 * Sets only type and evalid, and unlike startActivity it does not override the transition
	 * animation.
	 */
	public static void startActivityForPingce(Activity context, String evalid, int type)
    {
        Intent intent= new Intent(context, CommentActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("evalid", evalid);

        context.startActivity(intent);
        StatEvents.reportClickAppDetailComment(context);
    }
	
	public void onCommentCommintSuccess(String packageName)
	{
		StatEvents.reportClickCommitComment(BaseActivity.getTopActivity(), packageName);
	}
	
	Handler handler = new Handler();

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing "type" extra falls back to APP_DETAILS.
		type = intent.getIntExtra("type", APP_DETAILS);
		if (type == APP_DETAILS)
		{
			appid = intent.getStringExtra("appid");
			packageName = intent.getStringExtra("packageName");
		}
		else
		{
			evalid = intent.getStringExtra("evalid");
		}
		
		setContentView(R.layout.comment_dialog_layout);

		btn_back = findViewById(R.id.underReview_back_btn);
		btn_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.activity_show_from_top_to_bottom,
						R.anim.activity_hide_from_top_to_bottom);
				
			}
			
		});
		
		ratingBar = (RatingBar)findViewById(R.id.app_rating_rating);
		ratingText = (TextView)findViewById(R.id.app_rating_label);

		commentContent = (EditText) this
				.findViewById(R.id.comment_et);
		
		userName = (EditText) this
				.findViewById(R.id.name_et);
				
        userName_edit_bg = (ImageView) findViewById(R.id.name_et_bg);
        commentContent_edit_bg = (ImageView) findViewById(R.id.comment_et_bg);
        
        userName.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus){
                   userName_edit_bg.setBackgroundResource(R.drawable.input_box); 
                }else{
                    userName.setSelection(userName.length());
                    userName_edit_bg.setBackgroundResource(R.drawable.input_box_n); 
                }
           }
            
        });
        
        commentContent.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus){
                    commentContent_edit_bg.setBackgroundResource(R.drawable.input_box); 
                }else{
                    commentContent.setSelection(commentContent.length());
                    commentContent_edit_bg.setBackgroundResource(R.drawable.input_box_n); 
                }
           }
            
        });

		// A logged-in user with a non-empty nickname gets it prefilled, and focus moves straight
		// to the comment box.
		if (LoginHelper.getInstance().getIsLogged()
				&& LoginHelper.getInstance().getUserNickName().length() > 0)
		{
			userName.setText(LoginHelper.getInstance().getUserNickName());
			userName.setSelection(userName.length());
			commentContent.requestFocus();
		}
		errorView = (TextView) this
				.findViewById(R.id.error_tv);
		submit = this
				.findViewById(R.id.submit_button);
		errorView.setVisibility(View.INVISIBLE);
		
		mAnidot = (AnimationDot)findViewById(R.id.pd_commit);
		
		userName.setHint("星云用户");
		commentContent.setHint("评论内容（最多140字）");
		
		ratingBar.setEnabled(true);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
		{

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser)
			{
				// A user change cancels the pending fill animation, so the animation cannot
				// overwrite the chosen rating.
				if( fromUser )
				starHandler.removeCallbacks(starRunnable);
				String m = "";
				// Truncated rating 1 to 5 maps to a label. 0 leaves the label empty.
				switch( (int)rating )
				{
				case 1:
					m = "不推荐";
					break;
				case 2:
					m = "很一般";
					break;
				case 3:
					m = "还不错";
					break;
				case 4:
					m = "推荐";
					break;
				case 5:
					m = "强力推荐";
					break;
				}
				ratingText.setText(m);
			}});

		
		submit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				postComment();
			}
		});
		
		rateLayout = findViewById(R.id.comment_rating_layout);
		if (type == APP_DETAILS)
		{
			// The fill animation starts only when the rating row is shown.
			starHandler.post(starRunnable);
			rateLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			rateLayout.setVisibility(View.GONE);
		}
		
	}
	
	Handler starHandler = new Handler();
	/**
	 * cnt lives in the runnable, so the animation plays once per activity. Each run sets cnt
	 * stars, lowers speed by 50 and reposts. Rating 1 waits 250 ms, then 200, 150, 100 and 50. The
	 * sixth run sees cnt 6 and stops, leaving 5 stars.
	 */
	Runnable starRunnable = new Runnable()
	{
		int cnt = 0;
		int speed = 300;
		@Override
		public void run()
		{
			if( ++cnt > 5 )
			{
				starHandler.removeCallbacks(starRunnable);
				return;
			}
			ratingBar.setRating(cnt);
			speed -= 50;
			starHandler.postDelayed(this, speed);
		}
		
	};

	/**
	 * Holds the activity so the result can be passed back through postFormCallback from the
	 * background thread.
	 */
	static class PostForm extends AsyncTask<String, Void, Void> {
		private final CommentActivity activity;

		PostForm(CommentActivity activity) {
			this.activity = activity;
		}

		private void postData(String url, String form) {
			System.out.println(form);
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(url);
			StringEntity params;
			try {
				params = new StringEntity(form, "utf-8");
				params.setContentType("application/x-www-form-urlencoded");
			} catch (java.nio.charset.UnsupportedCharsetException e) {
				e.printStackTrace();
				return;
			}
			request.setEntity(params);

			try {
				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() == 200) {
					String resultStr = null;
					InputStream is = response.getEntity().getContent();
					if (response.getEntity().isChunked()) {
						StringBuilder sb = new StringBuilder();
						byte[] bs = new byte[256];
						int len;
						// Reads 256-byte chunks until read returns 0 or -1 and appends each one as
						// text.
						while ((len = is.read(bs, 0, bs.length)) != 0 && len != -1) {
							sb.append(new String(bs, 0, len));
						}
						resultStr = sb.toString();
					} else {
						// For a known length, it reads until count bytes arrive or the stream
						// ends. A length of 0 or an unknown length (-1) leaves resultStr null,
						// which reports -1.
						int count = (int) response.getEntity().getContentLength();
						if (count > 0) {
							byte[] buff = new byte[count];
							int off = 0;
							int n;
							while (off < count && (n = is.read(buff, off, count - off)) != -1) {
								off += n;
							}
							resultStr = new String(buff, 0, off);
						}
					}
					// The server's "rtn" value is passed on as the result code. A body without
					// "rtn", or one that is not JSON, throws and reports 1 below.
					if (resultStr != null) {
						JSONObject jsonobj = new JSONObject(resultStr);
						activity.postFormCallback(jsonobj.getInt("rtn"));
					} else {
						activity.postFormCallback(-1);
					}
				} else {
					activity.postFormCallback(1);
				}
			} catch (Exception e) {
				// Network, parse and stream failures all collapse into result code 1.
				activity.postFormCallback(1);
			} finally {
				// Runs on every path out of the try, so each request's connections are released.
				httpClient.getConnectionManager().shutdown();
			}
		}

		@Override
		protected Void doInBackground(String... strings) {
			// strings[0] is the URL and strings[1] the form body, as passed by postComment.
			postData(strings[0], strings[1]);
			return null;
		}
	}
	
}
