/*
 * Adapts the list of contact strings to rows whose sizes derive from the width passed in. Each
 * getView call inflates a new row by resource name and sizes its text, icon and container. When
 * the string has a colon, the row shows text built by KeywordHighlighter that colors the part
 * after the first colon; entries without a colon are shown as plain text.
 */
package com.kernal.smartvision.hz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kernal.smartvision.app.utils.KeywordHighlighter;

import java.util.ArrayList;
import java.util.List;

public class AboutListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The constructor stores the caller's list itself, not a copy.
	 */
	private List<String> items = new ArrayList<String>();
	/**
	 * These view fields are overwritten on every getView call and refer to the last row built.
	 */
	private ImageView itemIcon;
	private TextView specText;
	private RelativeLayout specLayout;
	private Context context;
	private int width;
	private int height;
	private KeywordHighlighter highlighter;
	public AboutListAdapter(Context context,  List<String> items,int width,int height){
		this.inflater=LayoutInflater.from(context);
		this.items = items;
		this.height =height;
		this.width = width;
		this.context=context;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not used, so every call builds a new row view.
		View rowView=inflater.inflate(context.getResources().getIdentifier("list_about_hz_item", "layout", context.getPackageName()),null);
		itemIcon = (ImageView)rowView.findViewById(context.getResources().getIdentifier("iv_about_english_item", "id", context.getPackageName()));
		specText = (TextView)rowView.findViewById(context.getResources().getIdentifier("tv_sdk_specification", "id", context.getPackageName()));
		specLayout = (RelativeLayout)rowView.findViewById(context.getResources().getIdentifier("layout_sdk_specification", "id", context.getPackageName()));

		RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// With a width of 600, the text margin is 30, the icon is 18 by 18 at left 552, and the
		// row height is 60 pixels.
		textViewParams.leftMargin = (int) (width * 0.05);
		specText.setLayoutParams(textViewParams);

		RelativeLayout.LayoutParams imgViewParams = new RelativeLayout.LayoutParams((int) (width * 0.03), (int) (width * 0.03));
		imgViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imgViewParams.leftMargin = (int) (width * 0.92);
		itemIcon.setLayoutParams(imgViewParams);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,(int) (width * 0.1));
		specLayout.setLayoutParams(layoutParams);
		// Only the segment between the first and second colon is highlighted, and a string with no
		// colon yields one element and takes the plain branch.
		String[] contentStr = items.get(position).split(":");
		if(contentStr.length>1){
			highlighter=new KeywordHighlighter(context,items.get(position), contentStr[1], context.getResources().getIdentifier("blue", "color", context.getPackageName())).highlight();
			specText.setText(highlighter.getSpannable());
		}else{
			specText.setText(items.get(position));
		}
		return rowView;
	}


}
