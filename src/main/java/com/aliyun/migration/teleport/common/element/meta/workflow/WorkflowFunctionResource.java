package com.aliyun.migration.teleport.common.element.meta.workflow;

/**
 * A function resource of a workflow; readers only name it as a list's element type.
 */
public class WorkflowFunctionResource {
}
