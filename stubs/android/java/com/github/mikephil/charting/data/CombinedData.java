/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project: only the
 * members the app calls (and what drawing them needs), under their real names.
 * Data for a CombinedChart; this stand-in combines bar data only.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public class CombinedData extends ChartData<IDataSet<? extends Entry>> {

    private BarData barData;

    public CombinedData() {
        super(null);
    }

    public void setData(BarData data) {
        barData = data;
        dataSets.clear();
        dataSets.addAll(data.getDataSets());
    }

    public BarData getBarData() {
        return barData;
    }
}
