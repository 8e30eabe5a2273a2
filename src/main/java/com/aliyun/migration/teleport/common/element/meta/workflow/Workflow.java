package com.aliyun.migration.teleport.common.element.meta.workflow;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * One workflow of the common package: its nodes, the edges between them and its triggers.
 */
@Data
public class Workflow {
    private String workflowId;

    private String workflowName;

    private String datasourceId;

    private Map<String, Object> customProperties;

    private List<WorkflowTrigger> triggers;

    private List<WorkflowNode> workflowNodes;

    /**
     * Edges in order; the converter tests expect a decision's cases first, then its default.
     */
    private List<RelationPackage> nodeRelations;
}
