package com.aliyun.migration.teleport.common.element.meta.workflow;

import com.aliyun.migration.teleport.common.element.meta.Datasource;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * One node of a workflow: its type, script, resources, parameters and the datasources it uses.
 */
@Data
public class WorkflowNode {
    private String nodeId;

    private String nodeName;

    private String nodeType;

    private Map<String, Object> customProperties;

    private String script;

    private List<WorkflowFileResource> files;

    private Map<String, Object> paramMap;

    /**
     * For map-reduce nodes in the tests: one "oozie_streaming" entry, or "oozie_pipe_map" then
     * "oozie_pipe_program".
     */
    private List<Datasource> datasources;
}
