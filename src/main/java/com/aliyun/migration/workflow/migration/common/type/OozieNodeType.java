package com.aliyun.migration.workflow.migration.common.type;

import java.util.HashMap;
import java.util.Map;

/**
 * Oozie workflow node types, keyed by the outer tag and, for actions, the tag of the action body;
 * control nodes have an empty inner tag.
 */
public enum OozieNodeType {
    START("start", ""),
    END("end", ""),
    KILL("kill", ""),
    DECISION("decision", ""),
    FORK("fork", ""),
    JOIN("join", ""),
    MAPREDUCE("action", "map-reduce"),
    PIG("action", "pig"),
    FS("action", "fs"),
    SUBWORKFLOW("action", "sub-workflow"),
    JAVA("action", "java");

    private final String outerTag;

    private final String innerTag;

    /**
     * Keyed by outer tag + "/" + inner tag, for example "start/" or "action/pig".
     */
    private static final Map<String, OozieNodeType> TAG_MAP = new HashMap<>();

    static {
        for (OozieNodeType oozieNodeType : values()) {
            // Every key is distinct because no two constants share both tags; a repeated pair
            // would let the later constant win without warning.
            TAG_MAP.put(oozieNodeType.outerTag + "/" + oozieNodeType.innerTag, oozieNodeType);
        }
    }

    OozieNodeType(String outerTag, String innerTag) {
        this.outerTag = outerTag;
        this.innerTag = innerTag;
    }

    /**
     * The tag text of the node: the inner tag for actions, such as "map-reduce", else the outer
     * tag, such as "start".
     */
    public String getName() {
        return innerTag.isEmpty() ? outerTag : innerTag;
    }

    /**
     * Exact, case-sensitive lookup; an unknown pair throws IllegalArgumentException.
     */
    public static OozieNodeType of(String outerTag, String innerTag) {
        // A null inner tag gives the key "action/null", which matches nothing, so the lookup
        // throws.
        String key = outerTag + "/" + innerTag;
        if (TAG_MAP.containsKey(key)) {
            return TAG_MAP.get(key);
        }
        throw new IllegalArgumentException("invalid tagName : " + key);
    }
}
