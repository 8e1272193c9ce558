package com.dordavia.sling.ui.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dordavia.utter.mm.R;

/**
 * Layout whose background is a filled shape: a straight top edge and a quadratic curve at the
 * bottom, sized from its own bounds.
 */
public class CurveView extends LinearLayout {

    Path strokePath;
    Path fillPath;
    Paint strokePaint;
    Paint fillPaint;

    /* this boolean is for showing the stroke, or border around the view. right
     * now it is set to false by default, so only the shape is shown.
     */
    boolean showStroke = false;

    /**
     * Each divisor splits a view dimension: horizontal sets the control point's x, vertical sets
     * the curve's end height, and curve sets the control point's depth.
     */
    float horizontalDivisor = 2f;
    float verticalDivisor = 2.5f;
    float curveDivisor = 1.8F;

    /**
     * A color resource id, not a color value; it is resolved through getResources().getColor().
     */
    int fillColor = R.color.primary;

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public CurveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet set) {
        // Attribute indexes 0 to 4 follow the order of the CurveView styleable array, so they must
        // change if that array changes.
        TypedArray attrArray = context.obtainStyledAttributes(set, R.styleable.CurveView, 0, 0);
        try {
            // Read the attributes specified in the XML
            fillColor = attrArray.getResourceId(1, fillColor);
            horizontalDivisor = attrArray.getFloat(3, horizontalDivisor);
            verticalDivisor = attrArray.getFloat(2, verticalDivisor);
            curveDivisor = attrArray.getFloat(0, curveDivisor);
            // showStroke falls back to false here rather than to the field's current value.
            showStroke = attrArray.getBoolean(4, false);
        } finally {
            // Always recycle the TypedArray
            attrArray.recycle();
        }
        this.fillPaint = new Paint();
        this.fillPaint.setColor(getResources().getColor(fillColor));
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStyle(Paint.Style.FILL);

        this.strokePaint = new Paint();
        this.strokePaint.setColor(getResources().getColor(R.color.black));
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(5f);

        this.fillPath = new Path();
        this.fillPath.setFillType(Path.FillType.EVEN_ODD);

        this.strokePath = new Path();
        this.strokePath.setFillType(Path.FillType.EVEN_ODD);
        // The background is made transparent so only the drawn shape is seen.
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The shape is built in the view's own coordinates from its width and height. For a
        // 1000x500 view with default divisors: end height 200,
        // control depth about 278, control x 500.
        float bottomOfCurve = h / verticalDivisor;
        float curveDepth = h / curveDivisor;
        float topOfCurve = w / horizontalDivisor;
        float controlX = topOfCurve;

        this.strokePath.reset();
        this.fillPath.reset();
        // this makes a circle at top left corner
        this.strokePath.moveTo(0, 0);
        // The paths are reset above, so each size change starts from an empty outline.
        this.fillPath.moveTo(0, 0);
        // the circle radius is a fixed value: 50
        this.strokePath.addCircle(0, 0, 50, Path.Direction.CW);

        // this connects the top left corner to top right with a straight line
        this.fillPath.lineTo(w, 0);
        this.strokePath.addCircle(w, 0, 50, Path.Direction.CW); // this makes a circle at top right corner
        this.fillPath.lineTo(w, bottomOfCurve);
        this.strokePath.addCircle(w, bottomOfCurve, 50, Path.Direction.CW); // this makes a circle at the bottom right corner
        // This starts a new contour at the same point, so the curve is not joined to the right
        // edge; with EVEN_ODD the fill comes from how the contours overlap.
        this.fillPath.moveTo(w, bottomOfCurve);
        this.fillPath.quadTo(controlX, curveDepth, 0, bottomOfCurve); // creates the curve
        // this places a circle at the midpoint of the curve so that we can visualize the curve
        this.strokePath.addCircle((float) (0.25 * (w) + 0.5 * (controlX) + 0.25 * (0)), (float) (0.25 * (bottomOfCurve) + 0.5 * (curveDepth) + 0.25 * (bottomOfCurve)), 50, Path.Direction.CW);
        // place a circle at the control point of the curve
        this.strokePath.addCircle(topOfCurve, curveDepth, 50, Path.Direction.CW);
        // this makes a circle at the bottom left so that we can see the curve from both the ends
        this.strokePath.addCircle(0, bottomOfCurve, 50, Path.Direction.CW);
        // ends the bottom line of the shape and connects it to the first point where it started
        this.fillPath.lineTo(0, bottomOfCurve);
        this.fillPath.lineTo(0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(this.fillPath, this.fillPaint); // draws the shape colored
        if (showStroke) {
            canvas.drawPath(this.strokePath, this.strokePaint); // draws the points/ borders etc
        }
    }
}
