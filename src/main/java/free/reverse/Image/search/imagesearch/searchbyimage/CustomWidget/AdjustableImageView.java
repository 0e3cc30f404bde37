/*
 * An image view that, when its adjust-bounds flag is on, keeps an aspect ratio while being
 * measured. If exactly one dimension is fixed by the parent, onMeasure works out the other from
 * originalWidth and originalHeight, or from the drawable's intrinsic size when either is zero. The
 * derived size is capped at the size the parent offers, unless isPressedStateDelayedByParent finds
 * an ancestor that delays child pressed state; then it is used uncapped. setAdjustViewBounds
 * copies the flag into the field that onMeasure reads.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.CustomWidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

public class AdjustableImageView extends AppCompatImageView {

    /**
     * Zero in either of these means no stored size, and onMeasure uses the drawable's intrinsic
     * size instead.
     */
    public int originalWidth = 0;
    public int originalHeight = 0;
    /**
     * Has no initializer, so if the base constructor calls setAdjustViewBounds, the value that
     * override stores is not reset afterwards.
     */
    public boolean adjustViewBounds;

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Walks from the direct parent upward and returns true at the first ViewGroup that delays its
     * children's pressed state. Returns false on reaching a parent that is null or not a
     * ViewGroup.
     */
    public final boolean isPressedStateDelayedByParent() {
        ViewParent parent = getParent();

        while (parent != null && parent instanceof ViewGroup) {
            ViewGroup parentViewGroup = (ViewGroup) parent;

            if (parentViewGroup.shouldDelayChildPressedState()) {
                return true;
            }

            parent = parentViewGroup.getParent();
        }

        return false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.adjustViewBounds) {
            int origW = this.originalWidth;
            int origH = this.originalHeight;
            // A zero in either stored size falls back to the drawable's intrinsic size. With no
            // drawable yet there is no ratio to keep, so the view measures as usual.
            if (origW == 0 || origH == 0) {
                Drawable d = getDrawable();
                if (d == null) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }
                origW = d.getIntrinsicWidth();
                origH = d.getIntrinsicHeight();
            }
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            // Both EXACTLY, or neither, leaves nothing to derive, so those cases fall through to
            // the base measurement.
            boolean isFixedHeight = heightMode == View.MeasureSpec.EXACTLY && widthMode != View.MeasureSpec.EXACTLY;
            if (isFixedHeight) {
                // Integer division truncates: an original of 400x200 with an exact height of 300
                // gives 400*300/200 = 600. With no delaying ancestor and an offered width of 500,
                // the measured size becomes 500x300.
                int newWidth = (origW * heightSize) / origH;
                if (isPressedStateDelayedByParent()) {
                    setMeasuredDimension(newWidth, heightSize);
                } else {
                    setMeasuredDimension(Math.min(newWidth, widthSize), heightSize);
                }
            } else {
                boolean isFixedWidth = widthMode == View.MeasureSpec.EXACTLY && heightMode != View.MeasureSpec.EXACTLY;
                if (isFixedWidth) {
                    // Mirror of the height case: an original of 400x200 at an exact width of 300
                    // gives 200*300/400 = 150, capped by the offered height unless an ancestor
                    // delays pressed state.
                    int newHeight = (origH * widthSize) / origW;
                    if (isPressedStateDelayedByParent()) {
                        setMeasuredDimension(widthSize, newHeight);
                    } else {
                        setMeasuredDimension(widthSize, Math.min(newHeight, heightSize));
                    }
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        this.adjustViewBounds = adjustViewBounds;
        // The base view keeps its own copy of the flag, so both must be set for its behaviour and
        // onMeasure to agree.
        super.setAdjustViewBounds(adjustViewBounds);
    }
}
