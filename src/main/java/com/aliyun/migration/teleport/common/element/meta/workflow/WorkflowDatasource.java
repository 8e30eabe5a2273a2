package com.aliyun.migration.teleport.common.element.meta.workflow;

import java.util.Map;

import lombok.Data;

/**
 * A datasource that workflows of the package refer to, with its settings.
 */
@Data
public class WorkflowDatasource {
    private String name;

    /**
     * In the converter tests this holds "uriTemplate" for a local dataset, else "sharedDatasets".
     */
    private Map<String, Object> customProperties;
}
