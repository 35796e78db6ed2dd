/*
 * Shows a dialog that makes the audio file at a given path the phone ringtone, the notification
 * sound or the alarm sound. The constructor inflates the menu layout and wires each row to dismiss
 * the dialog and then call a listener that it creates itself. That listener calls setMyRingtone
 * with the matching type code and shows a toast. setMyRingtone registers the file in the media
 * store with flags for that type, reuses the file's existing row if the insert yields none, and
 * sets that row's content URI as the system default.
 */
package com.cyvolio.appmarket.app.tab.download.helper;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.ui.CustomToast;

import java.io.File;

public class SettingRingMenu extends Dialog {
	Context mContext;
	String mFilePath;

	/**
	 * Type codes accepted by setMyRingtone; each one picks a set of IS_* flags and a
	 * RingtoneManager type.
	 */
	public static final int RING_TYPE_PHONE = 0;
	public static final int RING_TYPE_MESSAGE = 1;
	public static final int RING_TYPE_ALARM = 2;

	private TextView mTitle;
	private TextView mItemPhoneRing;
	private TextView mItemMessageRing;
	private TextView mItemAlarmRing;

	public SettingRingMenu(Context context, String path) {
		super(context, R.style.MyMenuDialog);
		mContext = context;
		mFilePath = path;
		// The click handlers below read this field when a row is tapped and skip the call if it is
		// null.
		mOnClickListener = new OnClickListener() {
			@Override
			public void onClickItemPhoneRing() {
				setMyRingtone(mContext, mFilePath, RING_TYPE_PHONE);
				CustomToast.makeText(getContext(), getContext().getString(R.string.setting_ring_succ), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onClickItemMessageRing() {
				setMyRingtone(mContext, mFilePath, RING_TYPE_MESSAGE);
				CustomToast.makeText(getContext(), getContext().getString(R.string.setting_ring_succ), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onClickItemAlarmRing() {
				setMyRingtone(mContext, mFilePath, RING_TYPE_ALARM);
				CustomToast.makeText(getContext(), getContext().getString(R.string.setting_ring_succ), Toast.LENGTH_SHORT).show();
			}
		};

		LayoutInflater mFactory = LayoutInflater.from(mContext);
		View mLayout = mFactory.inflate(R.layout.menu_setting_ringtone, null);
		mTitle = (TextView) mLayout.findViewById(R.id.title);
		mItemPhoneRing = (TextView) mLayout.findViewById(R.id.item_phone_ring);
		mItemMessageRing = (TextView) mLayout.findViewById(R.id.item_msg_ring);
		mItemAlarmRing = (TextView) mLayout.findViewById(R.id.item_alarm_ring);

		setContentView(mLayout);

		mItemPhoneRing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dismissing before the callback closes the menu whichever row is picked.
				dismiss();
				if (mOnClickListener != null) {
					mOnClickListener.onClickItemPhoneRing();
				}
			}
		});
		mItemMessageRing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				if (mOnClickListener != null) {
					mOnClickListener.onClickItemMessageRing();
				}
			}
		});
		mItemAlarmRing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				if (mOnClickListener != null) {
					mOnClickListener.onClickItemAlarmRing();
				}
			}
		});
		// A tap outside the dialog closes it without setting any sound.
		setCanceledOnTouchOutside(true);
	}
	
	/**
	 * One callback per menu row.
	 */
	public interface OnClickListener {
		void onClickItemPhoneRing();

		void onClickItemMessageRing();
		
		void onClickItemAlarmRing();
	}

	private static final String TAG = "SettingRingMenu";
	OnClickListener mOnClickListener;

	/**
	 * Here filePath must not be null, because new File(null) throws. A type outside 0 to 2 puts no
	 * IS_* flags and falls through to RingtoneManager.TYPE_ALL at the end.
	 */
	public static void setMyRingtone(Context context, String filePath, int type) {

		File sdfile = new File(filePath);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
		values.put(MediaStore.MediaColumns.SIZE, sdfile.length());
		// This MIME type is a fixed wildcard and is not derived from the file's extension.
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		// set type
		if (type == RING_TYPE_PHONE) {
			// Exactly one of the flags is set to true, so the row is listed under a single sound
			// category and not as music.
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		} else if (type == RING_TYPE_MESSAGE) {
			values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		} else if (type == RING_TYPE_ALARM) {
			values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, true);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		}

		// The media store table (internal or external audio) is chosen from the path.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
		// The row URI returned by the insert, or the existing row for this file, is what becomes
		// the system default, not the file path itself.
		Uri newUri = context.getContentResolver().insert(uri, values);
		// With no inserted row, the existing row whose DATA equals the absolute path is found, its
		// URI is built from its _ID, and it is updated with the same values. If no such row
		// exists, the method returns without changing any default.
		if (newUri == null) {
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns._ID },
					MediaStore.MediaColumns.DATA + "=?", new String[] { sdfile.getAbsolutePath() }, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						newUri = ContentUris.withAppendedId(uri, cursor.getLong(0));
						context.getContentResolver().update(newUri, values, null, null);
					}
				} finally {
					// The finally block closes the cursor even if reading the id or the update
					// throws.
					cursor.close();
				}
			}
			if (newUri == null) {
				return;
			}
		}
		// For example, type 1 maps to TYPE_NOTIFICATION and type 2 to TYPE_ALARM, and any other
		// value maps to TYPE_ALL.
		RingtoneManager.setActualDefaultRingtoneUri(context,
				type == RING_TYPE_PHONE ? RingtoneManager.TYPE_RINGTONE
						: type == RING_TYPE_MESSAGE ? RingtoneManager.TYPE_NOTIFICATION : type == RING_TYPE_ALARM ? RingtoneManager.TYPE_ALARM
								: RingtoneManager.TYPE_ALL, newUri);
	}
}
