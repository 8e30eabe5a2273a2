/*
 * Converts a parsed Oozie package into one WorkflowProjectPackage. For each Oozie workflow it
 * builds a Workflow: it copies workflow settings into custom properties, folds the schedule fields
 * into at most one trigger, and adds one project-level datasource per data event. It then maps
 * every node and, in a second pass, turns each node's child names into relations. Filesystem
 * operations become a hadoop fs shell script, with every argument single-quoted by shellQuote.
 * Workflows keep their input order, and datasources from all workflows collect in the one shared
 * project package.
 */
package com.aliyun.migration.workflow.migration.oozie.converter;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowDatasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowFileResource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowTrigger;
import com.aliyun.migration.workflow.migration.oozie.domain.OozieDataEvent;
import com.aliyun.migration.workflow.migration.oozie.domain.OozieDataSet;
import com.aliyun.migration.workflow.migration.oozie.domain.OozieFSOperation;
import com.aliyun.migration.workflow.migration.oozie.domain.OoziePackage;
import com.aliyun.migration.workflow.migration.oozie.domain.OozieWorkflow;
import com.aliyun.migration.workflow.migration.oozie.domain.OozieWorkflowNode;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Oozie包转换统一工作流
 */
public class Oozie2WorkflowConvert {
    private static final Logger log = LoggerFactory.getLogger(Oozie2WorkflowConvert.class);

