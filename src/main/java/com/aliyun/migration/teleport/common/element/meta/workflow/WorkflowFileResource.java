package com.aliyun.migration.teleport.common.element.meta.workflow;

import lombok.Data;

/**
 * A file a node uses, with its kind such as "file" or "archive".
 */
@Data
public class WorkflowFileResource {
    private String path;

    /**
     * Free text rather than an enum, so a misspelled kind goes unnoticed.
     */
    private String fileType;
}
