/*
 * Lets an internal user pick the API host, port, test-or-production flag and track display, then
 * writes them to preferences and shuts the app down so they take effect on the next start.
 * initViews must run before loadSettings, because loadSettings fills the views it looks up.
 * loadSettings reads the stored values into the labels and copies the labels into the edit fields.
 * The checkbox switches between showing labels and showing edit fields, and each picker dialog
 * writes its choice into both. saveSettings reads only the edit fields and the two status labels.
 */
package com.melredor.zhuanba.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.bean.Constdata;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.utils.ActivityManager2;
import com.melredor.zhuanba.utils.CacheUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.ProcessKiller;

public class DeveloperActivity extends SwipeBackActivity implements
		OnClickListener {

	/**
	 * The status labels also hold the chosen state: saveSettings turns them back into booleans by
	 * comparing their text with the dialog option strings.
	 */
	private TextView portText, httpText, testStatusText, trackStatusText,tbTrackStatusText;
	private Button commitButton;
	private EditText portInput, httpInput;
	private CheckBox editCheckBox;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_dveloper);
		applyStatusBarLayoutViews(findViewById(R.id.head_layout),findViewById(R.id.rl_head_content));
		initViews();
		loadSettings();
	}

	private void initViews() {
		portInput = (EditText) findViewById(R.id.et_port);
		httpInput = (EditText) findViewById(R.id.et_http);
		portText = (TextView) findViewById(R.id.tv_port);
		httpText = (TextView) findViewById(R.id.tv_http);
		testStatusText = (TextView) findViewById(R.id.tv_test);
		editCheckBox = (CheckBox) findViewById(R.id.cb_edit);
		trackStatusText = (TextView) findViewById(R.id.tv_show_track);
		tbTrackStatusText = (TextView) findViewById(R.id.tv_show_tb_track);
		commitButton = (Button) findViewById(R.id.bt_commit);
		((TextView) findViewById(R.id.tv_title_recent)).setText("内部设置");
	}

	private void loadSettings() {
		// saveSettings stores the host with the port appended, so the port is stripped off here
		// for display. A value made of a scheme, a host ending in com and port 8000 splits on ':'
		// into three pieces, and only the first two are rejoined.
		String url = PrefUtils.getString(this, "qmm_i_host", ApiUrls.baseUrl);
		if (url.contains("com:")) {
			if (url.split(":").length > 2) {
				url = url.split(":")[0] + ":" + url.split(":")[1];
			}
			portText.setText(PrefUtils.getString(this, "qmm_i_port", String.valueOf(ApiUrls.port)));
		} else {
		// A host without a port shows the 无 marker, which saveSettings reads as "no port".
		portText.setText("无");
		}
		httpText.setText(url);
		testStatusText.setText(PrefUtils.getBoolean(this, "qmm_i_is_test", Constdata.QMM_DEBUG) ?
				"测试" : "线上");
		trackStatusText.setText(PrefUtils.getBoolean(this, "qmm_i_show_track", Constdata.QMM_DEBUG) ? 
				"显示track" : "不显示track");
		// The edit fields start from the label text, so committing without edits writes back the
		// same host and port.
		httpInput.setText(httpText.getText());
		portInput.setText(portText.getText());
		httpText.setOnClickListener(this);
		portText.setOnClickListener(this);
		portInput.setOnClickListener(this);
		httpInput.setOnClickListener(this);
		testStatusText.setOnClickListener(this);
		trackStatusText.setOnClickListener(this);
		tbTrackStatusText.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		editCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked shows the editable fields and hides the labels; unchecked does the
				// reverse. The dialogs update both sets of views either way, so the two stay in
				// step.
				if (isChecked) {
					httpInput.setVisibility(View.VISIBLE);
					portInput.setVisibility(View.VISIBLE);
					portText.setVisibility(View.GONE);
					httpText.setVisibility(View.GONE);
				} else {
					httpInput.setVisibility(View.GONE);
					portInput.setVisibility(View.GONE);
					portText.setVisibility(View.VISIBLE);
					httpText.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The edit field and the label for a value open the same picker.
		case R.id.et_port:
		case R.id.tv_port:
			showPortDialog();
			break;
		case R.id.et_http:
		case R.id.tv_http:
			showHttpDialog();
			break;
		case R.id.tv_test:
			showTestDialog();
			break;
		case R.id.tv_show_track:
			showTrackDialog();
			break;
		case R.id.bt_commit:
			saveSettings();
			break;
		}
	}

	private void showPortDialog() {
		// The last entry is the no-port marker; choosing it makes saveSettings store the host with
		// no port suffix.
		final String[] port = new String[] { "8000", "7999", "7998", "7997", "7996","无"};
		Dialog dialog = new AlertDialog.Builder(this).setItems(port,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						portInput.setText(port[which]);
						portText.setText(port[which]);
						dialog.dismiss();
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void showTestDialog() {
		final String[] options = new String[] { "测试", "线上" };
		Dialog dialog = new AlertDialog.Builder(this).setItems(options,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						testStatusText.setText(options[which]);
						dialog.dismiss();
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	private void showTrackDialog(){
		final String[] options = new String[] { "显示track", "不显示track" };
		Dialog dialog = new AlertDialog.Builder(this).setItems(options,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						trackStatusText.setText(options[which]);
						dialog.dismiss();
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	private void showHttpDialog() {
		final String[] http = new String[] {
				"http://www.shop-main.example",
				"http://webserver1.app-server.example",
				"http://webserver2.app-server.example",
				"http://webserver3.app-server.example",
				"http://test.app-server.example"};
		Dialog dialog = new AlertDialog.Builder(this).setItems(http,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						httpInput.setText(http[which]);
						httpText.setText(http[which]);
						dialog.dismiss();
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}


	private void saveSettings() {
		try {
			String port = portInput.getText().toString();
			String http = httpInput.getText().toString();
			// These two hosts are always saved without a port, whatever port was chosen.
			if("http://www.shop-main.example".equals(http) || "http://imgserver.app-server.example:6180".equals(http)) {
				port = "无";
			}
			// The port is joined onto the host here as well as stored on its own, which is why
			// loadSettings strips it off again.
			if(!"无".equals(port)){
				http = http + ":" + port;
			}
			PrefUtils.putString(this, "qmm_i_port", port);
			PrefUtils.putString(this, "qmm_i_host", http);
			// The flags are set by exact text match, so the label texts must stay identical to the
			// dialog options.
			PrefUtils.putBoolean(this, "qmm_i_is_test", "测试".equals(testStatusText.getText().toString()));
			PrefUtils.putBoolean(this, "qmm_i_show_track", "显示track".equals(trackStatusText.getText().toString()));
			// Runs only after all preferences are written. Any exception before finish shows the
			// generic error toast, and the screen stays open.
			clearAppData(this);
			showToast("请退出，杀掉app进程，重新进入");
			finish();
		} catch (Exception e) {
			showToast("设置错误");
		}
	}
	
	private void clearAppData(Activity activity) {
		// Clears the tracked activities first, then the cache directory, then calls ProcessKiller
		// with an empty name array.
		ActivityManager2.getInstance(activity).clearAll();
		CacheUtils.clear(CacheUtils.getCacheDir(activity));
		ProcessKiller.kill(activity, new String[] {});
	}
}
