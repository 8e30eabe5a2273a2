package com.aliyun.migration.teleport.common.element.meta.workflow;

import lombok.Builder;
import lombok.Data;

/**
 * A directed edge of a workflow, from one node to another.
 */
@Data
@Builder
public class RelationPackage {
    /**
     * Node ids, for example from "wf_START" to "wf_choose" in the converter tests.
     */
    private String from;

    private String to;

    private ReType reType;

    /**
     * What the edge joins.
     */
    public enum ReType {
        NODE
    }
}
