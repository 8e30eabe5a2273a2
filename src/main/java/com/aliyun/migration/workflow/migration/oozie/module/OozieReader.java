/*
 * Oozie plugin for the Reader interface, delegating all loading and conversion to an
 * AbstractOozieHandler. init stores the task context and reader datasource, then creates and
 * initialises the handler, which parses the export at that point. read converts it and publishes
 * the package on the TaskContext.
 */
package com.aliyun.migration.workflow.migration.oozie.module;

import com.alibaba.cola.dto.Response;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Reader;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFunctionResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowProject;
import com.aliyun.migration.workflow.migration.common.AbstractReader;
import com.aliyun.migration.workflow.migration.oozie.handle.AbstractOozieHandler;
import com.aliyun.migration.workflow.migration.oozie.handle.OozieFileHandler;

import java.util.List;

public class OozieReader extends AbstractReader {
    private AbstractOozieHandler oozieHandler;


    @Override
    public Reader init(TaskContext taskContext) {
        this.setTaskContext(taskContext);
        this.optimalizeReader();
        Datasource scheduleDataSource = taskContext.getReaderDatasource();
        this.supplyDataSourceOperatorType(scheduleDataSource);
        // Always an OozieFileHandler, whatever the datasource says, so only file-based exports are
        // read here.
        oozieHandler = new OozieFileHandler(scheduleDataSource, taskContext);
        // Loads and parses the export immediately, so file errors surface from init rather than
        // from read.
        oozieHandler.init();
        return this;
    }

    @Override
    public Response preCheck(Datasource scheduleDataSource) {
        return null;
    }

    @Override
    public WorkflowProjectPackage read() {
        WorkflowProjectPackage workflowProjectPackage = oozieHandler.read();

        // Puts the package on the shared task context so other code holding this context can reach
        // it without calling read again.
        taskContext.setWorkflowProjectPackage(workflowProjectPackage);
        return workflowProjectPackage;
    }

    @Override
    public Workflow read(String workflowId) {
        // Single-workflow lookup is not supported here and returns null, so callers must work from
        // the full package that read returns.
        return null;
    }

    @Override
    public WorkflowProject getWorkflowProject() {
        return null;
    }

    @Override
    public List<Workflow> getWorkflowList() {
        // List.of() is immutable, so a caller that adds to any of these empty lists gets
        // UnsupportedOperationException.
        return List.of();
    }

    @Override
    public List<WorkflowNode> getNodes() {
        return List.of();
    }

    @Override
    public List<WorkflowFileResource> getFiles() {
        return List.of();
    }

    @Override
    public List<WorkflowFunctionResource> getFunctions() {
        return List.of();
    }

    @Override
    public void close() {

    }
}
