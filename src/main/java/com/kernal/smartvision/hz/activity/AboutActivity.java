/*
 * Shows a fixed list of contact entries and turns a tap on each into an action: dialing, composing
 * an email, opening a web page, or opening the feedback screen. initItems fills the one list that
 * both the adapter and the click listener read, so the click code depends on each entry's index
 * and on the text after its first colon. Leaving by the back key or the back button sets RESULT_OK
 * and finishes with the same pair of animations.
 */
package com.kernal.smartvision.hz.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kernal.smartvision.hz.adapter.AboutListAdapter;
import com.kernal.smartvision.app.utils.NetworkUtils;
import com.kernal.smartvision.thocr.MainActivity;
import com.kernal.smartvision.thocr.R;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends AppCompatActivity{
	private ListView aboutList;
	private AboutListAdapter adapter;
	private List<String> items;

	/**
	 * Entry order matters: onItemClick picks its action by index 0 to 4, and entries 0 to 3 must
	 * contain a colon because the click code reads the part after it.
	 */
	private void initItems()
	{
		items = new ArrayList<>();
		items.clear();
		items.add("SDK需求咨询:(010)55501234-100");
		items.add("客服热线:400-555-0100");
		items.add("电子邮箱:support@mail.example");
		items.add("网址:www.ocr-vendor.example ");
		items.add("反馈意见 ");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_about);
		initItems();
		aboutList = (ListView)findViewById(R.id.lvAbout);
		// The dimensions are converted to whole pixels, and the adapter sizes every row from the
		// first of them.
		adapter = new AboutListAdapter(this, items, (int) getResources().getDimension(R.dimen.x320), (int) getResources().getDimension(R.dimen.y400));
		aboutList.setAdapter(adapter);
		aboutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//sdk需求咨询
				if(position == 0)
				{
					try {
						// Only the part before the first hyphen is dialed, so an entry such as
						// "Label:123-45" opens the dialer with 123 and drops the extension; an
						// entry with no colon throws and lands in the catch below.
						String phoneNumber = items.get(position).split(":")[1];
						String[] numberParts = phoneNumber.split("-");
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:"+numberParts[0]));
						startActivity(intent);
					} catch (Exception e) {
						// Any exception here ends in a short message looked up by resource name,
						// including the one startActivity throws when no app handles ACTION_DIAL.
						Toast.makeText(AboutActivity.this, getString(getResources().getIdentifier("unSupport_Call", "string", getPackageName())), Toast.LENGTH_SHORT).show();
					}
				}
				//客服热线
				else if(position == 1){
					try {
						String phoneNumber = items.get(position).split(":")[1];
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:"+phoneNumber));
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(AboutActivity.this, getString(getResources().getIdentifier("unSupport_Call", "string", getPackageName())), Toast.LENGTH_SHORT).show();
					}
				}
				//发送邮件
				else if(position == 2)
				{
					// trim removes the spaces around the address before it becomes the mailto URI.
					String email = items.get(position).split(":")[1].trim();
					String[] tos = {email};
					Uri mailtoUri = Uri.parse("mailto:"+email);
					Intent intent = new Intent(Intent.ACTION_SENDTO, mailtoUri);
					intent.putExtra(Intent.EXTRA_SUBJECT, "示例扫描OCR发送");
					intent.putExtra(Intent.EXTRA_TEXT, "");
					AboutActivity.this.startActivity(Intent.createChooser(intent, "请选择邮件发送软件"));
				}
				//访问网络
				else if(position == 3)
				{
					// The page opens only when NetworkUtils reports a connection; otherwise a
					// centered custom toast asks the user to connect.
					if(NetworkUtils.isConnected(AboutActivity.this))
					{
						try {
							String[] itemParts = items.get(position).split(":");
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("http://"+itemParts[1].trim()));
							startActivity(intent);
						} catch (Exception e) {
						}
					}else{
						Toast toast = new Toast(AboutActivity.this);
						View toastView = LayoutInflater.from(AboutActivity.this).inflate(getResources().getIdentifier("toast_hz_layout", "layout", getPackageName()), null);
						TextView toastTv = (TextView)toastView.findViewById(getResources().getIdentifier("showToastInformation", "id", getPackageName()));
						toastTv.setText(getString(getResources().getIdentifier("please_connect_network", "string", getPackageName())));
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.setView(toastView);
						toast.show();
					}
				}
				//反馈意见
				else if(position == 4)
				{
					Intent intent = new Intent(AboutActivity.this, FeedBackActivity.class);
					// Request code 3 is passed, but onActivityResult only calls super, so the
					// feedback screen's result is not acted on here.
					startActivityForResult(intent, 3);
					overridePendingTransition(getResources().getIdentifier("activity_open_start", "anim", getPackageName()), getResources().getIdentifier("activity_open_enter", "anim", getPackageName()));
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a press counts, and repeats from a held key fall through to the
		// default handling; returning true keeps the default back handling from also running.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			setResult(RESULT_OK, new Intent(this, MainActivity.class));
			finish();
			overridePendingTransition(getResources().getIdentifier("activity_open_start", "anim", getPackageName()), getResources().getIdentifier("activity_open_enter", "anim", getPackageName()));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Does the same as the back key: RESULT_OK, finish, then the exit animation, which is set
	 * after finish so it applies to this transition.
	 */
	public void setAboutBackOnClickListener(View v){
		setResult(RESULT_OK, new Intent(this, MainActivity.class));
		finish();
		overridePendingTransition(getResources().getIdentifier("activity_open_start", "anim", getPackageName()), getResources().getIdentifier("activity_open_enter", "anim", getPackageName()));
	}
}
