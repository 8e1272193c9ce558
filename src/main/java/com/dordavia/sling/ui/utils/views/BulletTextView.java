/*
 * A horizontal pair of the package's TextView children, a bullet and its text, inflated from
 * bullet_text_view into this layout by the constructor. Each setter stores its value and updates
 * the matching child at once, and onFinishInflate pushes the stored text, bullet and color onto
 * both children.
 */
package com.dordavia.sling.ui.utils.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dordavia.utter.mm.R;

public class BulletTextView extends LinearLayout{

	private TextView bulletView,textView;
	String pointText="";
	String bulletText="\u2022";
	/**
	 * Holds a color resource id, not a color value; it is resolved through getResources().getColor
	 * each time it is applied.
	 */
	int textColor=R.color.grey_4;
	public BulletTextView(Context context) {
		super(context);
		initViews(context);
	}
	
	private void initViews(Context context) {
      LayoutInflater inflater = (LayoutInflater) context
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      inflater.inflate(R.layout.bullet_text_view, this);
      bulletView = (TextView) findViewById(R.id.tvBullet);
      textView = (TextView) findViewById(R.id.tvText);
	}

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		textView.setText(pointText);
		bulletView.setText(bulletText);
		textView.setTextColor(getContext().getResources().getColor(textColor));
		bulletView.setTextColor(getContext().getResources().getColor(textColor));
	}

	public void setBulletText(String bulletText) {
		this.bulletText = bulletText;
		bulletView.setText(bulletText);
	}
	
	public void setPointText(String pointText){
		this.pointText=pointText;
		textView.setText(pointText);
	}
	
	public void setColor(int colorId){
		textColor=colorId;
		textView.setTextColor(getContext().getResources().getColor(textColor));
		bulletView.setTextColor(getContext().getResources().getColor(textColor));
	}
}
