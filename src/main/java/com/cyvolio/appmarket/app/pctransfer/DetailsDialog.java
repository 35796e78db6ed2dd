/*
 * Modal dialog that shows a file's path, name and formatted size, and closes from its cancel
 * button. setFileDetailsView fills the three text views and can be called again to show another
 * file.
 */
package com.cyvolio.appmarket.app.pctransfer;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.util.CommonUtil;

import java.io.File;

public class DetailsDialog extends Dialog
{
	private View view;
	private TextView txtFileName;
	private TextView txtFileSize;
	private TextView txtPath;
	
	public DetailsDialog(Context context)
	{
		super(context, 2131230725);
		LayoutInflater li = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = li.inflate(2130903133, null);
		
		txtFileName = (TextView) view.findViewById(R.id.txt_name);
		txtFileSize = (TextView) view.findViewById(R.id.txt_fileSize);
		txtPath = (TextView) view.findViewById(R.id.txt_path);
		
		//取消按钮
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});
		
		setContentView(view);
	}
	
	public void setFileDetailsView(File file)
	{
		txtPath.setText(file.getPath());
		txtFileName.setText(file.getName());
		// File.length() gives 0 for a missing file, so a stale path shows a zero size instead of
		// failing.
		txtFileSize.setText(CommonUtil.formatFileSize(file.length()));
	}
}
