/*
 * Mutable holder of five string properties for one named dataset, filled through setters and read
 * back through getters. No field is validated, defaulted or parsed, so each getter returns null
 * until its setter runs, and afterwards returns exactly the string last stored.
 */
package com.aliyun.migration.workflow.migration.oozie.domain;

public class OozieDataSet {
    private String name;

    private String frequency;

    private String initialInstance;

    private String timezone;

    /**
     * Kept as an unexpanded template string; nothing here substitutes values into it.
     */
    private String uriTemplate;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getFrequency() {
        return this.frequency;
    }

    public void setInitialInstance(String initialInstance) {
        this.initialInstance = initialInstance;
    }

    public String getInitialInstance() {
        return this.initialInstance;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getTimezone() {
        return this.timezone;
    }

    public void setUriTemplate(String uriTemplate) {
        this.uriTemplate = uriTemplate;
    }

    public String getUriTemplate() {
        return this.uriTemplate;
    }

}
