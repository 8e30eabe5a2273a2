/*
 * Maps seven lowercase command names to constants. of(String) looks the name up in a map that the
 * static block fills from values() once the constants and the empty map exist.
 */
package com.aliyun.migration.workflow.migration.oozie.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * move|delete|mkdir|chmod|touchz|setrep|chgrp
 */
public enum OozieFSType {
    MOVE("move"),
    DELETE("delete"),
    MKDIR("mkdir"),
    CHMOD("chmod"),
    TOUCHZ("touchz"),
    SETREP("setrep"),
    CHGRP("chgrp");
    private String name;
    private static final Map<String, OozieFSType> COMMAND_TYPE_MAP = new HashMap<>();
    OozieFSType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * of("mkdir") returns MKDIR, while "MKDIR" or any name outside the seven throws
     * IllegalArgumentException.
     */
    public static OozieFSType of(String name) {
        if (COMMAND_TYPE_MAP.containsKey(name)) {
            return COMMAND_TYPE_MAP.get(name);
        }
        throw new IllegalArgumentException("invalid tagName : " + name);
    }

    static {
        for (OozieFSType oozieFSType : values()) {
            COMMAND_TYPE_MAP.put(oozieFSType.name, oozieFSType);
        }
    }
}
