package com.aliyun.migration.teleport.common.element.meta;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A named datasource: its settings as properties, and the file paths it points at.
 */
@Data
public class Datasource {
    private String name;

    /**
     * Settings as string pairs, for example "source-file-path" mapped to the export path.
     */
    private Map<String, String> properties;

    private List<String> filePath;
}
