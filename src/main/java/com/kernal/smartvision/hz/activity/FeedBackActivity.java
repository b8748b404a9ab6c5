/*
 * Collects free-text feedback plus an optional contact string and hands them to FeedbackTask when
 * the submit button is tapped. onCreate reads the display size first. initViews then sizes and
 * places every view as a fraction of that width and height, sets live "(count/limit)" labels, and
 * attaches text watchers that trim input beyond 500 and 70 characters. Touches outside the focused
 * text field hide the keyboard, and the back button and back key both set RESULT_OK and finish
 * with the same animation pair.
 */
package com.kernal.smartvision.hz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kernal.smartvision.app.utils.FeedbackTask;
import com.kernal.smartvision.app.utils.NetworkUtils;

public class FeedBackActivity extends Activity implements View.OnClickListener {
	private EditText  contactInput ,feedbackInput;
	private TextView feedbackLabel,feedbackCount,contactCount,contactLabel,productText;
	private RelativeLayout feedbackInfoLayout,contactLayout,feedbackLayout;
	private ImageButton backButton,submitButton;
	/**
	 * Filled in onCreate before initViews runs.
	 */
	private DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * Character limits shown in the count labels and enforced by the text watchers in initViews.
	 */
	private int maxFeedbackLength = 500;
	private int maxContactLength = 70;
	private FrameLayout feedbackFrame;
	/**
	 * Precondition: screenWidth and screenHeight are already set, since every size here is a
	 * fraction of them. Views are found by resource name through getIdentifier, which returns 0
	 * for an unknown name, so a renamed id gives a null view and a NullPointerException on its
	 * first use below.
	 */
	private void initViews() {
		// 初始化控件
		feedbackCount = (TextView)findViewById(getResources().getIdentifier("tv_yourfeedback_words", "id", getPackageName()));
		backButton = (ImageButton)findViewById(getResources().getIdentifier("btn_about_english_feedback_back", "id", getPackageName()));
		submitButton = (ImageButton)findViewById(getResources().getIdentifier("imgbtn_submit_feedback", "id", getPackageName()));
		feedbackInfoLayout = (RelativeLayout)findViewById(getResources().getIdentifier("layout_feedback_infos", "id", getPackageName()));
		contactLayout = (RelativeLayout)findViewById(getResources().getIdentifier("layout_contect_way", "id", getPackageName()));
		feedbackInput = (EditText)findViewById(getResources().getIdentifier("ET_yourfeedback_words", "id", getPackageName()));
		contactInput = (EditText)findViewById(getResources().getIdentifier("ET_contect_way_words", "id", getPackageName()));
		contactLabel = (TextView)findViewById(getResources().getIdentifier("tv_contect_way", "id", getPackageName()));
		contactCount = (TextView)findViewById(getResources().getIdentifier("tv_contect_way_words", "id", getPackageName()));
		productText = (TextView)findViewById(getResources().getIdentifier("tv_about_english_feedback_product", "id", getPackageName()));
		feedbackLabel = (TextView)findViewById(getResources().getIdentifier("tv_yourfeedback", "id", getPackageName()));
		feedbackLayout = (RelativeLayout)findViewById(getResources().getIdentifier("relayout_feedblack", "id", getPackageName()));
		feedbackFrame = (FrameLayout)findViewById(getResources().getIdentifier("FLayout_feedback", "id", getPackageName()));
		//设置样式
		submitButton.setOnClickListener(this);
		// On a 1080 by 1920 screen this box is 972 by 768 pixels with its top at 96, so it ends at
		// 864, just above the contact box placed at 960 below.
		RelativeLayout.LayoutParams feedbackInfoParams = new RelativeLayout.LayoutParams((int)(screenWidth * 0.9), (int)(screenHeight * 0.4));
		feedbackInfoParams.topMargin = (int)(screenHeight * 0.05);
		feedbackInfoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		feedbackInfoLayout.setLayoutParams(feedbackInfoParams);
		// A height of 0.2 and a top margin of 0.5 of the screen height, so on a 1920-pixel screen
		// it spans 960 to 1344.
		RelativeLayout.LayoutParams contectWayParams = new RelativeLayout.LayoutParams((int)(screenWidth * 0.9), (int)(screenHeight * 0.2));
		contectWayParams.topMargin = (int)(screenHeight * 0.5);
		contectWayParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contactLayout.setLayoutParams(contectWayParams);
		//反馈标识
		RelativeLayout.LayoutParams feedbackTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		feedbackTvParams.topMargin = (int)(screenHeight * 0.02);
		feedbackTvParams.leftMargin = (int)(screenWidth * 0.03);
		feedbackLabel.setLayoutParams(feedbackTvParams);
		//反馈字数统计提示
		RelativeLayout.LayoutParams feedbackCountTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		feedbackCountTvParams.topMargin = (int)(screenHeight * 0.02);
		// The count sits at 70 percent of the width on the same line as the label at 3 percent,
		// since both have the same top margin.
		feedbackCountTvParams.leftMargin = (int)(screenWidth * 0.7);
		feedbackCount.setLayoutParams(feedbackCountTvParams);
		// Starts at zero, and the watcher rewrites it on every edit.
		feedbackCount.setText("(0/"+maxFeedbackLength+")");
		//反馈输入框
		RelativeLayout.LayoutParams feedbackInputParams = new RelativeLayout.LayoutParams((int)(screenWidth * 0.85), (int)(screenHeight * 0.28));
		feedbackInputParams.topMargin = (int)(screenHeight * 0.08);
		feedbackInputParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		feedbackInput.setLayoutParams(feedbackInputParams);
		//联系方式标识
		RelativeLayout.LayoutParams contectTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		contectTvParams.topMargin = (int)(screenHeight * 0.02);
		contectTvParams.leftMargin = (int)(screenWidth * 0.03);
		contactLabel.setLayoutParams(contectTvParams);
		//联系方式字数统计提示
		RelativeLayout.LayoutParams contectCountTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		contectCountTvParams.topMargin = (int)(screenHeight * 0.02);
		contectCountTvParams.leftMargin = (int)(screenWidth * 0.7);
		contactCount.setLayoutParams(contectCountTvParams);
		contactCount.setText("(0/"+maxContactLength+")");
		//联系方式输入
		RelativeLayout.LayoutParams  contectInputParams= new RelativeLayout.LayoutParams((int)(screenWidth * 0.85), (int)(screenHeight * 0.1));
		contectInputParams.topMargin = (int)(screenHeight * 0.08);
		contectInputParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contactInput.setLayoutParams(contectInputParams);
		contactInput.setHint(getString(getResources().getIdentifier("ContectWay", "string", getPackageName())));
		contactInput.setHintTextColor(Color.rgb(240, 240, 240));
		//提交按钮
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams((int)(screenWidth * 0.85), (int)(screenHeight * 0.06));
		// A top at 0.75 of the height places the button below the contact box, which ends at 0.7.
		buttonParams.topMargin = (int)(screenHeight * 0.75);
		buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		submitButton.setLayoutParams(buttonParams);
		submitButton.setOnClickListener(this);
		//反馈界面的背景布局
		RelativeLayout.LayoutParams feedbackLayoutParams = new RelativeLayout.LayoutParams(screenWidth, (int)(screenHeight * 0.94));
		feedbackLayoutParams.topMargin = (int)(screenHeight * 0.06);
		feedbackLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		feedbackLayout.setLayoutParams(feedbackLayoutParams);
		RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(screenWidth, (int)(screenHeight * 0.0625));
		frameLayoutParams.topMargin = 0;
		frameLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		feedbackFrame.setLayoutParams(frameLayoutParams);
		//返回按钮
		backButton.setOnClickListener(this);
		RelativeLayout.LayoutParams productTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		productTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		productTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
		productText.setLayoutParams(productTextParams);
		//对联系方式 输入框添加事件监听
		contactInput.addTextChangedListener(new TextWatcher() {
			private CharSequence changedText;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void afterTextChanged(Editable s) {
				final int wordNum = maxContactLength - s.length();
				contactCount.setText("(" + s.length() + "/"+maxContactLength+")");
				// The cursor range is read after the edit, so it marks the end of what was just
				// typed or pasted.
				selectionStart = contactInput.getSelectionStart();
				selectionEnd = contactInput.getSelectionEnd();
				// Runs only when the text is over the limit. The characters over it are dropped from
				// those just before the cursor: with the cursor at the end, 72 characters lose the
				// last 2 and the cursor goes to 70. setText re-enters this
				// watcher, but the text is then within the limit, so it stops.
				if (changedText.length() > maxContactLength) {
					if (contactInput.getText().toString().length() <= maxContactLength) {
						s.delete(selectionStart-1, selectionEnd);
						int newSelection = selectionStart;
						contactInput.setText(s);
						contactInput.setSelection(newSelection);
					} else {
						// The excess is cut just before the cursor, so a paste in the middle keeps
						// the text after it: 73 characters with the cursor at 40 lose positions 37
						// to 40 and leave the cursor at 37.
						int newSelection = selectionEnd - (s.length() - maxContactLength);
						s.delete(newSelection, selectionEnd);
						contactInput.setText(s);
						contactInput.setSelection(newSelection);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// onTextChanged always runs before afterTextChanged, so changedText is set before it
				// is read.
				changedText = s;
			}
		});
		//对反馈输入框添加事件监听
		feedbackInput.addTextChangedListener(new TextWatcher() {
			private CharSequence changedText;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void afterTextChanged(Editable s) {
				final int wordNum = maxFeedbackLength - s.length();
				feedbackCount.setText("(" + s.length()
						+ "/"+maxFeedbackLength+")");
				selectionStart = feedbackInput.getSelectionStart();
				selectionEnd = feedbackInput.getSelectionEnd();
				if (changedText.length() > maxFeedbackLength) {
					if (feedbackInput.getText().length() <= maxFeedbackLength) {
						s.delete(selectionStart-1, selectionEnd);
						int newSelection = selectionStart;
						feedbackInput.setText(s);
						feedbackInput.setSelection(newSelection);
					} else {
						int newSelection = selectionEnd - (s.length() - maxFeedbackLength);
						s.delete(newSelection, selectionEnd);
						feedbackInput.setText(s);
						feedbackInput.setSelection(newSelection);
					}
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Stored so afterTextChanged can compare the new length with the limit.
				changedText =  s;
			}
		});
	}

	/**
	 * Display size in pixels, set in onCreate from DisplayMetrics before initViews reads it, and
	 * zero until then.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * 触摸点是否在指定的EditText之外
	 *
	 * @param view 指定域
	 * @param event event
	 */
	public boolean isTouchOutside(View view, MotionEvent event) {
		// With no focused view there is no window token to hide the keyboard from, so the caller
		// takes no action.
		if (view == null) {
			return false;
		} else if (view instanceof EditText) {
			// getLocationInWindow gives the field's window position, which is compared with the
			// event's x and y as they reach the activity. The comparisons are strict, so a touch
			// exactly on an edge counts as outside: with left 30 and width 300, an x of 30 or 330
			// returns true.
			int[] location = {0, 0};
			view.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int right = left + view.getWidth();
			int bottom = top + view.getHeight();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// true if touch on the EditText view
				return false;
			} else {
				return true;
			}
		} else {
			// Focus on any view other than an EditText never hides the keyboard.
			return false;
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			// Only ACTION_DOWN is checked, so the keyboard hides at the start of a tap, and the
			// event still goes through normal dispatch so the tapped view receives it too.
			case MotionEvent.ACTION_DOWN:
				View view = getCurrentFocus();
				if (isTouchOutside(view, event)) {
					InputMethodManager inputMethodManager = (InputMethodManager)
							getSystemService(INPUT_METHOD_SERVICE);
					if (inputMethodManager != null) {
						inputMethodManager.hideSoftInputFromWindow(
								view.getWindowToken(), 0);
					}
				}
				return super.dispatchTouchEvent(event);
		}
		// Other actions go straight to the window's views, and onTouchEvent runs only when none of
		// them consumed the event.
		if (getWindow().superDispatchTouchEvent(event)) {
			return true;
		}
		return onTouchEvent(event);
	}
	@Override
	public void onClick(View v) {
		// Ids are resolved by name on each click and compared with the clicked view's id.
		if(getResources().getIdentifier("btn_about_english_feedback_back", "id", getPackageName()) == v.getId())
		{
			setResult(RESULT_OK, new Intent(this, AboutActivity.class));
			finish();
			overridePendingTransition(getResources().getIdentifier("activity_open_start", "anim", getPackageName()), getResources().getIdentifier("activity_open_enter", "anim", getPackageName()));
		}
		else if(getResources().getIdentifier("imgbtn_submit_feedback", "id", getPackageName()) == v.getId()) {
			// Empty feedback shows a centered toast asking for text instead of sending, while the
			// contact field may be left empty.
			if (feedbackInput.getText().length() > 0) {
				if (NetworkUtils.isConnected(FeedBackActivity.this)) {
					// The task runs only for a Wi-Fi or mobile connection; if NetworkUtils reports
					// a connection of neither kind, nothing is sent and no message is shown.
					if (NetworkUtils.isWifiConnected(this) || NetworkUtils.isMobileConnected(this))
						new FeedbackTask(getApplicationContext(), feedbackInput, contactInput, this).execute();
				} else {
					Toast toast = new Toast(FeedBackActivity.this);
					View toastView = LayoutInflater.from(FeedBackActivity.this).inflate(getResources().getIdentifier("toast_hz_layout", "layout", getPackageName()), null);
					TextView toastTv = (TextView) toastView.findViewById(getResources().getIdentifier("showToastInformation", "id", getPackageName()));
					toastTv.setText(getString(getResources().getIdentifier("please_connect_network", "string", getPackageName())));
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setView(toastView);
					toast.show();
				}
			} else {
				Toast toast = new Toast(FeedBackActivity.this);
				View toastView = LayoutInflater.from(FeedBackActivity.this).inflate(getResources().getIdentifier("toast_hz_layout", "layout", getPackageName()), null);
				TextView toastTv = (TextView) toastView.findViewById(getResources().getIdentifier("showToastInformation", "id", getPackageName()));
				toastTv.setText(getString(getResources().getIdentifier("please_write_feedback", "string", getPackageName())));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setView(toastView);
				toast.show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The metrics must be read before initViews, since every size there is a fraction of
		// screenWidth or screenHeight; if the fields were still zero, the views would get zero
		// size.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		setContentView(getResources().getIdentifier("activity_hz_feedback", "layout", getPackageName()));
		screenWidth = metrics.widthPixels ;
		screenHeight = metrics.heightPixels ;
		// Keeps the keyboard closed when the screen appears, until the user taps a field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initViews();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same exit as the back button in onClick, and repeated events from a held key fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			{
				setResult(RESULT_OK, new Intent(this, AboutActivity.class));
				finish();
				overridePendingTransition(getResources().getIdentifier("activity_open_start", "anim", getPackageName()), getResources().getIdentifier("activity_open_enter", "anim", getPackageName()));
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
