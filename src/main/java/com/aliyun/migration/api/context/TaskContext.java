package com.aliyun.migration.api.context;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.Datasource;

import lombok.Data;

/**
 * State of one migration task shared between its stages: the reader's datasource and name, and
 * the package the reader produced.
 */
@Data
public class TaskContext {
    /**
     * Carries the reader's input; the example run puts the export path under "source-file-path" in
     * its properties.
     */
    private Datasource readerDatasource;

    private String readerName;

    private WorkflowProjectPackage workflowProjectPackage;
}
