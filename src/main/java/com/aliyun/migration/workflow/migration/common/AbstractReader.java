package com.aliyun.migration.workflow.migration.common;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Reader;
import com.aliyun.migration.teleport.common.element.meta.Datasource;

/**
 * Base of the reader plug-ins: holds the task context and offers hooks that a reader calls while
 * it initialises.
 */
public abstract class AbstractReader implements Reader {

    /**
     * Null until setTaskContext runs or a subclass assigns it; no method here checks for null.
     */
    protected TaskContext taskContext;

    public void setTaskContext(TaskContext taskContext) {
        this.taskContext = taskContext;
    }

    /**
     * Hook for reader-specific tuning; does nothing by default.
     */
    protected void optimalizeReader() {
    }

    /**
     * Hook to complete the datasource with the reader's operator type; does nothing by default.
     */
    protected void supplyDataSourceOperatorType(Datasource datasource) {
    }
}
