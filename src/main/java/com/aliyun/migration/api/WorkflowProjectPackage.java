package com.aliyun.migration.api;

import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowDatasource;

import java.util.List;

import lombok.Data;

/**
 * The tool's common workflow package: the workflows a reader produced and the datasources they
 * refer to.
 */
@Data
public class WorkflowProjectPackage {
    /**
     * Workflows in the order the reader produced them; the converter tests read the first one as
     * the only one.
     */
    private List<Workflow> workflowList;

    private List<WorkflowDatasource> datasources;
}
