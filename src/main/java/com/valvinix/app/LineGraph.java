/*
 * Keeps one green achartengine line series with its dataset and renderer. addNewPoints adds each
 * point's x to the running lastX and plots (lastX, y). setStart then narrows the renderer's x
 * range to the last WINDOW before lastX. getView builds a chart view over this same dataset and
 * renderer.
 */
package com.valvinix.app;

import android.content.Context;
import android.graphics.Color;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * One line series for the Test screen. Each point is placed after the last one, its x advancing by
 * the point's x.
 */
public class LineGraph {
    /** How much of the x-axis stays in view behind the newest point. */
    static final float WINDOW = 0.02f;
    XYSeries series = new XYSeries("Z");
    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
    /**
     * Running sum of every x added. It starts at 0, so the first point sits at its own x.
     */
    double lastX;

    public LineGraph() {
        dataset.addSeries(series);
        XYSeriesRenderer line = new XYSeriesRenderer();
        line.setColor(Color.GREEN);
        renderer.addSeriesRenderer(line);
    }

    public GraphicalView getView(Context context) {
        return ChartFactory.getLineChartView(context, dataset, renderer);
    }

    public void addNewPoints(Point p) {
        // For example, points with x 0.01 and then 0.005 land at 0.01 and 0.015.
        lastX += p.x;
        series.add(lastX, p.y);
    }

    /** Moves the x-axis window so that the newest points stay in view. */
    public void setStart() {
        // With lastX at 0.1 the axis shows 0.08 to 0.1. Until lastX passes WINDOW, the minimum is
        // negative.
        renderer.setXAxisMin(lastX - WINDOW);
        renderer.setXAxisMax(lastX);
    }
}
