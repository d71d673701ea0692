/*
 * Keeps a horizontal bar's right edge lined up with the widest text on a card. After the normal
 * RelativeLayout measure, onMeasure measures the logo, name, number and info children against the
 * parent's specs minus padding. It then adds a rule that right-aligns the bar with whichever of
 * them is widest. It depends on the children being in the fixed order bar, logo, name, number,
 * info.
 */
package com.dorderia.contacts.egypt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class CardCustomRelativeLayout extends RelativeLayout {

    public CardCustomRelativeLayout(Context context) {
        super(context);
    }

    public CardCustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardCustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        View childBar = getChildAt(0); //this is HORIZONTAL BAR
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)childBar.getLayoutParams();
        // The bar always starts at the parent's left edge; only its right edge varies.
        params.addRule(ALIGN_PARENT_LEFT);

        View childLogo = getChildAt(1); //this is LOGO
        // Each child is measured alone with its own layout size against the full inner width, not
        // relative to its siblings, so the widths below compare what each would take on its own.
        int childWidthSpec =getChildMeasureSpec(widthMeasureSpec,getPaddingLeft()+getPaddingRight(), childLogo.getLayoutParams().width);
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,getPaddingTop()+getPaddingBottom(), childLogo.getLayoutParams().height);
        childLogo.measure(childWidthSpec, childHeightSpec);

        View childName = getChildAt(2); //this is NAME
        childWidthSpec =getChildMeasureSpec(widthMeasureSpec,getPaddingLeft()+getPaddingRight(), childName.getLayoutParams().width);
        childHeightSpec = getChildMeasureSpec(heightMeasureSpec,getPaddingTop()+getPaddingBottom(), childName.getLayoutParams().height);
        childName.measure(childWidthSpec, childHeightSpec);

        View childNumber = getChildAt(3); //this is NUMBER
        childWidthSpec =getChildMeasureSpec(widthMeasureSpec,getPaddingLeft()+getPaddingRight(), childNumber.getLayoutParams().width);
        childHeightSpec = getChildMeasureSpec(heightMeasureSpec,getPaddingTop()+getPaddingBottom(), childNumber.getLayoutParams().height);
        childNumber.measure(childWidthSpec, childHeightSpec);

        View childInfo = getChildAt(4); //this is Data
        childWidthSpec =getChildMeasureSpec(widthMeasureSpec,getPaddingLeft()+getPaddingRight(), childInfo.getLayoutParams().width);
        childHeightSpec = getChildMeasureSpec(heightMeasureSpec,getPaddingTop()+getPaddingBottom(), childInfo.getLayoutParams().height);
        childInfo.measure(childWidthSpec, childHeightSpec);

        // Info competes with its width reduced by the logo's. Example: info 300px and logo 80px
        // give 220, so a 250px name beats number 180px and 220, and the bar aligns with the name.
        int hori_length=childInfo.getMeasuredWidth()-childLogo.getMeasuredWidth();

        // align the bar's right edge with the widest of name, number and info
        if(childName.getMeasuredWidth()>childNumber.getMeasuredWidth()){
            if(childName.getMeasuredWidth()>hori_length){
                params.addRule(ALIGN_RIGHT, childName.getId());
            }else{
                params.addRule(ALIGN_RIGHT, childInfo.getId());
            }
        }else{
            if(childNumber.getMeasuredWidth()>hori_length){
                params.addRule(ALIGN_RIGHT, childNumber.getId());
            }else{
                params.addRule(ALIGN_RIGHT, childInfo.getId());
            }
        }
        // addRule on ALIGN_RIGHT replaces the previous anchor, so repeated measures do not pile up
        // rules; super.onMeasure has already run, and setLayoutParams requests a new layout in
        // which the rule takes effect.
        childBar.setLayoutParams(params);
    }
}
