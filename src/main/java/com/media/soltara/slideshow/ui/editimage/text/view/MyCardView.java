/*
 * FrameLayout that takes its width from the parent's measure spec and sizes itself to the
 * width-to-height ratio passed to setCollageViewRatio. A ratio other than 1 first loses a 22 px
 * border and then gets it back on both sides; a new ratio takes effect at the next measure pass.
 */
package com.media.soltara.slideshow.ui.editimage.text.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.media.Logger;

public class MyCardView extends FrameLayout {
  private static final String TAG=MyCardView.class.getSimpleName();
    private float collageViewRatio=1.0f;
    private int borderPadding=22;

    public MyCardView(Context context) {
        super(context);
    }

    public MyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Children are measured against the incoming specs before the view's own size is replaced
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int minw = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        int height=0;
        int width=0;
        // Ratio 1 gives a square from the full resolved width. Ratio 1.5 with a resolved width of
        // 1000 gives 978 by floor(978/1.5) = 652, which becomes 1000x674 after padding. Ratio 0.5
        // turns the reduced width into the height, so 978 tall by 489 wide, which becomes
        // 511x1000.
        if (collageViewRatio==1.0f){
            width=resolveSizeAndState(minw, widthMeasureSpec, 1);
            height =(int) (width/collageViewRatio);
        }else if (collageViewRatio>1.0f) {
            width=resolveSizeAndState(minw, widthMeasureSpec, 1)-borderPadding;
            height =(int) Math.floor(width/collageViewRatio);
        }else {
            int h=resolveSizeAndState(minw, widthMeasureSpec, 1)-borderPadding;
            Logger.log(TAG,"resolveSizeAndState w=="+(h*collageViewRatio)+"_h="+h+"_mCollageViewRatio="+collageViewRatio);
            width=(int) Math.floor(h*collageViewRatio);
            height =h;
        }
        if (collageViewRatio!=1.0f) {
            width+=borderPadding;
            height+=borderPadding;
        }
        Logger.log(TAG,"resolveSizeAndState w="+(width)+"_h="+height+"_mCollageViewRatio="+collageViewRatio);
        setMeasuredDimension(width, height);
    }

    public void setCollageViewRatio(float ratio) {
        this.collageViewRatio = ratio;
    }
}
