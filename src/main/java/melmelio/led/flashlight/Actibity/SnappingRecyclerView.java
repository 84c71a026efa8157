/*
 * Horizontal list whose LinearLayoutManager and LinearSnapHelper are set up in the three-argument
 * constructor, which the other two delegate to. Once scrolling goes idle, onScrollStateChanged
 * asks the snap helper for the centred child. It reports that child's adapter position if it
 * differs from mSelectedPosition. When scaling is on, onScrolled resizes every visible child by
 * its distance from the centre.
 */
package melmelio.led.flashlight.Actibity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal list that snaps the item nearest the centre and, when scrolling settles, reports it
 * as selected. Settling again on the item already reported is no new selection.
 */
public class SnappingRecyclerView extends RecyclerView {

    public interface OnViewSelectedListener {
        void onSelected(View view, int position);
    }

    private final LinearSnapHelper mSnapHelper = new LinearSnapHelper();
    private OnViewSelectedListener mListener;
    private boolean mViewScaling;
    /**
     * Starts as NO_POSITION, so the first settle on any real item is reported.
     */
    private int mSelectedPosition = NO_POSITION;

    public SnappingRecyclerView(Context context) {
        this(context, null);
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mSnapHelper.attachToRecyclerView(this);
    }

    public void setOnViewSelectedListener(OnViewSelectedListener listener) {
        mListener = listener;
    }

    // Scaling shrinks the items away from the centre
    public void enableViewScaling(boolean enabled) {
        mViewScaling = enabled;
    }

    public LinearLayoutManager getLinearLayoutManager() {
        return (LinearLayoutManager) getLayoutManager();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // With no listener, nothing is recorded either, so the first settle after a listener is
        // set is reported even if it is on the same item.
        if (state == SCROLL_STATE_IDLE && mListener != null) {
            View view = mSnapHelper.findSnapView(getLayoutManager());
            if (view == null) return;
            int position = getChildAdapterPosition(view);
            // NO_POSITION comes back for a child that is being removed or is not yet bound; such a
            // child is skipped.
            if (position != NO_POSITION && position != mSelectedPosition) {
                mSelectedPosition = position;
                mListener.onSelected(view, position);
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Scaling is applied only while scrolling, so children stay full size until the first
        // scroll.
        if (!mViewScaling) return;
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Example: width 1000 gives a centre of 500. A child centred at 650 is 150 away, so
            // its scale is 1 - 0.3 * 0.3 = 0.91. Any child 500 or more away gets 0.7.
            float distance = Math.abs(centre - (child.getLeft() + child.getRight()) / 2f);
            // down to 70 % at the edges
            float scale = 1f - 0.3f * Math.min(1f, distance / centre);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
