/*
 * Runs a feedback submission off the main thread and reports the outcome on it. doInBackground
 * calls sendFeedback, which passes the two text fields to EmailService.sendFeedbackEmail with the
 * app name as subject and stores the returned code in the result field. onPostExecute then calls
 * showResult, which reads that field rather than its argument. On code 0 it shows a thank-you
 * toast and closes the activity with RESULT_OK; any other code shows a failure toast and leaves
 * the activity open.
 */
package com.kernal.smartvision.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kernal.smartvision.hz.activity.AboutActivity;

public class FeedbackTask extends AsyncTask{
		
	private Context context;
	private EditText contentInput;
	private EditText contactInput;
	/**
	 * Starts at 1, so the failure branch is shown unless the service answers 0.
	 */
	private int result = 1;
	private Activity activity;
	
	public  FeedbackTask(Context context,EditText contentInput,EditText contactInput,Activity activity) {
		this.context = context;
		this.contactInput = contactInput;
		this.contentInput = contentInput;
		this.activity = activity;
	}
	
	protected String sendFeedback(String... params) {
		// When the contact field is empty, an empty string is sent as the contact.
		if(contactInput.getText().length() > 0){						
			result = EmailService.sendFeedbackEmail(context.getString(context.getResources().getIdentifier("app_name", "string", context.getPackageName())),contentInput.getText().toString(), contactInput.getText().toString(),"");
		}else{		
			result = EmailService.sendFeedbackEmail(context.getString(context.getResources().getIdentifier("app_name", "string", context.getPackageName())),contentInput.getText().toString(), "","");
		}			
		// Returns null; the outcome reaches showResult through the result field instead.
		return null;
	}
	
	
	protected void showResult(String resultInfo) {
		super.onPostExecute(resultInfo);
		if(result == 0){	
			Toast toast = new Toast(context);
			// Layout, view id and strings are looked up by name at runtime through getIdentifier,
			// so resources with these names must exist in the app package.
			View toastView = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("toast_hz_layout", "layout", context.getPackageName()), null);
			TextView toastText=(TextView)toastView.findViewById(context.getResources().getIdentifier("showToastInformation", "id", context.getPackageName()));
			toastText.setTextColor(Color.WHITE);
			toastText.setText(context.getString(context.getResources().getIdentifier("thank_you", "string", context.getPackageName())));
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(toastView);
			toast.show();
			
			// The intent carries no extras; RESULT_OK alone tells the calling activity the
			// feedback was accepted.
			Intent intent = new Intent(context,AboutActivity.class);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
			// Applied right after finish so the closing transition uses these two named animation
			// resources.
			activity.overridePendingTransition(activity.getResources().getIdentifier("activity_open_start", "anim", activity.getPackageName()),
					activity.getResources().getIdentifier("activity_open_enter", "anim", activity.getPackageName()));
		}else {
			Toast toast = new Toast(context);
			View toastView = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("toast_hz_layout", "layout", context.getPackageName()), null);
			TextView toastText=(TextView)toastView.findViewById(context.getResources().getIdentifier("showToastInformation", "id", context.getPackageName()));
			toastText.setText(context.getString(context.getResources().getIdentifier("feedback_failed", "string", context.getPackageName())));
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(toastView);
			toast.show();
		}
	}


	@Override
	protected Object doInBackground(Object... params) {
		return sendFeedback();
	}


	@Override
	protected void onPostExecute(Object result) {
		// The argument is the null returned by doInBackground, cast to String.
		showResult((String) result);
	}
	
}
