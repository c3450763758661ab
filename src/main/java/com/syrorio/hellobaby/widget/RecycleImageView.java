/*
 * Image view that marks RecyclingBitmapDrawable backgrounds as displayed or not displayed as
 * backgrounds are swapped, and catches exceptions from the normal image drawing, printing their
 * stack trace instead of letting them propagate.
 */
package com.syrorio.hellobaby.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RecycleImageView extends ImageView {
   public RecycleImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /**
    * The outgoing background is read before the new one is set; the new one is marked displayed
    * before the outgoing one, if also a RecyclingBitmapDrawable, is marked not displayed.
    */
   @Override public synchronized void setBackgroundDrawable(Drawable newBackground) {
      Drawable previousBackground = getBackground();
      if (newBackground instanceof RecyclingBitmapDrawable) {
         RecyclingBitmapDrawable d = (RecyclingBitmapDrawable) newBackground;

         super.setBackgroundDrawable(newBackground);
         d.setIsDisplayed(true);
         if (previousBackground instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) previousBackground).setIsDisplayed(false);
         }
      } else {
         super.setBackgroundDrawable(newBackground);
      }
   }

   @Override protected void onDraw(Canvas canvas) {
	   try{
		  super.onDraw(canvas);
	  }catch(Exception e){
		  e.printStackTrace();
	  }
   }



}
