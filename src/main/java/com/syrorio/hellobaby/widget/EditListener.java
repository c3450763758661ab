package com.syrorio.hellobaby.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Watches an EditText and keeps a "length/max" counter in an optional TextView.
 */
public class EditListener implements TextWatcher
{
	private Context context;
	private EditText editText;
	private int TEXT_MAX = 0; 
	private CharSequence temp = null; 
	private boolean isEdit = true;

	public EditListener(Context context,EditText e, int max,TextView t)
	{
		txtNum=t;
		this.context =context;
		editText = e;
		this.TEXT_MAX = max;
		e.addTextChangedListener(this);
	}

	@Override
	public void afterTextChanged(Editable s)
	{

	    // s is the text after the change; temp may still be the text that setText replaced.
	    if (s.length() > TEXT_MAX) { 
	        // The text is first cut to the limit, which also updates the counter.
	        s.delete(TEXT_MAX, s.length());
	        isEdit = false;
	        // Setting the text again fires the callbacks once more; isEdit false makes
	        // onTextChanged move the cursor to the end instead of updating the counter.
	        editText.setText(s);
	        isEdit = true;
	    } 
	

	}

	@Override
	public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3)
	{
		 temp=s; 
	}
	
	TextView	 txtNum;
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		   // isEdit is false only while afterTextChanged sets the cut text again.
		   if (!isEdit) { 
			   	Editable etext = editText.getText(); 
			    int pos=etext.length();
	            Selection.setSelection(etext,pos);
	            } 
	        else 
	        { 
	          if(txtNum!=null)
	          txtNum.setText(s.length()+"/"+TEXT_MAX);
		        } 
    } 
}
