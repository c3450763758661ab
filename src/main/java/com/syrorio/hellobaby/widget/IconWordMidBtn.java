/*
 * A text label with an optional icon, set up from unprefixed XML attributes for background, word,
 * word color and icon. setWord replaces the label afterwards, as GrayStyleAlertDialog does for its
 * two buttons.
 */
package com.syrorio.hellobaby.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrorio.hellobaby.R;

public class IconWordMidBtn extends RelativeLayout
{

	private Drawable layoutbg;
	private String word;
	private String wordColor;
	private TextView textView;
	private ImageView icontxt;

	public void setWord(String text)
	{

		textView.setText(text);

	}

	public IconWordMidBtn(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.iconworldbtn, this);
		// 背景
		int layout_bg = attrs.getAttributeResourceValue(null, "layout_bg", 0);
		// Without a layout_bg resource, any background set on this view is cleared.
		if (layout_bg == 0)
		{
			this.setBackgroundDrawable(null);
		} else
		{
			this.setBackgroundDrawable(getResources().getDrawable(layout_bg));
		}
		// 字
		textView = (TextView) this.findViewById(R.id.txt);
		int txtId = attrs.getAttributeResourceValue(null, "word", 0);
		if (txtId == 0)
		{
			word = attrs.getAttributeValue(null, "word");
		} else
			word = getResources().getString(txtId);
		textView.setText(word);
		// 字色
		txtId = attrs.getAttributeResourceValue(null, "wordColor", 0);
		if (txtId == 0)
		{
			textView.setTextColor(getResources().getColor(R.color.white));
		} else
		{
			textView.setTextColor(getResources().getColor(txtId));

		}
		// 图标，未设置时隐藏
		icontxt = (ImageView) this.findViewById(R.id.img);
		 // Without an icon resource, the image is removed from layout entirely, so the text takes
		 // its space.
		 int	 icontxtId = attrs.getAttributeResourceValue(null, "icon", 0);
		if (icontxtId == 0)
		{
			icontxt.setVisibility(View.GONE);
		}else
		{
			icontxt.setImageResource(icontxtId);

		}
	}
}
