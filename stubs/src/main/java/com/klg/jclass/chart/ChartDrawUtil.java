/*
 * Stand-in for the maker's chart library (com.klg.jclass.chart, a separately sold renderer):
 * helpers of the chart drawers.
 */
package com.klg.jclass.chart;

import java.util.List;

public class ChartDrawUtil {
    /**
     * Stacks the series from point first to last: ywork[s][i] is the top of series s at point
     * first+i (positive values stack up from 0, negative ones down), ysum and ysumNeg the
     * positive and negative totals, ytotal the sum of the absolute values. With percent, values
     * are scaled to percent of ytotal. dataLimits is set to the stacked range. Holes stay holes.
     */
    public static void calcStackingInfo(double[] ysum, double[] ysumNeg, double[] ytotal, double[][] ywork,
                                        int first, int last, List seriesList, boolean percent,
                                        double holeValue, MinMax dataLimits, JCAxis yaxis) {
        boolean any = false;
        for (int p = first; p <= last; p++) {
            int i = p - first;
            ysum[i] = 0;
            ysumNeg[i] = 0;
            ytotal[i] = 0;
            for (int s = 0; s < seriesList.size(); s++) {
                double y = ((ChartDataViewSeries) seriesList.get(s)).getY(p);
                if (y != holeValue)
                    ytotal[i] += Math.abs(y);
            }
            for (int s = 0; s < seriesList.size(); s++) {
                double y = ((ChartDataViewSeries) seriesList.get(s)).getY(p);
                if (y == holeValue) {
                    ywork[s][i] = holeValue;
                    continue;
                }
                if (percent)
                    y = (ytotal[i] == 0) ? 0 : y * 100 / ytotal[i];
                if (y >= 0)
                    ywork[s][i] = (ysum[i] += y);
                else
                    ywork[s][i] = (ysumNeg[i] += y);
            }
            if (dataLimits != null) {
                dataLimits.min = any ? Math.min(dataLimits.min, ysumNeg[i]) : ysumNeg[i];
                dataLimits.max = any ? Math.max(dataLimits.max, ysum[i]) : ysum[i];
                any = true;
            }
        }
    }
}
