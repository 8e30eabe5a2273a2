/*
 * Mutable holder for one Oozie workflow together with its coordinator settings, filled through
 * setters and add methods. Values stay as raw text from the package files, so schedule strings
 * such as frequency, start or end are not parsed or checked here. The getters hand out the stored
 * collections themselves, not copies, so a caller who changes a returned map or list changes the
 * workflow.
 */
package com.aliyun.migration.workflow.migration.oozie.domain;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One Oozie workflow as read from its package: the workflow's own attributes, the coordinator's
 * schedule, controls, datasets and data events, the resolved parameters and the nodes. Lists and
 * maps other than the parameters stay null until the first add.
 */
public class OozieWorkflow {
    private String name;

    private String id;

    private String appPath;

    private String xmlns;

    /**
     * Coordinator frequency as written, for example "60" or "${coord:days(1)}".
     * OoziePackageFileService.checkELConstant turns it into cron text, so "60" becomes "60 ? *".
     */
    private String frequency;

    /**
     * Kept as text. The converter test shows that an unparsable end such as "bad" still loads and
     * only leaves the trigger without an end time.
     */
    private String startTime;

    private String endTime;

    /**
     * Zone name as written in the coordinator, for example "UTC".
     */
    private String timeZone;

    private String timeOut;

    private String concurrency;

    private String executionMode;

    private String throttle;

    /**
     * Created with the workflow, since every read resolves references against it.
     */
    private HashMap<String, String> parameters = new HashMap<>();

    private HashMap<String, String> properties;

    private HashMap<String, String> sla;

    private OozieDataSets dataSets;

    /**
     * Input and output events in the order they are added, which the converter test shows is also
     * the order of the package's datasources.
     */
    private ArrayList<OozieDataEvent> dataEvents;

    private ArrayList<OozieWorkflowNode> nodes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public String getXmlns() {
        return xmlns;
    }

    public void setXmlns(String xmlns) {
        this.xmlns = xmlns;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }

    public String getConcurrency() {
        return concurrency;
    }

    public void setConcurrency(String concurrency) {
        this.concurrency = concurrency;
    }

    public String getExecutionMode() {
        return executionMode;
    }

    public void setExecutionMode(String executionMode) {
        this.executionMode = executionMode;
    }

    public String getThrottle() {
        return throttle;
    }

    public void setThrottle(String throttle) {
        this.throttle = throttle;
    }

    /**
     * Returns the live map, so a value put through it is seen by every later reader of the
     * parameters.
     */
    public HashMap<String, String> getParameters() {
        return parameters;
    }

    /**
     * A repeated key overwrites the earlier value; a null value is kept.
     */
    public void addParameter(String key, String value) {
        parameters.put(key, value);
    }

    public HashMap<String, String> getProperties() {
        return properties;
    }

    public void addProperty(String key, String value) {
        if (properties == null) {
            properties = new HashMap<>();
        }
        // A repeated key replaces the earlier value.
        properties.put(key, value);
    }

    public HashMap<String, String> getSla() {
        return sla;
    }

    public void addSla(String key, String value) {
        if (sla == null) {
            sla = new HashMap<>();
        }
        sla.put(key, value);
    }

    public OozieDataSets getDataSets() {
        return dataSets;
    }

    /**
     * Replaces any earlier dataset group; there is no method that merges two groups.
     */
    public void setDataSets(OozieDataSets dataSets) {
        this.dataSets = dataSets;
    }

    public ArrayList<OozieDataEvent> getDataEvents() {
        return dataEvents;
    }

    public void addDataEvent(OozieDataEvent dataEvent) {
        if (dataEvents == null) {
            dataEvents = new ArrayList<>();
        }
        // Duplicates are not merged, so the same event added twice appears twice.
        dataEvents.add(dataEvent);
    }

    public ArrayList<OozieWorkflowNode> getNodes() {
        return nodes;
    }

    /**
     * Nodes are kept in document order.
     */
    public void addNode(OozieWorkflowNode node) {
        if (nodes == null) {
            nodes = new ArrayList<>();
        }
        nodes.add(node);
    }
}
