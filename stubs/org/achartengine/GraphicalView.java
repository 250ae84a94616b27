// Stand-in for AChartEngine (served by no registry): draws each series as a simple line, with the
// x range the renderer sets (else the data's) and the data's y range.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        paint.setStrokeWidth(3);
    }

    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each series is scaled alone, to its own y range and to the whole view, with no axes,
        // labels, legend or margins, unlike the library, which draws those and puts all series on
        // one shared scale.
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            int n = series.getItemCount();
            if (n == 0) continue;
            double minX = renderer.isMinXSet() ? renderer.getXAxisMin() : series.getX(0);
            double maxX = renderer.isMaxXSet() ? renderer.getXAxisMax() : series.getX(n - 1);
            double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            for (int i = 0; i < n; i++) {
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
            double spanX = maxX > minX ? maxX - minX : 1, spanY = maxY > minY ? maxY - minY : 1;
            paint.setColor(renderer.getSeriesRendererAt(s).getColor());
            float lastX = 0, lastY = 0;
            for (int i = 0; i < n; i++) {
                float x = (float) ((series.getX(i) - minX) / spanX * getWidth());
                float y = (float) (getHeight() - (series.getY(i) - minY) / spanY * getHeight());
                if (i > 0) canvas.drawLine(lastX, lastY, x, y, paint);
                lastX = x;
                lastY = y;
            }
        }
    }
}
