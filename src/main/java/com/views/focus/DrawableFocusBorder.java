package com.views.focus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Focus border: a view laid over a list's parent that draws a drawable around the focused item.
 */
public class DrawableFocusBorder extends View implements ViewTreeObserver.OnPreDrawListener {

    /** How the border is fitted around a view: scale factors of the view's bounds (1 = as is). */
    public static class Options {
        public final float scaleX;
        public final float scaleY;

        public Options(float scaleX, float scaleY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
        }
    }

    /** Builder: borderDrawableRes is the border's drawable, build(parent) makes the border in parent. */
    public static class Builder {
        public int borderDrawableRes;

        public View build(ViewGroup parent) {
            DrawableFocusBorder border = new DrawableFocusBorder(parent.getContext(), borderDrawableRes);
            parent.addView(border, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return border;
        }
    }

    public Drawable border;
    public View target;
    public Options options;
    private final Rect rect = new Rect();
    private final Rect padding = new Rect();

    public DrawableFocusBorder(Context context, int drawableRes) {
        super(context);
        // Resource 0 means no border, and every draw then returns early.
        border = drawableRes == 0 ? null : context.getResources().getDrawable(drawableRes, context.getTheme());
        if (border != null) {
            // The drawable's padding is how far it reaches outside the target. place() adds it on
            // each side.
            border.getPadding(padding);
        }
        // The border never takes focus from the items it surrounds.
        setFocusable(false);
        setVisibility(INVISIBLE);
    }

    /** Moves the border onto view and shows it. */
    public void onFocus(View view, Options options) {
        target = view;
        this.options = options;
        setVisible(true);
        invalidate();
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered only while attached, so the observer holds no reference after
        // detach.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        super.onDetachedFromWindow();
    }

    /** Follows the target while its list scrolls or lays out again. */
    @Override
    public boolean onPreDraw() {
        // This compares against the bounds from the last draw and redraws only when the target has
        // moved. Returning true lets the frame draw.
        if (getVisibility() == VISIBLE && border != null && !place().equals(border.getBounds())) {
            invalidate();
        }
        return true;
    }

    /** The border's bounds around the target, in this view's coordinates. */
    private Rect place() {
        ViewGroup parent = (ViewGroup) getParent();
        // A detached or missing target gives an empty rect, so nothing is drawn.
        if (border == null || target == null || parent == null || !target.isAttachedToWindow()) {
            rect.setEmpty();
            return rect;
        }
        rect.set(0, 0, target.getWidth(), target.getHeight());
        // This converts from the target's own coordinates to the parent's.
        parent.offsetDescendantRectToMyCoords(target, rect);
        if (options != null) {
            // Each side grows by half the extra size. Example: width 200 with scaleX 1.1 gives dx
            // = 10, so the rect becomes 220 wide.
            int dx = Math.round(rect.width() * (options.scaleX - 1f) / 2f);
            int dy = Math.round(rect.height() * (options.scaleY - 1f) / 2f);
            rect.inset(-dx, -dy);
        }
        rect.set(rect.left - padding.left, rect.top - padding.top, rect.right + padding.right,
                rect.bottom + padding.bottom);
        // This converts from parent coordinates to this view's own.
        rect.offset(-getLeft(), -getTop());
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (border == null || place().isEmpty()) {
            return;
        }
        // This uses rect as place() just filled it. place() reuses that one field, so its result
        // is valid only until the next call.
        border.setBounds(rect);
        border.draw(canvas);
    }
}
