/*
 * Stand-in for the outside feedback SDK's conversation screen (Umeng com.umeng.fb.ConversationActivity).
 * It shows a text box and a send button; sent texts are kept in memory only and go nowhere.
 */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ConversationActivity extends Activity implements View.OnClickListener {

    /** Texts the user sent, in order. */
    public static final List<String> sent = new ArrayList<String>();

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("意见反馈");
        root.addView(title);
        input = new EditText(this);
        input.setHint("请输入您的意见和建议");
        root.addView(input);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(this);
        root.addView(send);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        String text = input.getText().toString().trim();
        if (text.length() > 0) {
            sent.add(text);
            input.setText("");
        }
    }
}
