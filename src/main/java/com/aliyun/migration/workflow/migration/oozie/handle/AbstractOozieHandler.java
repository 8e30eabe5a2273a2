/*
 * Defines the base for handlers that turn an Oozie export into a WorkflowProjectPackage. The
 * constructor stores the datasource and task context, and subclasses supply init, preCheck and
 * read. Callers such as OozieReader build a handler, call init, then call read, so read can rely
 * on state that init prepared.
 */
package com.aliyun.migration.workflow.migration.oozie.handle;

import com.alibaba.cola.dto.Response;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.workflow.migration.oozie.domain.OoziePackageFileService;

public abstract class AbstractOozieHandler {

    protected Datasource scheduleDataSource;

    protected TaskContext taskContext;

    protected String project;

    protected OoziePackageFileService ooziePackageFileService;

    public AbstractOozieHandler(Datasource scheduleDataSource, TaskContext taskContext) {
        this.scheduleDataSource = scheduleDataSource;
        this.taskContext = taskContext;
    }

    /**
     * Expected to run once before read, so a subclass can load its source data here.
     */
    public abstract void init();

    public abstract Response preCheck(Datasource scheduleDataSource);

    public abstract WorkflowProjectPackage read();
}
