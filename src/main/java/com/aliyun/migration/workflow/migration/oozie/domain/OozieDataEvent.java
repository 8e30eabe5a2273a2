package com.aliyun.migration.workflow.migration.oozie.domain;

import java.util.ArrayList;

/**
 * One coordinator data event: its direction ("in" or "out"), name, the dataset it refers to and
 * the instances it takes; the instance list stays null until the first add.
 */
public class OozieDataEvent {
    private String type;

    private String name;

    /**
     * Names a dataset that may be defined in the coordinator or only in an included file, as with
     * "remote" in the converter tests.
     */
    private String dataset;

    private ArrayList<String> instances;

    private String startInstance;

    private String endInstance;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataset() {
        return dataset;
    }

    public void setDataset(String dataset) {
        this.dataset = dataset;
    }

    /**
     * Returns the live list rather than a copy, and null before the first add.
     */
    public ArrayList<String> getInstances() {
        return instances;
    }

    public void addInstance(String instance) {
        if (instances == null) {
            instances = new ArrayList<>();
        }
        instances.add(instance);
    }

    public String getStartInstance() {
        return startInstance;
    }

    public void setStartInstance(String startInstance) {
        this.startInstance = startInstance;
    }

    public String getEndInstance() {
        return endInstance;
    }

    public void setEndInstance(String endInstance) {
        this.endInstance = endInstance;
    }
}
