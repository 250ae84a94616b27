// Stand-in for AChartEngine (served by no registry): the series renderers and the x-axis window.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
    /**
     * Only the x window is kept, NaN meaning unset; the library also keeps y ranges and styling.
     */
    private double minX = Double.NaN, maxX = Double.NaN;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public void setXAxisMin(double min) {
        minX = min;
    }

    public void setXAxisMax(double max) {
        maxX = max;
    }

    public double getXAxisMin() {
        return minX;
    }

    public double getXAxisMax() {
        return maxX;
    }

    public boolean isMinXSet() {
        return !Double.isNaN(minX);
    }

    public boolean isMaxXSet() {
        return !Double.isNaN(maxX);
    }
}
