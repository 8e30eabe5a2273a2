/*
 * Lists the pipe tag names an action may carry. A lookup table, filled once when the enum class
 * loads, maps each lowercase tag text back to its constant.
 */
package com.aliyun.migration.workflow.migration.oozie.domain;

import java.util.HashMap;
import java.util.Map;

public enum OoziePipeType {

    MAP("map"),
    REDUCE("reduce"),
    INPUTFORMAT("inputformat"),
    PARTITIONER("partitioner"),
    WRITER("writer"),
    PROGRAM("program");


    private final String name;

    private static final Map<String, OoziePipeType> COMMAND_TYPE_MAP = new HashMap<String, OoziePipeType>();

    static {
        for (OoziePipeType ooziePipeType : OoziePipeType.values()) {
            COMMAND_TYPE_MAP.put(ooziePipeType.name, ooziePipeType);
        }
    }

    OoziePipeType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Lookup is exact and case-sensitive: "map" gives MAP, while "Map", an unknown tag or null
     * throws IllegalArgumentException.
     */
    public static OoziePipeType of(String tagName) {
        if (COMMAND_TYPE_MAP.containsKey(tagName)) {
            return COMMAND_TYPE_MAP.get(tagName);
        } else {
            throw new IllegalArgumentException("invalid tagName : " + tagName);
        }
    }
}
