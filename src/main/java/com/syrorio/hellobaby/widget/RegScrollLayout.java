/*
 * Places its children side by side and animates between pages with a Scroller. snapToScreen clamps
 * the target page, starts a scroll of whole widths from the current scroll position and stores the
 * page in mCurScreen; computeScroll then steps the Scroller on each draw pass and reports start,
 * progress and end to the optional OnScrollChangeListener. onLayout also reads mCurScreen to place
 * the children, and touch events are consumed without moving anything.
 */
package com.syrorio.hellobaby.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class RegScrollLayout extends ViewGroup{  
	
	 private static final String TAG = "ScrollLayout";  
	    private VelocityTracker mVelocityTracker;  
	    private int mCurScreen;  
	    private int mDefaultScreen = 0;  
	    private static final int SNAP_VELOCITY = 600;  
	    
	    /**
	     * Extra offset added in getcurrentX and endx; each measure pass resets it to 0.
	     */
	    private int leftW;
	  
	    private Scroller mScroller;  
	    private float mLastMotionX;  
	      
	      
	    private com.syrorio.hellobaby.widget.OnScrollChangeListener mOnViewChangeListener;  
	    public RegScrollLayout(Context context) {  
	        super(context);  
	        init(context);  
	    }  
	  
	    public RegScrollLayout(Context context, AttributeSet attrs) {  
	        super(context, attrs);  
	        init(context);  
	    }  
	      
	    public RegScrollLayout(Context context, AttributeSet attrs, int defStyle) {  
	        super(context, attrs, defStyle);  
	        init(context);  
	    }  
	      
	    private void init(Context context) {  
	    	
	        // mDefaultScreen is 0, so a new layout starts on page 0, which snapToScreen itself
	        // does not accept.
	        mCurScreen = mDefaultScreen;   
	        mScroller = new Scroller(context);   
	    }  
	  
	    public int getCurScreen() {   
	        return mCurScreen;   
	    }   
	  
	    public void setCurScreen(int iscreen) {   
	        mCurScreen = iscreen;  
	        
	    }

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			System.out.println("changed=="+changed);
			 // children are laid out side by side, shifted so that the current screen starts at 0
			 int childLeft = -getWidth()*(mCurScreen-1);
			 final int childCount = getChildCount();
			 for (int i = 0; i < childCount; i++) {
	               final View childView = getChildAt(i);
	               if (childView.getVisibility() != View.GONE) {

	                   final int childWidth = childView.getMeasuredWidth();

	                   childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());

	                   childLeft += childWidth;
	               }
	           }
			 
		}
	    @Override  
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
	    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
	    	
	         
	        final int count = getChildCount();  
	    	leftW=0;
	    	
	    	for (int i = 0; i < count; i++) {
	    		View view = getChildAt(i);
	    		// Each child is measured with the layout's own specs.
	    		view.measure(widthMeasureSpec, heightMeasureSpec);
	        }  
	        scrollTo(0, 0);
	    }  
	      
	    public void snapToDestination() {  
	         snapToScreen(mCurScreen);
	    }  
	    private int getcurrentX(int n){
	    	final int screenWidth = getWidth();
	    	double currentx=0;
	    	if(n==0){
	    		currentx=0;
	    		
	    	}else{
	    		// With width 480 and leftW 0, page 3 starts at 960; page 0 is pinned to 0.
	    		currentx=screenWidth*(n-1)+leftW;
	    		
	    	}
	    	return (int)currentx;
	    }
	    private int endx(int index){
	    	final int screenWidth = getWidth();
	    	
	    	double endx=0;
	    	if(index==0){
	    		endx=0;
	    		
	    	}else{
	    		
	    		endx=screenWidth*(index-1)+leftW;
	    		
	    	}
	    	return (int)endx;
	    }
	  
	    public void snapToScreen(int whichScreen) {
	    	
	          // Clamping and the return leave 1..childCount as accepted pages: with 3 children, 5
	          // becomes 3, and 0 or below does nothing.
	          whichScreen = Math.max(0, Math.min(whichScreen, getChildCount()));  
	          if ( whichScreen > getChildCount()|| whichScreen <=0) return;
	          
	          
	          
	          System.out.println("MyScrollLayout.snapToScreen()");  
	          
	          // scroll by whole screen widths from the current screen to the target one
	          mScroller.startScroll(getScrollX(), 0, -mCurScreen*getWidth()+whichScreen*getWidth(), 0, Math.abs(getWidth()));
	          
	          mCurScreen = whichScreen; 
	          
        
	          
	          
	          
	          invalidate();     // Redraw the layout  
	          if (mOnViewChangeListener != null) {   
	              mOnViewChangeListener.OnStartScroll(mCurScreen); 
	          }
	    }  
	    

	    public void snapToNext(){
	    	snapToScreen(mCurScreen+1);
	    }
	    
	    public void snapToPre(){
	    	snapToScreen(mCurScreen-1);
	    }
	    
	    @Override  
	    public void computeScroll() {  
	        // While the Scroller runs, each pass applies its offset and posts another redraw; once
	        // it is done, every later call reports OnEndScroll again.
	        if (mScroller.computeScrollOffset()) {  
	            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());  
	            postInvalidate();
	            if (mOnViewChangeListener != null) {   
	                mOnViewChangeListener.OnScrolling(mCurScreen);
	            }
	        }  else {
	            if (mOnViewChangeListener != null) {   
	                mOnViewChangeListener.OnEndScroll(mCurScreen);  
	            }
	        }
	    }  
	  
	   

		@Override  
	    public boolean onTouchEvent(MotionEvent event) {  
			return true;
	    }  
	    
    // 将要移动到的位置的时候（down事件和move事件），判断是否继续移动。
    private boolean IsCanMove(int delta)
    {
        // With width 480, three children and leftW 0 the right limit is endx(2) = 480.
        if (getScrollX() <= 0 && delta < 0)
        {
            return false;
        }
        
        int x = endx(getChildCount()-1);
        
        if (getScrollX() >= x && delta >0)
        {
            return false;
        }
        return true;
    }
  
    public void SetOnViewChangeListener(com.syrorio.hellobaby.widget.OnScrollChangeListener listener){  
       this.mOnViewChangeListener = listener;  
    }
    
}
