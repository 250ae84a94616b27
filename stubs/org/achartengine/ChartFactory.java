// Stand-in for AChartEngine (served by no registry): only the members this app calls.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
                                                 XYMultipleSeriesRenderer renderer) {
        // A null dataset or renderer throws NullPointerException here, not the library's
        // IllegalArgumentException.
        if (dataset.getSeriesCount() != renderer.getSeriesRendererCount())
            throw new IllegalArgumentException("Dataset and renderer need the same number of series");
        return new GraphicalView(context, dataset, renderer);
    }
}
