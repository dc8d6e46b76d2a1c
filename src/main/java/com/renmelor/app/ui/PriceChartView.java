/*
 * Draws integer prices as a line with a shaded area below it. Points are spaced evenly across the
 * width by index, not by their timestamps t. setPoints stores the list and invalidates the view.
 * onDraw scales prices between the lowest and highest values plus padding, then marks the highest
 * and lowest points and draws a larger dot on the last one. Nothing is drawn with fewer than two
 * points or while the view has no room inside its padding.
 */
package com.renmelor.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/** Lightweight price-over-time line chart. */
public class PriceChartView extends View {

    public static class Pt {
        public final long t;
        public final int p;

        public Pt(long t, int p) {
            this.t = t;
            this.p = p;
        }
    }

    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Path area = new Path();
    private List<Pt> points;

    public PriceChartView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(dp(2));
        line.setStrokeCap(Paint.Cap.ROUND);
        line.setStrokeJoin(Paint.Join.ROUND);
        line.setColor(0xFFC5D6F5);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(0x47C5D6F5);
        setMinimumHeight(dp(60));
    }

    /**
     * The list is kept by reference, so later changes to it show up only at the next redraw.
     */
    public void setPoints(List<Pt> pts) {
        points = pts;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Pt> pts = points;
        if (pts == null || pts.size() < 2) return;
        int n = pts.size();
        int minV = pts.get(0).p;
        int maxV = minV;
        for (Pt pt : pts) {
            if (pt.p < minV) minV = pt.p;
            if (pt.p > maxV) maxV = pt.p;
        }
        // Padding is 14% of the spread, at least 1. For example, prices from 100 to 200 give pad
        // 14, lo 86 and range 128. A flat series at 150 gives pad 1 and range 2, so it sits at
        // mid-height instead of dividing by zero.
        float pad = Math.max(1f, (maxV - minV) * 0.14f);
        float lo = minV - pad;
        float range = Math.max(1f, (maxV + pad) - lo);
        float px = dp(12);
        float py = dp(8);
        float w = getWidth() - px * 2;
        float h = getHeight() - py * 2;
        if (w <= 0 || h <= 0) return;

        path.reset();
        area.reset();
        float lx = 0, ly = 0, maxX = 0, maxY = 0, minX = 0, minY = 0;
        int maxI = 0, minI = 0;
        for (int i = 0; i < n; i++) {
            // With n points over width w, each step is w/(n-1). The n >= 2 check above keeps the
            // divisor nonzero.
            float x = px + i * w / (n - 1f);
            // The highest padded price maps to the top, because screen y grows downward.
            float y = py + (maxV + pad - pts.get(i).p) * h / range;
            if (i == 0) {
                path.moveTo(x, y);
                area.moveTo(x, y);
            } else {
                path.lineTo(x, y);
                area.lineTo(x, y);
            }
            // Using <= and >= lets later ties win, so among equal extremes the latest index is the
            // one marked.
            if (pts.get(i).p <= pts.get(minI).p) {
                minI = i;
                minX = x;
                minY = y;
            }
            if (pts.get(i).p >= pts.get(maxI).p) {
                maxI = i;
                maxX = x;
                maxY = y;
            }
            lx = x;
            ly = y;
        }
        // Closes the area down to 4dp above the bottom edge, under the last and first x, which
        // gives the fill its base.
        area.lineTo(lx, getHeight() - dp(4));
        area.lineTo(px, getHeight() - dp(4));
        area.close();
        canvas.drawPath(area, fill);
        canvas.drawPath(path, line);

        // The max and min dots are skipped at the last index, where the larger end dot is drawn
        // instead.
        if (maxI != n - 1) {
            dot.setColor(0xFFFB923C);
            canvas.drawCircle(maxX, maxY, dp(3), dot);
        }
        if (minI != n - 1 && minI != maxI) {
            dot.setColor(0xFF34D399);
            canvas.drawCircle(minX, minY, dp(3), dot);
        }
        dot.setColor(0xFFC5D6F5);
        canvas.drawCircle(lx, ly, dp(4), dot);
    }

    private int dp(float d) {
        return Math.round(d * getResources().getDisplayMetrics().density);
    }
}
