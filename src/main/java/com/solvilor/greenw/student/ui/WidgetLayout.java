/*
 * Places child views at fixed pixel positions and sizes. addInScreen stores the position in the
 * left and top margins and the size in the width and height of a MarginLayoutParams. onMeasure
 * then measures each child to exactly that size, and onLayout places it at those coordinates
 * relative to this layout.
 */
package com.solvilor.greenw.student.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自定义widget
 */
public class WidgetLayout extends ViewGroup {

    private View.OnLongClickListener mClickListener;

    public WidgetLayout(Context context) {
        super(context);
        init();
    }

    public WidgetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Returns false, so a long press is not consumed and normal click handling continues.
        mClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        };
    }

    public void addInScreen(View child, int left, int top, int width, int height) {
        // Width and height are used as exact pixel sizes, not as MATCH_PARENT or WRAP_CONTENT.
        MarginLayoutParams lp = new MarginLayoutParams(width, height);
        lp.leftMargin = left;
        lp.topMargin = top;
        child.setOnLongClickListener(mClickListener);
        addView(child, lp);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // Every child must carry MarginLayoutParams, which addInScreen ensures. For example, left
        // 10, top 20, width 100 and height 50 give the box from (10, 20) to (110, 70).
        for (int i = 0; i < getChildCount(); i++) {
            MarginLayoutParams lParams = (MarginLayoutParams) getChildAt(i).getLayoutParams();
            getChildAt(i).layout(lParams.leftMargin, lParams.topMargin, lParams.leftMargin + lParams.width,
                    lParams.topMargin + lParams.height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call sets this layout's own size from the specs; the children are then
        // measured separately.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams lParams = getChildAt(i).getLayoutParams();
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(lParams.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lParams.height, MeasureSpec.EXACTLY));
        }
    }
}
