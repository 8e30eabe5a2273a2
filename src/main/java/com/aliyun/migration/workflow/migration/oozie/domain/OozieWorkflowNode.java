/*
 * Mutable holder for one parsed workflow node: its id, name and OozieNodeType, and the names of
 * the nodes that follow it through child links, condition pairs or a fail target. It also holds
 * the action settings that only some node types fill. Every collection field starts null and is
 * created on the first add call or replaced wholesale by its setter, so getters return null rather
 * than an empty collection when nothing was recorded. getConditionString and getPrepareString
 * render the conditions and the prepare block as plain text.
 */
package com.aliyun.migration.workflow.migration.oozie.domain;

import com.aliyun.migration.workflow.migration.common.type.OozieNodeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class OozieWorkflowNode {
    private String id;
    private OozieNodeType type;
    private String name;
    /**
     * Names of the nodes this one leads to, in the order added.
     */
    private ArrayList<String> childNodeList;
    private String logMessage;
    /**
     * Ordered pairs of condition text and target node name; the first element is the condition and
     * the second is the target.
     */
    private ArrayList<Pair<String, String>> condition;
    private String resourceManager;
    private String nameNode;
    private OoziePrepare prepare;
    private String jobXml;
    private HashMap<String, String> conf;
    private ArrayList<String> filePathList;
    private ArrayList<String> archivePathList;
    private ArrayList<String> argumentList;
    private String failTarget;
    private OozieStreaming streaming;
    /**
     * Pairs of source and target strings added through addPipes, in insertion order.
     */
    private ArrayList<Pair<String, String>> pipes;
    private String configClass;
    private String script;
    private ArrayList<String> paramsList;
    private ArrayList<OozieFSOperation> operationList;
    private String appPath;
    /**
     * Boxed so that null can mean the setting was not given, as distinct from an explicit false;
     * the same holds for captureOutput.
     */
    private Boolean propagratedConfiguration;
    private String javaMainClass;
    private String javaOpts;
    private Boolean captureOutput;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public OozieNodeType getType() {
        return type;
    }

    public void setType(OozieNodeType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }

    public String getResourceManager() {
        return resourceManager;
    }

    public void setResourceManager(String resourceManager) {
        this.resourceManager = resourceManager;
    }

    public String getNameNode() {
        return nameNode;
    }

    public void setNameNode(String nameNode) {
        this.nameNode = nameNode;
    }

    /**
     * Returns the internal list itself, or null if no condition was added or set, so changes made
     * through it alter this node.
     */
    public List<Pair<String, String>> getCondition() {
        return condition;
    }

    /**
     * Renders one line per pair as condition, tab, target, newline. addCondition("${x gt 1}",
     * "end") alone gives ${x gt 1}, a tab, end and a newline. A null list gives null, while an
     * empty list set through setCondition gives an empty string.
     */
    public String getConditionString() {
        if (condition == null) {
            return null;
        }
        StringBuilder conditionString = new StringBuilder();
        for (Pair<String, String> pair : condition) {
            conditionString.append(pair.getKey()).append("\t").append(pair.getValue()).append("\n");
        }
        return conditionString.toString();
    }

    /**
     * Stores the given list as is; later addCondition calls append to it.
     */
    public void setCondition(ArrayList<Pair<String, String>> condition) {
        this.condition = condition;
    }

    public void addCondition(String condition, String target) {
        if (this.condition == null) {
            this.condition = new ArrayList<>();
        }
        this.condition.add(Pair.of(condition, target));
    }

    public List<String> getChildNodeList() {
        return childNodeList;
    }

    public void setChildNodeList(ArrayList<String> childNodeList) {
        this.childNodeList = childNodeList;
    }

    /**
     * Appends without a duplicate check, so the same target added twice appears twice.
     */
    public void addChildNode(String target) {
        if (childNodeList == null) {
            childNodeList = new ArrayList<>();
        }
        childNodeList.add(target);
    }

    public String getFailTarget() {
        return failTarget;
    }

    public void setFailTarget(String failTarget) {
        this.failTarget = failTarget;
    }

    public OoziePrepare getPrepare() {
        return prepare;
    }

    /**
     * Returns null when there is no prepare block. Otherwise both lists always appear, so deletes
     * /a and /b with no mkdirs give "deleteList: {/a,/b}; mkdirList: {}". Unlike
     * OoziePrepare.getListString, this form stays on a single line.
     */
    public String getPrepareString() {
        if (prepare == null) {
            return null;
        }

        StringBuilder prepareString = new StringBuilder();
        prepareString.append("deleteList: {");
        if (prepare.getDeleteList() != null && !prepare.getDeleteList().isEmpty()) {
            for (String path : prepare.getDeleteList()) {
                prepareString.append(path).append(",");
            }
            // Drops the trailing comma after the last path. The non-empty guard above keeps this
            // from removing the opening brace when the list is empty.
            prepareString.deleteCharAt(prepareString.length() - 1);
        }
        prepareString.append("}; ");

        prepareString.append("mkdirList: {");
        if (prepare.getMkdirList() != null && !prepare.getMkdirList().isEmpty()) {
            for (String path : prepare.getMkdirList()) {
                prepareString.append(path).append(",");
            }
            prepareString.deleteCharAt(prepareString.length() - 1);
        }
        prepareString.append("}");
        return prepareString.toString();

    }

    public void setPrepare(OoziePrepare prepare) {
        this.prepare = prepare;
    }

    public String getJobXml() {
        return jobXml;
    }

    public void setJobXml(String jobXml) {
        this.jobXml = jobXml;
    }

    /**
     * Returns the internal map, or null if no entry was added or set.
     */
    public HashMap<String, String> getConf() {
        return conf;
    }

    public void setConf(HashMap<String, String> conf) {
        this.conf = conf;
    }

    /**
     * Backed by a HashMap, so a second value for the same key replaces the first, and entry order
     * is not kept.
     */
    public void addConf(String key, String value) {
        if (conf == null) {
            conf = new HashMap<>();
        }
        conf.put(key, value);
    }

    public List<String> getFilePathList() {
        return filePathList;
    }

    public void setFilePathList(ArrayList<String> filePathList) {
        this.filePathList = filePathList;
    }

    public void addFilePath(String path) {
        if (filePathList == null) {
            filePathList = new ArrayList<>();
        }
        filePathList.add(path);
    }

    public List<String> getArchivePathList() {
        return archivePathList;
    }

    public void setArchivePathList(ArrayList<String> archivePathList) {
        this.archivePathList = archivePathList;
    }

    public void addArchivePath(String path) {
        if (archivePathList == null) {
            archivePathList = new ArrayList<>();
        }
        archivePathList.add(path);
    }


    public OozieStreaming getStreaming() {
        return streaming;
    }

    public void setStreaming(OozieStreaming streaming) {
        this.streaming = streaming;
    }

    public List<Pair<String, String>> getPipes() {
        return pipes;
    }

    public void setPipes(ArrayList<Pair<String, String>> pipes) {
        this.pipes = pipes;
    }

    /**
     * Appends one source-target pair; duplicates and order are kept, and getPipes returns them
     * that way.
     */
    public void addPipes(String source, String target) {
        if (pipes == null) {
            pipes = new ArrayList<>();
        }
        pipes.add(Pair.of(source, target));
    }

    public String getConfigClass() {
        return configClass;
    }

    public void setConfigClass(String configClass) {
        this.configClass = configClass;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public List<String> getParamsList() {
        return paramsList;
    }

    public void setParamsList(ArrayList<String> paramsList) {
        this.paramsList = paramsList;
    }

    /**
     * Parameters keep their order; each call appends one.
     */
    public void addParams(String params) {
        if (paramsList == null) {
            paramsList = new ArrayList<>();
        }
        paramsList.add(params);
    }


    public List<String> getArgumentList() {
        return argumentList;
    }

    public void setArgumentList(ArrayList<String> argumentList) {
        this.argumentList = argumentList;
    }

    /**
     * Arguments are appended in call order, which getArgumentList returns unchanged.
     */
    public void addArgument(String argument) {
        if (argumentList == null) {
            argumentList = new ArrayList<>();
        }
        argumentList.add(argument);
    }

    public List<OozieFSOperation> getOperationList() {
        return operationList;
    }

    public void setOperationList(ArrayList<OozieFSOperation> operationList) {
        this.operationList = operationList;
    }

    /**
     * Operations are kept in the order added.
     */
    public void addOperation(OozieFSOperation operation) {
        if (operationList == null) {
            operationList = new ArrayList<>();
        }
        operationList.add(operation);
    }

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public Boolean getPropagratedConfiguration() {
        return propagratedConfiguration;
    }

    public void setPropagratedConfiguration(Boolean propagratedConfiguration) {
        this.propagratedConfiguration = propagratedConfiguration;
    }

    public String getJavaMainClass() {
        return javaMainClass;
    }

    public void setJavaMainClass(String javaMainClass) {
        this.javaMainClass = javaMainClass;
    }

    public String getJavaOpts() {
        return javaOpts;
    }

    public void setJavaOpts(String javaOpts) {
        this.javaOpts = javaOpts;
    }

    public Boolean getCaptureOutput() {
        return captureOutput;
    }

    public void setCaptureOutput(Boolean captureOutput) {
        this.captureOutput = captureOutput;
    }
}
