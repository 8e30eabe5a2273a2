/*
 * Holds streaming settings: mapper and reducer commands, a record reader class, and two string
 * lists for record reader mappings and environment values. The add methods build the lists lazily,
 * so a getter returns null, not an empty list, until something is added or set.
 */
package com.aliyun.migration.workflow.migration.oozie.domain;

import java.util.ArrayList;

public class OozieStreaming {
    private String mapperProcess;
    private String reducerProcess;
    private String recordReaderClass;
    private ArrayList<String> recordReaderMappingList;
    private ArrayList<String> envValueList;

    public String getMapperProcess() {
        return mapperProcess;
    }

    public void setMapperProcess(String mapperProcess) {
        this.mapperProcess = mapperProcess;
    }

    public String getReducerProcess() {
        return reducerProcess;
    }

    public void setReducerProcess(String reducerProcess) {
        this.reducerProcess = reducerProcess;
    }

    public String getRecordReaderClass() {
        return recordReaderClass;
    }

    public void setRecordReaderClass(String recordReaderClass) {
        this.recordReaderClass = recordReaderClass;
    }

    public ArrayList<String> getRecordReaderMappingList() {
        return recordReaderMappingList;
    }

    /**
     * Stores the given list itself, so later addRecordReaderMapping calls append to the caller's
     * list. A null argument returns the field to its lazy, unset state.
     */
    public void setRecordReaderMappingList(ArrayList<String> recordReaderMappingList) {
        this.recordReaderMappingList = recordReaderMappingList;
    }

    public void addRecordReaderMapping(String value) {
        if (recordReaderMappingList == null) {
            recordReaderMappingList = new ArrayList<>();
        }
        recordReaderMappingList.add(value);
    }

    public ArrayList<String> getEnvValueList() {
        return envValueList;
    }

    public void setEnvValueList(ArrayList<String> envValueList) {
        this.envValueList = envValueList;
    }

    /**
     * Keeps order and duplicates; each call appends one value.
     */
    public void addEnvValue(String value) {
        if (envValueList == null) {
            envValueList = new ArrayList<>();
        }
        envValueList.add(value);
    }
}
