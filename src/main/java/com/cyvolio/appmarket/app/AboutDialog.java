/*
 * Builds an about box styled by R.style.xl_dialog, fills its about_version text with s.A() and
 * s.C() joined by a dot, and closes itself when the OK button is tapped; the constructor does all
 * the setup, so the dialog is ready to show once created.
 */
package com.cyvolio.appmarket.app;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.util.s;

/**
 * @ClassName: AboutDialog
 * @Description: “关于”对话框
 */
public class AboutDialog extends Dialog {

	public static final String TAG = "XLDialog";

	private Context mContext;

	public AboutDialog(Context context) {
		super(context, R.style.xl_dialog);
		mContext = context;

		this.initUI();
	}

	private void initUI() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflating with a null parent means the root element's layout attributes from
		// about_dialog have no parent to apply to, so the dialog's window decides the size.
		View view = inflater.inflate(R.layout.about_dialog, null);

		TextView versionText = (TextView) view.findViewById(R.id.about_version);
		String versionName = s.A() + "." + s.C();
		versionText.setText(versionName);

		view.findViewById(R.id.btn_about_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						AboutDialog.this.dismiss();
					}
				});

		setContentView(view);
	}
}
