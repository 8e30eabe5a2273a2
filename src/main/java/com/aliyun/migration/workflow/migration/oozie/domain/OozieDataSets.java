/*
 * Collects datasets in two lists, one of plain names and one of OozieDataSet objects, each grown
 * by an add method that creates its list on first use.
 */
package com.aliyun.migration.workflow.migration.oozie.domain;

import java.util.ArrayList;

public class OozieDataSets {

    private ArrayList<String> sharedDatasets;

    private ArrayList<OozieDataSet> datasets;

    /**
     * Returns the stored list itself, not a copy, or null before any add or set call.
     */
    public ArrayList<String> getSharedDatasets() {
        return sharedDatasets;
    }

    public void setSharedDatasets(ArrayList<String> sharedDatasets) {
        this.sharedDatasets = sharedDatasets;
    }

    public void addSharedDataset(String sharedDataset) {
        if (sharedDatasets == null) {
            sharedDatasets = new ArrayList<>();
        }
        sharedDatasets.add(sharedDataset);
    }

    public ArrayList<OozieDataSet> getDatasets() {
        return datasets;
    }

    /**
     * Replacing the list discards earlier adds, and later adds append to the passed list itself.
     */
    public void setDatasets(ArrayList<OozieDataSet> datasets) {
        this.datasets = datasets;
    }

    public void addDataset(OozieDataSet dataset) {
        if (datasets == null) {
            datasets = new ArrayList<>();
        }
        datasets.add(dataset);
    }

}
