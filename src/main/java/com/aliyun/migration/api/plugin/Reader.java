/*
 * Contract of a reader plug-in. init takes the shared TaskContext and returns a Reader. read
 * builds the whole package, while read(workflowId) and the getters give its parts, and close ends
 * the run. The example host calls init, then read, then close.
 */
package com.aliyun.migration.api.plugin;

import com.alibaba.cola.dto.Response;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFunctionResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowProject;

import java.util.List;

/**
 * A reader plug-in: initialised with the task context, it reads a source scheduler's workflows
 * into the tool's common workflow package.
 */
public interface Reader {

    Reader init(TaskContext taskContext);

    /**
     * Checks a scheduler datasource and reports the outcome as a Response.
     */
    Response preCheck(Datasource scheduleDataSource);

    WorkflowProjectPackage read();

    /**
     * Reads one workflow by its id instead of the whole package.
     */
    Workflow read(String workflowId);

    WorkflowProject getWorkflowProject();

    List<Workflow> getWorkflowList();

    List<WorkflowNode> getNodes();

    List<WorkflowFileResource> getFiles();

    List<WorkflowFunctionResource> getFunctions();

    void close();
}
