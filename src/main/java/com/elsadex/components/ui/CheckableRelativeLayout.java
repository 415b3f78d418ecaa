/*
 * A RelativeLayout that keeps a checked flag behind the Checkable interface, adds the checked and
 * checkable drawable states while checked so state-list drawables can react, and notifies one
 * optional listener after each real change.
 */
package com.elsadex.components.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable
{
    public interface OnCheckedChangeListener
    {
        void onCheckedChanged(View v, boolean isChecked);
    }

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked, android.R.attr.state_checkable
    };

    private boolean mChecked = false;

    private OnCheckedChangeListener mOnCheckedChangeListener;

    public CheckableRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean isChecked()
    {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked)
    {
        // Passing the current value does nothing, so there is no drawable refresh and no listener
        // call unless the flag actually changes.
        if (checked != mChecked)
        {
            mChecked = checked;
            refreshDrawableState();

            if (mOnCheckedChangeListener != null)
            {
                mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
            }
        }
    }

    @Override
    public void toggle()
    {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        // Reserving two extra slots gives mergeDrawableStates room to append both states; when
        // unchecked the slots stay unused.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + CHECKED_STATE_SET.length);
        if (mChecked)
        {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
    {
        mOnCheckedChangeListener = listener;
    }
}