    public WorkflowProjectPackage convert(OoziePackage ooziePackage){
        WorkflowProjectPackage workflowProjectPackage = new WorkflowProjectPackage();
        ArrayList<Workflow> workflowList = new ArrayList<>();
        // Each workflow is converted on its own. The only state shared across iterations is the
        // project package's datasource list, which grows with every data event of every workflow.
        for (OozieWorkflow oozieWorkflow : ooziePackage.getWorkflows()) {
            Workflow workflow = new Workflow();
            workflow.setWorkflowName(oozieWorkflow.getName());
            workflow.setWorkflowId(oozieWorkflow.getId());
            // The datasource id is the Oozie application path. The same value is also stored as
            // appPath in the properties below.
            workflow.setDatasourceId(oozieWorkflow.getAppPath());
            HashMap<String, Object> properties = new HashMap<>();
            // Merge order matters because later puts overwrite earlier keys: properties, then
            // parameters, then SLA entries, then the named keys. For example, a parameter called
            // timeout is replaced by getTimeOut() whenever that getter returns a non-null value.
            if (oozieWorkflow.getProperties()!=null){
                properties.putAll(oozieWorkflow.getProperties());
            }
            if (oozieWorkflow.getParameters()!=null){
                properties.putAll(oozieWorkflow.getParameters());
            }
            if (oozieWorkflow.getSla()!=null){
                properties.putAll(oozieWorkflow.getSla());
            }
            if (oozieWorkflow.getConcurrency()!=null){
                properties.put("concurrency", oozieWorkflow.getConcurrency());
            }
            if (oozieWorkflow.getTimeOut()!=null){
                properties.put("timeout", oozieWorkflow.getTimeOut());
            }
            if (oozieWorkflow.getExecutionMode()!=null){
                properties.put("executionMode", oozieWorkflow.getExecutionMode());
            }
            if (oozieWorkflow.getThrottle()!=null){
                properties.put("throttle", oozieWorkflow.getThrottle());
            }
            if (oozieWorkflow.getAppPath()!=null){
                properties.put("appPath", oozieWorkflow.getAppPath());
            }
            workflow.setCustomProperties(properties);
            
            // trigger
            Boolean haveTriggerFlag = false;
            WorkflowTrigger workflowTrigger = new WorkflowTrigger();
            if (oozieWorkflow.getFrequency()!=null){
                workflowTrigger.setCron(oozieWorkflow.getFrequency()); // 表达未校验，转换为cron未校验
                haveTriggerFlag = true;
            }
            if (oozieWorkflow.getStartTime()!=null){
                try {
                    // The pattern expects minute precision followed by a literal Z. The Z is
                    // matched as text, not applied as an offset, so the LocalDateTime carries no
                    // zone. An input that includes seconds does not match, so the field stays
                    // unset and only a warning is logged.
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm'Z'");
                    workflowTrigger.setStartTime(LocalDateTime.parse(oozieWorkflow.getStartTime(), formatter));
                    haveTriggerFlag = true;
                } catch (Exception e) {
                    log.warn("parse startTime error, startTime: {}", oozieWorkflow.getStartTime());
                }
            }
            if (oozieWorkflow.getEndTime()!=null){
                try {
                    // Same format and failure handling as the start time; a failed parse leaves
                    // the end time unset without stopping the conversion.
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm'Z'");
                    workflowTrigger.setEndTime(LocalDateTime.parse(oozieWorkflow.getEndTime(), formatter));
                    haveTriggerFlag = true;
                } catch (Exception e) {
                    log.warn("parse endTime error, endTime: {}", oozieWorkflow.getEndTime());
                }
            }
            if (oozieWorkflow.getTimeZone()!=null){
                try {
                    // ZoneId.of accepts region ids such as UTC or fixed offsets such as +08:00.
                    // Anything it rejects throws, and the catch leaves the timezone unset.
                    workflowTrigger.setTimezone(ZoneId.of(oozieWorkflow.getTimeZone()));
                    haveTriggerFlag = true;
                } catch (Exception e) {
                    log.warn("parse timeZone error, timeZone: {}", oozieWorkflow.getTimeZone());
                }
            }
            if (haveTriggerFlag){
                // The single trigger is wrapped in an immutable one-element list.
                workflow.setTriggers(List.of(workflowTrigger));
            }

            // data event
            if (oozieWorkflow.getDataEvents()!=null && oozieWorkflow.getDataEvents().size()>0){
                // Every event yields one datasource named after its dataset, even when no dataset
                // matches. In that case it carries only the name, plus sharedDatasets when shared
                // names exist.
                for (OozieDataEvent dataEvent : oozieWorkflow.getDataEvents()) {
                    String dataset = dataEvent.getDataset();
                    Boolean datasetFlag = false;
                    WorkflowDatasource datasource = new WorkflowDatasource();
                    datasource.setName(dataset);
                    datasource.setCustomProperties(new HashMap<>());
                    // Only the first dataset whose name equals the event's dataset is copied.
                    // Later datasets with the same name are ignored. A coordinator with only
                    // <include> datasets has no local list, so nothing matches here.
                    for (OozieDataSet ds : Objects.requireNonNullElse(oozieWorkflow.getDataSets().getDatasets(), new ArrayList<OozieDataSet>())) {
                        if (!Objects.equals(dataset, ds.getName())){
                            continue;
                        }
                        datasource.getCustomProperties().put("frequency", ds.getFrequency());
                        datasource.getCustomProperties().put("initialInstance", ds.getInitialInstance());
                        datasource.getCustomProperties().put("timezone", ds.getTimezone());
                        datasource.getCustomProperties().put("uriTemplate", ds.getUriTemplate());
                        datasetFlag=true;
                        break;
                    }

                    // Shared names are used only when no local dataset matched. They are joined
                    // with ';': for ["a","b"] the loop builds ";a" then ";a;b", and substring(1)
                    // removes the leading separator to give "a;b".
                    if (!datasetFlag && oozieWorkflow.getDataSets().getSharedDatasets()!=null){
                        String shareDs="";
                        for (String ds : oozieWorkflow.getDataSets().getSharedDatasets()) {
                            shareDs = shareDs+";"+ds;
                        }
                        shareDs=shareDs.substring(1);
                        datasource.getCustomProperties().put("sharedDatasets", shareDs);
                    }

                    // The list is created on first use, so a package with no data events in any
                    // workflow keeps whatever datasources value it had by default.
                    if (workflowProjectPackage.getDatasources()==null){
                        workflowProjectPackage.setDatasources(new ArrayList<>());
                    }
                    workflowProjectPackage.getDatasources().add(datasource);
                }
            }

            // node
            List<WorkflowNode> workflowNodes = new ArrayList<>();
            // First pass: convert each node. Relations are built only after this loop, so every
            // converted node can be found by name.
            for(OozieWorkflowNode oozieWorkflowNode: oozieWorkflow.getNodes()){
                WorkflowNode workflowNode = new WorkflowNode();
                workflowNode.setNodeName(oozieWorkflowNode.getName());
                workflowNode.setNodeId(oozieWorkflowNode.getId());
                workflowNode.setNodeType(oozieWorkflowNode.getType().getName());
                HashMap<String, Object> propertiesMap = new HashMap<>();
                // map parse
                propertiesMap.put("logMessage", oozieWorkflowNode.getLogMessage());
                propertiesMap.put("condition", oozieWorkflowNode.getConditionString());
                propertiesMap.put("resourceManager", oozieWorkflowNode.getResourceManager());
                propertiesMap.put("nameNode", oozieWorkflowNode.getNameNode());
                propertiesMap.put("jobXml", oozieWorkflowNode.getJobXml());
                // Conf entries are merged after the first five keys and before the rest. A conf
                // key named nameNode therefore overwrites the earlier value, while one named
                // failTarget is itself overwritten by the put below.
                if (oozieWorkflowNode.getConf()!=null && oozieWorkflowNode.getConf().size()>0){
                    propertiesMap.putAll(oozieWorkflowNode.getConf());
                }
                propertiesMap.put("failTarget", oozieWorkflowNode.getFailTarget());
                propertiesMap.put("configClass", oozieWorkflowNode.getConfigClass());
                propertiesMap.put("appPath", oozieWorkflowNode.getAppPath());
                // List or object fields are stored as their toString text. The null branch stores
                // an explicit null so the key is still present.
                if (oozieWorkflowNode.getPropagratedConfiguration()!=null){
                    propertiesMap.put("propagratedConfiguration", oozieWorkflowNode.getPropagratedConfiguration().toString());
                }else {
                    propertiesMap.put("propagratedConfiguration", null);
                }
                propertiesMap.put("javaMainClass", oozieWorkflowNode.getJavaMainClass());
                propertiesMap.put("javaOpts", oozieWorkflowNode.getJavaOpts());
                if (oozieWorkflowNode.getCaptureOutput()!=null){
                    propertiesMap.put("captureOutput", oozieWorkflowNode.getCaptureOutput().toString());
                }else {
                    propertiesMap.put("captureOutput", null);
                }
                // The null check is on getPrepare, but the stored value comes from
                // getPrepareString.
                if (oozieWorkflowNode.getPrepare()!=null){
                    propertiesMap.put("prepareScript", oozieWorkflowNode.getPrepareString());
                }else {
                    propertiesMap.put("prepareScript", null);
                }
                if (oozieWorkflowNode.getArgumentList()!=null){
                    propertiesMap.put("argumentList", oozieWorkflowNode.getArgumentList().toString());
                }else {
                    propertiesMap.put("argumentList", null);
                }
                workflowNode.setCustomProperties(propertiesMap);
                // 脚本，无base64解码
                workflowNode.setScript(oozieWorkflowNode.getScript());
                // 文件资源
                List<WorkflowFileResource> files = new ArrayList<>();
                if (oozieWorkflowNode.getFilePathList()!=null && oozieWorkflowNode.getFilePathList().size()>0){
                    for (String filePath : oozieWorkflowNode.getFilePathList()) {
                        WorkflowFileResource file = new WorkflowFileResource();
                        file.setPath(filePath);
                        file.setFileType("file");
                        files.add(file);
                    }
                }
                if (oozieWorkflowNode.getArchivePathList()!=null && oozieWorkflowNode.getArchivePathList().size()>0){
                    for (String archivePath : oozieWorkflowNode.getArchivePathList()) {
                        WorkflowFileResource file = new WorkflowFileResource();
                        file.setPath(archivePath);
                        file.setFileType("archive");
                        files.add(file);
                    }
                }
                workflowNode.setFiles(files);
                // 参数信息
                if (oozieWorkflowNode.getParamsList()!=null && oozieWorkflowNode.getParamsList().size()>0){
                    HashMap<String, Object> paramMap = new HashMap<>();
                    for (String param : oozieWorkflowNode.getParamsList()) {
                        // Each param is split at its first '=', so "a=b=c" stores a -> b=c and "a="
                        // stores a -> "". A param with no '=' is kept with a null value, and a
                        // repeated key keeps the last value.
                        String[] paramArray = param.split("=", 2);
                        paramMap.put(paramArray[0], paramArray.length > 1 ? paramArray[1] : null);
                    }
                    workflowNode.setParamMap(paramMap);
                }
                // streaming
                if (oozieWorkflowNode.getStreaming()!=null){ // streaming部分信息记录在datasource中
                    // Streaming produces one datasource named oozie_streaming whose properties
                    // hold the mapper, reducer and record reader settings. If the node also has
                    // pipes, the pipe block below replaces this list.
                    Datasource datasource = new Datasource();
                    datasource.setName("oozie_streaming");
                    HashMap<String, String> prop = new HashMap<>();
                    prop.put("mapperProcess", oozieWorkflowNode.getStreaming().getMapperProcess());
                    prop.put("reducerProcess", oozieWorkflowNode.getStreaming().getReducerProcess());
                    prop.put("recordReaderClass", oozieWorkflowNode.getStreaming().getRecordReaderClass());
                    if (oozieWorkflowNode.getStreaming().getRecordReaderMappingList()!=null){
                        prop.put("recordReaderMappingList", oozieWorkflowNode.getStreaming().getRecordReaderMappingList().toString());
                    }else {
                        prop.put("recordReaderMappingList", null);
                    }
                    if (oozieWorkflowNode.getStreaming().getEnvValueList()!=null){
                        prop.put("envValueList", oozieWorkflowNode.getStreaming().getEnvValueList().toString());
                    }else {
                        prop.put("envValueList", null);
                    }
                    datasource.setProperties(prop);
                    workflowNode.setDatasources(List.of(datasource));
                }
                // pipe
                if (oozieWorkflowNode.getPipes()!=null && oozieWorkflowNode.getPipes().size()>0){
                    ArrayList<Datasource> datasources = new ArrayList<>();
                    // Each pair becomes its own datasource, named by its key with a prefix, and
                    // its value becomes the single file path. A key of program, for example, gives
                    // oozie_pipe_program.
                    for (Pair<String, String> pipe :oozieWorkflowNode.getPipes()) {
                        Datasource datasource = new Datasource();// pipe部分信息记录在datasource中
                        datasource.setName("oozie_pipe_"+pipe.getKey());
                        datasource.setFilePath(List.of(pipe.getValue()));
                        datasources.add(datasource);
                    }
                    workflowNode.setDatasources(datasources);
                }
                // 文件操作
                String fsCom="hadoop fs -";
                if (oozieWorkflowNode.getOperationList()!=null && oozieWorkflowNode.getOperationList().size()>0){
                    // One newline-terminated line is appended per operation, in list order, and
                    // the result replaces the node script.
                    StringBuilder scriptBuilder = new StringBuilder();
                    for (OozieFSOperation operation: oozieWorkflowNode.getOperationList()){
                        // The switch has no default, so an operation type not listed here adds no
                        // line.
                        switch (operation.getType()){
                            case MOVE:
                                // A source a and target b produce hadoop fs -mv 'a' 'b' on its own
                                // line.
                                scriptBuilder.append(fsCom).append("mv").append(" ");
                                scriptBuilder.append(shellQuote(operation.getSource())).append(" ")
                                        .append(shellQuote(operation.getTarget()))
                                        .append("\n");
                                break;
                            case DELETE:
                                scriptBuilder.append(fsCom).append("rm -r").append(" ");
                                // -skipTrash is added only when the flag is Boolean true; null or
                                // false leaves it out. For path p with the flag set, the line is
                                // hadoop fs -rm -r -skipTrash 'p'.
                                if (operation.getSkipTrash()!=null && operation.getSkipTrash()){
                                    scriptBuilder.append("-skipTrash ");
                                }
                                scriptBuilder.append(shellQuote(operation.getPath())).append("\n");
                                break;
                            case MKDIR:
                                scriptBuilder.append(fsCom).append("mkdir").append(" ").append(shellQuote(operation.getPath()))
                                        .append("\n");
                                break;
                            case CHMOD:
                                scriptBuilder.append(fsCom).append("chmod").append(" ");
                                // -R is added only when dirFiles is true, which applies the
                                // permission change recursively. Permissions 755 on path p give
                                // hadoop fs -chmod -R '755' 'p'.
                                if (operation.getDirFiles()!=null && operation.getDirFiles()){
                                    scriptBuilder.append("-R").append(" ");
                                }
                                scriptBuilder.append(shellQuote(operation.getPermissions())).append(" ")
                                        .append(shellQuote(operation.getPath()))
                                        .append("\n");
                                break;
                            case TOUCHZ:
                                scriptBuilder.append(fsCom).append("touchz").append(" ").append(shellQuote(operation.getPath()))
                                        .append("\n");
                                break;
                            case SETREP:
                                // The -w flag makes setrep wait for replication to finish. The
                                // factor is quoted like any other argument, so 3 becomes '3'.
                                scriptBuilder.append(fsCom).append("setrep -w").append(" ")
                                        .append(shellQuote(operation.getReplicationFactor())).append(" ")
                                        .append(shellQuote(operation.getPath())).append("\n");
                                break;
                            case CHGRP:
                                scriptBuilder.append(fsCom).append("chgrp").append(" ");
                                // As with chmod, -R is added only when dirFiles is true, and the
                                // group is quoted before the path.
                                if (operation.getDirFiles()!=null && operation.getDirFiles()){
                                    scriptBuilder.append("-R").append(" ");
                                }
                                scriptBuilder.append(shellQuote(operation.getGroup())).append(" ")
                                        .append(shellQuote(operation.getPath()))
                                        .append("\n");
                                break;
                        }
                    }
                    workflowNode.setScript(scriptBuilder.toString());
                }
                workflowNodes.add(workflowNode);
            }

            // node relation
            List<RelationPackage> relationPackageList = new ArrayList<>();
            // Second pass: each Oozie node is matched by name to its converted node. When names
            // repeat, the first converted node with that name is used.
            for(OozieWorkflowNode oozieWorkflowNode: oozieWorkflow.getNodes()){
                WorkflowNode thisNode=null;
                for (WorkflowNode workflowNode : workflowNodes) {
                    if (workflowNode.getNodeName().equals(oozieWorkflowNode.getName())){
                        thisNode=workflowNode;
                        break;
                    }
                }

                if (oozieWorkflowNode.getChildNodeList()!=null){
                    for (String childNode : oozieWorkflowNode.getChildNodeList() ) {
                        // The from side uses the converted node's id, but the to side is the child
                        // name exactly as listed, with no lookup to an id.
                        RelationPackage relationPackage = RelationPackage.builder()
                                .from(thisNode.getNodeId())
                                .to(childNode)
                                .reType(RelationPackage.ReType.NODE)
                                .build();
                        relationPackageList.add(relationPackage);
                    }
                }
            }
            // Relations and nodes are set on the workflow only after both passes finish.
            workflow.setNodeRelations(relationPackageList);
            workflow.setWorkflowNodes(workflowNodes);

            workflowList.add(workflow);
        }

        workflowProjectPackage.setWorkflowList(workflowList);
        return workflowProjectPackage;
    }

    /**
     * Wraps the value in single quotes and rewrites each embedded quote as '\'' (close the quote,
     * add an escaped quote, reopen). For example, it's becomes 'it'\''s'. String.valueOf turns
     * null into 'null'.
     */
    private static String shellQuote(Object value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
}
