/*
 * An icon sits above a text label, both inflated from a layout and set up from unprefixed XML
 * attributes, and the view can be checked to swap between a normal and a checked icon. When it is
 * registered in an IconWordButtonGroup, each change in checked state is reported to the group, and
 * the group unchecks the others so that at most one stays checked.
 */
package com.syrorio.hellobaby.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.util.FontUtil;

public class IconWordButton extends RelativeLayout implements Checkable
{

	private Drawable layoutbg;
	private String word;
	private String icon;
	private String textSize;
	private String layout_marginTop;
	private TextView textView;
	private ImageView iconView;

	// 图片资源
	private int iconResId;
	// 选中状态的图片资源
	private int checkedIconResId;

	// 是否选中
	private boolean check;

	// 按钮组
	private IconWordButtonGroup group;

	public void setGroup(IconWordButtonGroup igroup)
	{
		group = igroup;
	}

	public void setText(String text)
	{
		if (null != textView)
			textView.setText(text);
	}

	public void setText(int resId)
	{
		if (null != textView)
			textView.setText(resId);
	}

	public IconWordButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.top_icon_bottom_text, this);
		// 背景
		int layout_bg = attrs.getAttributeResourceValue(null, "layout_bg", 0);
		if (layout_bg == 0)
		{
			this.setBackgroundDrawable(null);
		} else
		{
			this.setBackgroundDrawable(getResources().getDrawable(layout_bg));
		}
		// 字
		textView = (TextView) this.findViewById(R.id.txt_icon_word_btn);
		// A word given as a string resource is resolved to its text. Otherwise the raw attribute
		// text is used, and that may be null.
		int txtId = attrs.getAttributeResourceValue(null, "word", 0);
		if (txtId == 0)
		{
			word = attrs.getAttributeValue(null, "word");
		} else
			word = getResources().getString(txtId);
		textView.setText(word);
		// margintop
		int margintopId = attrs.getAttributeResourceValue(null, "layout_marginTop", 0);
		if (margintopId == 0)
		{
			layout_marginTop = attrs.getAttributeValue(null, "layout_marginTop");
		} else
			layout_marginTop = getResources().getString(margintopId);
		if (null != layout_marginTop)
		{
			// The margin applies only when the attribute is present. It is read as a plain integer
			// rather than as a dimension, so the value is used as given with no density
			// conversion.
			int marginTop = attrs.getAttributeIntValue(null, "layout_marginTop", 0);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView
					.getLayoutParams();
			layoutParams.setMargins(0, marginTop, 0, 0);
			textView.setLayoutParams(layoutParams);
		}
		// 字大小
		txtId = attrs.getAttributeResourceValue(null, "textSize", 0);
		if (txtId == 0)
		{
			textSize = attrs.getAttributeValue(null, "textSize");
		} else
			textSize = getResources().getString(txtId);
		if (null != textSize)
		{
			FontUtil.setTextSize(textView, textSize);
		}
		textView.setTextColor(getResources().getColor(R.color.white));
		// 图标
		iconView = (ImageView) this.findViewById(R.id.img_icon_word_btn);
		iconResId = attrs.getAttributeResourceValue(null, "icon", 0);
		iconView.setImageResource(iconResId);
	}

	@Override
	public void setChecked(boolean checked)
	{
		check = checked;
		onCheckStateChanged();
	}

	public void setCheckMarkDrawable(int resid)
	{
		checkedIconResId = resid;
	}

	@Override
	public boolean isChecked()
	{
		return check;
	}

	@Override
	public void toggle()
	{
		check = !check;
		onCheckStateChanged();
	}

	/**
	 * Until setCheckMarkDrawable is called, the checked icon id is 0. The group is told after the
	 * icon swap. Its setChecked(false) calls on other buttons notify it again, but it returns at
	 * once for unchecked buttons, so the calls go only one level deep.
	 */
	private void onCheckStateChanged()
	{
		if (check)
			iconView.setImageResource(checkedIconResId);
		else
			iconView.setImageResource(iconResId);
		if (group != null)
			group.checkStateChanged(this);
	}

}
