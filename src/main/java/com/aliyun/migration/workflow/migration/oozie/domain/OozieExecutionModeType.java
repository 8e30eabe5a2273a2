/*
 * Enumerates three execution mode names and resolves a string to its constant through a lookup map
 * filled once when the enum class initializes.
 */
package com.aliyun.migration.workflow.migration.oozie.domain;

import java.util.HashMap;
import java.util.Map;

public enum OozieExecutionModeType {
    LIFO("LIFO"),
    LAST_ONLY("LAST_ONLY"),
    NONE("NONE"),
    ;

    private String name;
    private static final Map<String, OozieExecutionModeType> nameMap = new HashMap<>();

    OozieExecutionModeType(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Lookup is exact and case-sensitive: of("LIFO") returns LIFO, while of("lifo") or null throws
     * IllegalArgumentException.
     */
    public static OozieExecutionModeType of(String name) {
        if (nameMap.containsKey(name)) {
            return nameMap.get(name);
        } else {
            throw new IllegalArgumentException("invalid tagName : " + name);
        }
    }

    static {
        for (OozieExecutionModeType oozieExecutionModeType : values()) {
            nameMap.put(oozieExecutionModeType.name, oozieExecutionModeType);
        }
    }

}
