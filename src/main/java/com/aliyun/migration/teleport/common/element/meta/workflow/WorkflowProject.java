package com.aliyun.migration.teleport.common.element.meta.workflow;

/**
 * A project of workflows; readers only name it as a return type.
 */
public class WorkflowProject {
}
