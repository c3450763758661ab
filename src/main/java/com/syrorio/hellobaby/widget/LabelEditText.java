/*
 * Shows a label beside an edit field, set up from unprefixed XML attributes. The label text is
 * required; font size, width, background, icon, hint, position and single-line mode are optional.
 * The position chooses which of two layouts is inflated, then the label and field are found by id
 * and styled, and the getters expose the field and its trimmed text.
 */
package com.syrorio.hellobaby.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrorio.hellobaby.R;

public class LabelEditText extends RelativeLayout
{

	private String labelText;
	private float textViewW;
	private int labelFontSize;
	private String labelPosition;
	private Drawable titlebg;
	private  Drawable editbg;

	private Drawable lableicon = null;
	private TextView textView;
	private EditText edittext;
	private String hint;
	private String single;
	
	public LabelEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// 标签文字
		int labelTextId = attrs.getAttributeResourceValue(null, "labelText", 0);
		if (labelTextId == 0)
		{
			labelText = attrs.getAttributeValue(null, "labelText");
		} else
			labelText = getResources().getString(labelTextId);
		// Construction fails without labelText, whether it is given as literal text or as a string
		// resource.
		if (null == labelText)
			throw new RuntimeException("must set labelText value");
		// 标签字号
		int labelFontsizeId = attrs.getAttributeResourceValue(null, "labelFontSize", R.dimen.font_20sp);
		// Font size and label width both default to the font_20sp dimension resource and are read
		// only as resource references. getDimension converts them to pixels, and the font size is
		// truncated to an int.
		labelFontSize=(int)getResources().getDimension(labelFontsizeId);
		
		// 文本宽度
		int keyWid = attrs.getAttributeResourceValue(null, "lablewidth", R.dimen.font_20sp);
		textViewW=  getResources().getDimension(keyWid);
		
		
		// Label标签位于编辑框左侧还是右侧
		int labelPos = attrs.getAttributeResourceValue(null, "labelPosition", 0);
		if (labelPos == 0)
		{
			labelPosition = attrs.getAttributeValue(null, "labelPosition");
		} else
			labelPosition = getResources().getString(labelPos);
		// Without a position the label is placed on the left. Only left and right inflate a
		// layout; with any other value textView and edittext are not found.
		if (null == labelPosition)
			labelPosition = "left";
		
		// Title抬头Label背景
		int titlebgid = attrs.getAttributeResourceValue(null, "lablebg", R.drawable.edit_title_left);
		titlebg = getResources().getDrawable(titlebgid);
		
		// Title图标
		int lableiconid = attrs.getAttributeResourceValue(null, "lableicon", 0);
		if (lableiconid != 0)
			lableicon = getResources().getDrawable(lableiconid);
	
		
		// 编辑文本背景
		int editbgid = attrs.getAttributeResourceValue(null, "editbg", 0);
		if (editbgid == 0)
		{
			editbg = null;
		} else
			editbg = getResources().getDrawable(editbgid);
		
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if ("left".equals(labelPosition))
		{ 
			inflater.inflate(R.layout.labele_text_left, this);
		} else if ("right".equals(labelPosition))
		{ 
			inflater.inflate(R.layout.labele_text_right, this);
		}
		
		textView = (TextView) this.findViewById(R.id.textview);
		edittext = (EditText) this.findViewById(R.id.edittext);
		
		int hintId = attrs.getAttributeResourceValue(null, "lableHint", 0);
		if (hintId == 0)
		{
			hint = attrs.getAttributeValue(null, "lableHint");
		} else
			hint = getResources().getString(hintId);
		if (null != hint)
			edittext.setHint(hint);
		
        // 是否单行文本
		int singleId = attrs.getAttributeResourceValue(null, "single", 0);
		if (singleId == 0)
		{
			single = attrs.getAttributeValue(null, "single");
		} else
			single = getResources().getString(singleId);
		// Single-line mode is set only for true or false. Any other value leaves the layout's own
		// setting.
		if (null == single)
			single = "false";
		if ("true".equals(single))
			edittext.setSingleLine(true);
		else if ("false".equals(single))
			edittext.setSingleLine(false);
		
		
		textView.setBackgroundDrawable(titlebg);
		textView.setGravity(Gravity.CENTER);
		textView.setWidth((int) textViewW);
		// The size is applied in pixels because getDimension has already converted it, so it is
		// not scaled a second time.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelFontSize);
		System.out.println("natruesize=="+textView.getTextSize());
		textView.setText(labelText);
		// The optional icon is drawn left of the label text at its intrinsic size. When no icon is
		// set it is null, and nothing is drawn.
		textView.setCompoundDrawablesWithIntrinsicBounds(lableicon, null, null, null);
		edittext.setBackgroundDrawable(editbg);
		// The 10-pixel left padding is not density-scaled. It is set after the background, so it
		// replaces any padding that the editbg drawable supplies.
		edittext.setPadding(10, 0, 0, 0);
		
	}
	
	
	public EditText geteditView()
	{
	return edittext;	
	}

	public String getEditTxt()
	{
	// Leading and trailing whitespace is removed, so a field holding only spaces reads as empty.
	return edittext.getText().toString().trim();	
	}
	
public void setEditTxt(String  s)
	{
	edittext.setText(s);	
	}

public TextView getLable()
{
	return textView;
}
	
}
