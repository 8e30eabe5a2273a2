/*
 * Mutable holder for one file-system operation. An OozieFSType selects the kind of command, and
 * the remaining fields carry its arguments as plain strings and Boolean flags, each read and
 * written through a getter and setter pair. Nothing here ties the fields to a type, so unset
 * fields stay null and callers decide which fields a given type uses.
 */
package com.aliyun.migration.workflow.migration.oozie.domain;

public class OozieFSOperation {
    /**
     * for fs action
     */
    private OozieFSType type;

    private String path;

    /**
     * Boolean wrappers rather than primitives, here and in dirFiles, so null means the flag was
     * never set, as distinct from false; unboxing a null value throws NullPointerException.
     */
    private Boolean skipTrash;

    private String source;

    private String target;

    private String permissions;

    private Boolean dirFiles;

    private String group;

    private String replicationFactor;

    public OozieFSType getType() {
        return type;
    }

    public void setType(OozieFSType type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Boolean getSkipTrash() {
        return skipTrash;
    }

    public void setSkipTrash(Boolean skipTrash) {
        this.skipTrash = skipTrash;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public Boolean getDirFiles() {
        return dirFiles;
    }

    public void setDirFiles(Boolean dirFiles) {
        this.dirFiles = dirFiles;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getReplicationFactor() {
        return replicationFactor;
    }

    public void setReplicationFactor(String replicationFactor) {
        this.replicationFactor = replicationFactor;
    }

}
