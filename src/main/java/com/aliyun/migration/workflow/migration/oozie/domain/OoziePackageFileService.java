/*
 * Builds an OozieWorkflow model from an Oozie job package: key/value property files, optional
 * coordinator XML files and the workflow XML file, parsed with dom4j. Property values become
 * workflow parameters first, and checkReference substitutes ${name} placeholders in most attribute
 * and text values read afterwards, so the order of loading decides which parameters a value can
 * see. Coordinator files fill schedule, dataset, event and configuration fields, then the workflow
 * file supplies the name, its own parameters and the nodes. Node ids and child links are all built
 * as workflow id + "_" + node name, and start, end and kill nodes get fixed ids that links point
 * to.
 */
package com.aliyun.migration.workflow.migration.oozie.domain;

import com.aliyun.migration.workflow.migration.common.type.OozieNodeType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Holds no state besides the logger; every method works only on the OozieWorkflow passed in, so
 * one instance can read several packages one after another.
 */
public class OoziePackageFileService {
    private static final Logger log = LoggerFactory.getLogger(OoziePackageFileService.class);

    /**
     * Opens the file through its file URL and loads it as a Java properties file;
     * try-with-resources closes the stream, and an IOException goes to the caller, which stops
     * reading the whole package.
     */
    public Properties readProperties(File propertiesFile) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = propertiesFile.toURI().toURL().openStream()) {
            properties.load(in);
        }
        return properties;
    }

    /**
     * Reads in a fixed order: property files, then coordinator files, then the workflow XML,
     * resolving ${...} references at each step against the parameters known so far. Returns null
     * when the workflow XML cannot be parsed, and any coordinator or property data read up to then
     * is dropped with it. Either file list may be null or empty.
     */
    public OozieWorkflow readWorkflowPackageFile(File xmlFile, ArrayList<File> propertiesFiles, ArrayList<File> coordinatorFiles) throws IOException {

        OozieWorkflow workflow = new OozieWorkflow();

        // Files are read in list order and every key is passed to addParameter; Properties.load
        // only yields strings, so the casts hold.
        if( propertiesFiles != null && propertiesFiles.size() > 0 ){
            for(File propertiesFile : propertiesFiles ){
                Properties properties = readProperties(propertiesFile);
                for(Object key : properties.keySet()) {
                    workflow.addParameter((String) key,(String)properties.get(key));
                }
            }
        }

        // Repeats substitution over all parameters until a pass changes nothing, so chains resolve
        // fully. Example: a=x, b=${a}/y, c=${b}/z; if c is visited before b, the first pass gives
        // c=${a}/y/z and b=x/y, the second gives c=x/y/z, and a third pass finds no change and
        // stops.
        boolean replaceFlag = true;
        while( replaceFlag == true ){
            replaceFlag = false;
            for( String key : workflow.getParameters().keySet() ){
                String value = workflow.getParameters().get(key);
                String newValue = checkReference(value, workflow);
                if( !(value.equals(newValue)) ){
                    replaceFlag = true;
                    workflow.addParameter(key, newValue);
                }
            }
            if( replaceFlag == false ){
                break;
            }
        }

        // 读取workflow属性
        SAXReader saxReader = new SAXReader();
        // do not resolve external entities or DTDs
        try {
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // A feature the parser does not support only logs a warning; reading goes on with that
            // setting left at the reader's default.
            log.warn("cannot configure xml reader: {}", e.getMessage());
        }
        Document document = null;

        // 如果存在coordinator job, 优先读取coordinator更新workflow参数
        if( coordinatorFiles != null && coordinatorFiles.size() > 0 ){
            // Coordinators are read before the workflow file, so their values are resolved against
            // the property-file parameters only, not against the workflow's own parameters block.
            for(File coordinatorFile : coordinatorFiles ){
                document = null;
                try {
                    document = saxReader.read(coordinatorFile);
                } catch (DocumentException e) {
                    // A coordinator that fails to parse is reported on standard output and
                    // skipped; the remaining coordinators are still read.
                    System.out.println(e.getMessage());
                }
                if( document != null ){
                    readCoordinatorXML(document.getRootElement(), workflow);
                }
            }
        }

        // Cleared again so a document left from the last coordinator cannot pass for the workflow
        // file when the workflow parse fails.
        document = null;
        try {
            document = saxReader.read(xmlFile);
        } catch (DocumentException e) {
            System.out.println(e.getMessage());
        }

        if( document == null ){
            log.warn("cannot get workflow element");
            return null;
        }

        // The id must be set here, before any node is read, because every node id and child link
        // is built from it.
        workflow.setName(checkReference(document.getRootElement().attributeValue("name"), workflow));
        workflow.setId(workflow.getName());
        // The app path becomes the name of the directory holding the workflow file, replacing any
        // app-path a coordinator set above.
        workflow.setAppPath(xmlFile.getParentFile().getName());

        log.info("workflow name: {}", workflow.getName());
        workflow.setXmlns(document.getRootElement().getQName().getNamespaceURI());

        // Parameters declared in the workflow file are added after the property-file ones; each
        // value is resolved against parameters already present, including ones added earlier in
        // this same loop.
        if(document.getRootElement().element("parameters") != null && document.getRootElement().element("parameters").elements("property").size() > 0 ){

            for(Element parameterElement : document.getRootElement().element("parameters").elements("property")){
                String key = parameterElement.element("name").getStringValue();
                // A property with no value element is stored with a null value; the key itself is
                // never resolved.
                String value = parameterElement.element("value") == null ? null : checkReference(parameterElement.element("value").getStringValue(),workflow);
                workflow.addParameter(key, value);
            }
        }

        // Same repeat-until-stable pass as above, now over the merged parameters; Objects.equals
        // is used because the workflow block can add null values, and checkReference returns null
        // for them, so a null counts as unchanged.
        replaceFlag = true;
        while( replaceFlag == true ){
            replaceFlag = false;
            for( String key : workflow.getParameters().keySet() ){
                String value = workflow.getParameters().get(key);
                String newValue = checkReference(value, workflow);
                if( !Objects.equals(value, newValue) ){
                    replaceFlag = true;
                    workflow.addParameter(key, newValue);
                }
            }
            if( replaceFlag == false ){
                break;
            }
        }

        // 处理节点信息
        for( Element nodeElement : document.getRootElement().elements() ){
            // The parameters block was already read above and yields no node.
            if( nodeElement.getQName().getName() == "parameters" ) {
                continue;
            } else if( nodeElement.getQName().getName() == "info" ){
                // Each child of info becomes an SLA entry keyed by its tag's local name, with
                // references resolved in both name and text.
                for( Element slaElement : nodeElement.elements() ){
                    workflow.addSla(checkReference(slaElement.getQName().getName(), workflow), checkReference(slaElement.getStringValue(), workflow));
                }
            } else {
                // readNodeXML returns null for an action whose type OozieNodeType cannot map; such
                // nodes are left out of the workflow.
                OozieWorkflowNode node = readNodeXML(nodeElement, workflow);
                if( node != null ) {
                    // The name is replaced by the prefixed id, e.g. node load in workflow wf is
                    // named wf_load, and the start node is named wf_START.
                    node.setName(node.getId());
                    workflow.addNode(node);
                }
            }
        }

        return workflow;
    }

    /**
     * Copies one coordinator's schedule, controls, datasets, data events and workflow
     * configuration onto the workflow. Frequency, start, end and timezone are set from attributes
     * on every call, with null when an attribute is absent, so with several coordinators these
     * setters run once per file.
     */
    @SuppressWarnings("unchecked")
    private void readCoordinatorXML(Element coordinatorElement, OozieWorkflow workflow) {

        // Frequency is turned into a cron-style string by checkELConstant; every other value here
        // only has its ${...} references resolved.
        workflow.setFrequency(this.checkELConstant(coordinatorElement.attributeValue("frequency"), workflow));
        workflow.setStartTime(this.checkReference(coordinatorElement.attributeValue("start"), workflow));
        workflow.setEndTime(this.checkReference(coordinatorElement.attributeValue("end"), workflow));
        workflow.setTimeZone(this.checkReference(coordinatorElement.attributeValue("timezone"), workflow));
        // Timeout, concurrency, execution and throttle are each optional and set only when their
        // element exists.
        if( coordinatorElement.element("controls") != null ){
            if( coordinatorElement.element("controls").element("timeout") != null ){
                workflow.setTimeOut(this.checkReference(coordinatorElement.element("controls").element("timeout").getStringValue(), workflow));
            }
            if( coordinatorElement.element("controls").element("concurrency") != null ){
                workflow.setConcurrency(this.checkReference(coordinatorElement.element("controls").element("concurrency").getStringValue(), workflow));
            }
            if( coordinatorElement.element("controls").element("execution") != null ){
                workflow.setExecutionMode(this.checkReference(coordinatorElement.element("controls").element("execution").getStringValue(), workflow));
            }
            if( coordinatorElement.element("controls").element("throttle") != null ){
                workflow.setThrottle(this.checkReference(coordinatorElement.element("controls").element("throttle").getStringValue(), workflow));
            }
        }
        
        // An OozieDataSets object is created only when a datasets element exists; include entries
        // become shared dataset names and each dataset element becomes an OozieDataSet.
        if( coordinatorElement.element("datasets") != null ){
            OozieDataSets oozieDataSets = new OozieDataSets();
            if( coordinatorElement.element("datasets").elements("include").size() > 0 ){
                for(Element includeElement : coordinatorElement.element("datasets").elements("include") ){
                    oozieDataSets.addSharedDataset(checkReference(includeElement.getStringValue(), workflow));
                }
            }
            if( coordinatorElement.element("datasets").elements("dataset").size() > 0 ){
                for(Element datasetElement : coordinatorElement.element("datasets").elements("dataset") ){
                    OozieDataSet oozieDataSet = new OozieDataSet();
                    oozieDataSet.setName(checkReference(datasetElement.attributeValue("name"), workflow));
                    oozieDataSet.setFrequency(checkReference(datasetElement.attributeValue("frequency"), workflow));
                    oozieDataSet.setInitialInstance(checkReference(datasetElement.attributeValue("initial-instance"), workflow));
                    oozieDataSet.setTimezone(checkReference(datasetElement.attributeValue("timezone"), workflow));
                    // uri-template is read without a null check, so every dataset element must
                    // contain one.
                    oozieDataSet.setUriTemplate(checkReference(datasetElement.element("uri-template").getStringValue(), workflow));
                    oozieDataSets.addDataset(oozieDataSet);
                }
            }
            workflow.setDataSets(oozieDataSets);
        }

        // Each data-in becomes an event typed "in"; it may list single instance elements and a
        // start-instance/end-instance range, and whichever are present are copied.
        if( coordinatorElement.element("input-events") != null ){
            for(Element inputEventElement : coordinatorElement.element("input-events").elements("data-in")){
                OozieDataEvent oozieDataEvent = new OozieDataEvent();
                oozieDataEvent.setType("in");
                oozieDataEvent.setName(checkReference(inputEventElement.attributeValue("name"), workflow));
                oozieDataEvent.setDataset(checkReference(inputEventElement.attributeValue("dataset"), workflow));
                if( inputEventElement.elements("instance").size() > 0 ) {
                    for(Element instanceElement : inputEventElement.elements("instance")){
                        oozieDataEvent.addInstance(checkReference(instanceElement.getStringValue(), workflow));
                    }
                }
                if( inputEventElement.element("start-instance") != null ) oozieDataEvent.setStartInstance(checkReference(inputEventElement.element("start-instance").getStringValue(), workflow));
                if( inputEventElement.element("end-instance") != null ) oozieDataEvent.setEndInstance(checkReference(inputEventElement.element("end-instance").getStringValue(), workflow));
                workflow.addDataEvent(oozieDataEvent);
            }
        }

        // Handled the same way as input events, with type "out" taken from data-out elements.
        if( coordinatorElement.element("output-events") != null ){
            for(Element outputEventElement : coordinatorElement.element("output-events").elements("data-out")){
                OozieDataEvent oozieDataEvent = new OozieDataEvent();
                oozieDataEvent.setType("out");
                oozieDataEvent.setName(checkReference(outputEventElement.attributeValue("name"), workflow));
                oozieDataEvent.setDataset(checkReference(outputEventElement.attributeValue("dataset"), workflow));
                if( outputEventElement.elements("instance").size() > 0 ) {
                    for(Element instanceElement : outputEventElement.elements("instance")){
                        oozieDataEvent.addInstance(checkReference(instanceElement.getStringValue(), workflow));
                    }
                }
                if( outputEventElement.element("start-instance") != null ) oozieDataEvent.setStartInstance(checkReference(outputEventElement.element("start-instance").getStringValue(), workflow));
                if( outputEventElement.element("end-instance") != null ) oozieDataEvent.setEndInstance(checkReference(outputEventElement.element("end-instance").getStringValue(), workflow));
                workflow.addDataEvent(oozieDataEvent);
            }
        }

        // 保存workflow路径
        if( coordinatorElement.element("action") != null && coordinatorElement.element("action").element("workflow") != null ){
            // This app-path is overwritten later in readWorkflowPackageFile, which sets the app
            // path from the workflow file's directory after all coordinators are read.
            if( coordinatorElement.element("action").element("workflow").element("app-path") != null ){
                workflow.setAppPath(checkReference(coordinatorElement.element("action").element("workflow").element("app-path").getStringValue(), workflow));
            }
            if( coordinatorElement.element("action").element("workflow").element("configuration") != null ){
                for( Element confElement : coordinatorElement.element("action").element("workflow").element("configuration").elements("property") ){
                    // Configuration entries go to properties, not parameters, so checkReference
                    // never substitutes them into later values. Each property element must contain
                    // both name and value.
                    workflow.addProperty(checkReference(confElement.element("name").getStringValue(), workflow), checkReference(confElement.element("value").getStringValue(), workflow));
                }
            }
        }

    }

    // 读取节点
    private OozieWorkflowNode readNodeXML(Element nodeElement, OozieWorkflow workflow){

        // The tag name chooses the handler: action elements go to dealActionNode, other elements
        // such as start, end, kill, decision, fork and join to dealWorkflowControlNode.
        if( nodeElement.getQName().getName() != "action" ){
            return dealWorkflowControlNode(nodeElement,workflow);
        }else {
            return dealActionNode(nodeElement,workflow);
        }

    }

    /**
     * Builds a node for a non-action element; its type comes from the tag name alone, and its
     * child list holds the ids of the nodes it leads to.
     */
    @SuppressWarnings("unchecked")
    private OozieWorkflowNode dealWorkflowControlNode(Element nodeElement, OozieWorkflow workflow){

        OozieWorkflowNode node = new OozieWorkflowNode();

        // start and join carry only a to attribute, so the target name is used as the node name
        // when name is absent.
        node.setName(nodeElement.attributeValue("name") != null ? checkReference(nodeElement.attributeValue("name"), workflow) : checkReference(nodeElement.attributeValue("to"), workflow));
        node.setId(workflow.getId() + "_" + node.getName() );

        String outXmlName = nodeElement.getQName().getName();

        // An empty inner name is passed because control nodes wrap no action-type element.
        node.setType(OozieNodeType.of(outXmlName,""));

        switch (node.getType()){
            case START:
                // At this point the id is built from the to target, so it is the first node's id.
                // Example: <start to="load"/> in workflow wf gives id wf_load, which is added as
                // the child before the node is renamed wf_START.
                node.addChildNode(node.getId());
                node.setName(workflow.getId() + "_START");
                node.setId(workflow.getId() + "_START");
                break;
            case END:
                // End and kill get fixed ids whatever their own name attribute says, so every kill
                // element in one workflow ends up with the same id.
                node.setName(workflow.getId() + "_END");
                node.setId(workflow.getId() + "_END");
                break;
            case KILL:
                node.setName(workflow.getId() + "_KILL");
                node.setId(workflow.getId() + "_KILL");
                if( nodeElement.element("message") != null  ){
                    // The kill message is kept with references resolved; without a message element
                    // the log message stays unset.
                    String logMessage = checkReference(nodeElement.element("message").getStringValue(), workflow);
                    node.setLogMessage(logMessage);
                }
                break;
            case DECISION:
                // A decision must contain a switch element. Each case maps its trimmed condition
                // to the bare target name and adds a child link to the prefixed id.
                for( Element switchcase : nodeElement.element("switch").elements("case") ){
                    String condition = checkReference(switchcase.getStringValue(), workflow);
                    String target = checkReference(switchcase.attributeValue("to"), workflow);
                    // Targets named exactly end or kill are upper-cased so the link matches the
                    // fixed ids ending in _END and _KILL; any other name is kept as written.
                    if( target.equals("end") ){
                        target = "END";
                    }else if( target.equals("kill") ){
                        target = "KILL";
                    }
                    node.addCondition(condition.trim(),target);
                    node.addChildNode(workflow.getId() + "_" + target);
                }
                // The default branch is optional and stored under the condition key default; its
                // target goes through checkReference a second time, after the end/kill mapping.
                if( nodeElement.element("switch").element("default") != null ){
                    String defaultTarget = checkReference(nodeElement.element("switch").element("default").attributeValue("to"), workflow);
                    if( defaultTarget.equals("end") ){
                        defaultTarget = "END";
                    }else if( defaultTarget.equals("kill") ){
                        defaultTarget = "KILL";
                    }
                    node.addCondition("default",checkReference(defaultTarget, workflow));
                    node.addChildNode(workflow.getId() + "_" + defaultTarget);
                }

                break;
            case FORK:
                // Each path start attribute of a fork becomes a child, in document order, with the
                // same end/kill mapping.
                for( Element target : nodeElement.elements("path") ){
                    String targetName = checkReference(target.attributeValue("start"), workflow);
                    if( targetName.equals("end") ){
                        targetName = "END";
                    }else if( targetName.equals("kill") ){
                        targetName = "KILL";
                    }
                    node.addChildNode(workflow.getId() + "_" + targetName);
                }
                break;
            case JOIN:
                // A join has one child: the node named in its to attribute.
                String target = checkReference(nodeElement.attributeValue("to"), workflow);
                if( target.equals("end") ){
                    target = "END";
                }else if( target.equals("kill") ){
                    target = "KILL";
                }
                node.addChildNode(workflow.getId() + "_" + target);
                break;
            // Other control types keep only name, id and type, with no child links.
            default:
                break;
        }

        return node;
    }

    /**
     * Builds a node for an action element from the action-type element it wraps, e.g. a java or
     * pig element. Settings shared by all action types are read first, then type-specific ones,
     * then the ok and error transitions. Returns null when the type is not supported.
     */
    @SuppressWarnings("unchecked")
    private OozieWorkflowNode dealActionNode(Element nodeElement, OozieWorkflow workflow){

        OozieWorkflowNode node = new OozieWorkflowNode();

        // The first child element is taken as the action body, so the action-type element must
        // come before ok and error.
        Element actionElement = nodeElement.elements().get(0);

        // The id follows the same workflow id + "_" + name rule as control nodes, so links from
        // other nodes reach it.
        node.setName(nodeElement.attributeValue("name") != null ? checkReference(nodeElement.attributeValue("name"), workflow) : checkReference(nodeElement.attributeValue("to"), workflow));
        node.setId(workflow.getId() + "_" + node.getName() );

        String outXmlName = nodeElement.getQName().getName();
        String inXmlName = actionElement.getQName().getName();

        // A failing OozieNodeType lookup for the outer and inner tag pair is logged and the whole
        // action is dropped; the caller skips the null.
        try {
            node.setType(OozieNodeType.of(outXmlName,inXmlName));
        } catch (Exception e) {
            log.error("unsupport node type: {}",inXmlName);
            return null;
        }

        // Configuration values are resolved, but names are stored as written.
        if( actionElement.element("configuration")!= null ){
            for( Element confElement : actionElement.element("configuration").elements("property") ){
                String key = confElement.element("name").getStringValue();
                String value = checkReference(confElement.element("value").getStringValue(), workflow);
                node.addConf(key,value);
            }
        }

        if( actionElement.element("resource-manager") != null ) node.setResourceManager(checkReference(actionElement.element("resource-manager").getStringValue(), workflow));
        if( actionElement.element("name-node") != null ) node.setNameNode(checkReference(actionElement.element("name-node").getStringValue(), workflow));
        // Delete and mkdir paths are collected in two separate lists, each in document order.
        if( actionElement.element("prepare") != null ){
            OoziePrepare prepare = new OoziePrepare();
            for( Element deleteElement : actionElement.element("prepare").elements("delete") ){
                String path = checkReference(deleteElement.attributeValue("path"), workflow);
                prepare.addDeletePath(path);
            }
            for( Element mkdirElement : actionElement.element("prepare").elements("mkdir") ){
                String path = checkReference(mkdirElement.attributeValue("path"), workflow);
                prepare.addMkdirPath(path);
            }
            node.setPrepare(prepare);
        }
        if( actionElement.element("job-xml") != null ) node.setJobXml(checkReference(actionElement.element("job-xml").getStringValue(), workflow));
        if( actionElement.elements("file").size() > 0 ) {
            for( Element fileElement : actionElement.elements("file")){
                String path = checkReference(fileElement.getStringValue(), workflow);
                node.addFilePath(path);
            }
        }
        if( actionElement.elements("archive").size() > 0 ) {
            for( Element archiveElement : actionElement.elements("archive")){
                String path = checkReference(archiveElement.getStringValue(), workflow);
                node.addArchivePath(path);
            }
        }

        // Both argument and arg elements feed the same argument list: all argument elements first,
        // then all arg elements, so their relative order across the two tags is not kept.
        if( actionElement.elements("argument").size() > 0 ) {
            for( Element argumentElement : actionElement.elements("argument")){
                String value = checkReference(argumentElement.getStringValue(), workflow);
                node.addArgument(value);
            }
        }

        if( actionElement.elements("arg").size() > 0 ) {
            for( Element argumentElement : actionElement.elements("arg")){
                String value = checkReference(argumentElement.getStringValue(), workflow);
                node.addArgument(value);
            }
        }

        // Type-specific elements; types without a case here keep only the shared settings read
        // above.
        switch (node.getType()){
            case MAPREDUCE:
                // Streaming settings are copied only for a MAPREDUCE action; mapper, reducer and
                // record-reader are single values, while record-reader-mapping and env may repeat.
                if( actionElement.element("streaming")!=null ){
                    OozieStreaming streaming = new OozieStreaming();
                    Element streamingElement = actionElement.element("streaming");
                    if( streamingElement.element("mapper")!=null ){
                        streaming.setMapperProcess(checkReference(streamingElement.element("mapper").getStringValue(),workflow));
                    }
                    if( streamingElement.element("reducer")!=null ){
                        streaming.setReducerProcess(checkReference(streamingElement.element("reducer").getStringValue(),workflow));
                    }
                    if( streamingElement.element("record-reader")!=null ){
                        streaming.setRecordReaderClass(checkReference(streamingElement.element("record-reader").getStringValue(),workflow));
                    }
                    if( streamingElement.elements("record-reader-mapping").size() > 0 ){
                        for(Element recordReaderMappingElement : streamingElement.elements("record-reader-mapping")){
                            String value = checkReference(recordReaderMappingElement.getStringValue(), workflow);
                            streaming.addRecordReaderMapping(value);
                        }
                    }
                    if( streamingElement.elements("env").size() > 0 ) {
                        for(Element envElement : streamingElement.elements("env")){
                            String value = checkReference(envElement.getStringValue(), workflow);
                            streaming.addEnvValue(value);
                        }
                    }
                    node.setStreaming(streaming);
                }
                if( actionElement.element("pipes")!=null ){
                    // Every child of pipes is mapped to an OoziePipeType by tag name and stored
                    // under that type's name with its resolved text.
                    for(Element pipesElement : actionElement.element("pipes").elements() ){
                        OoziePipeType type = OoziePipeType.of(pipesElement.getQName().getName());
                        String value = checkReference(pipesElement.getStringValue(), workflow);
                        node.addPipes(type.getName(),value);
                    }
                }
                if( actionElement.element("config-class")!=null ) node.setConfigClass(checkReference(actionElement.element("config-class").getStringValue(),workflow));
                break;
            case PIG:
                if( actionElement.element("script") != null ) node.setScript(checkReference(actionElement.element("script").getStringValue(),workflow));
                if( actionElement.elements("param").size() > 0 ) {
                    for( Element paramElement : actionElement.elements("param")){
                        String value = checkReference(paramElement.getStringValue(), workflow);
                        node.addParams(value);
                    }
                }
                break;
            case FS:
                // Every child element of the fs body becomes one operation typed by its tag name;
                // attributes the tag lacks become null through checkReference.
                for( Element fsOperationElement : actionElement.elements() ){
                    OozieFSOperation operation = new OozieFSOperation();
                    operation.setType(OozieFSType.of(fsOperationElement.getQName().getName()));
                    operation.setPath(checkReference(fsOperationElement.attributeValue("path"),workflow));
                    // skip-trash and dir-files stay null when absent; otherwise Boolean.valueOf
                    // gives true only for a resolved value of true in any letter case, and false
                    // for anything else.
                    operation.setSkipTrash(fsOperationElement.attributeValue("skip-trash")==null ? null : Boolean.valueOf(checkReference(fsOperationElement.attributeValue("skip-trash"),workflow)));
                    operation.setSource(checkReference(fsOperationElement.attributeValue("source"),workflow));
                    operation.setTarget(checkReference(fsOperationElement.attributeValue("target"),workflow));
                    operation.setPermissions(checkReference(fsOperationElement.attributeValue("permissions"),workflow));
                    operation.setDirFiles(fsOperationElement.attributeValue("dir-files") == null ? null : Boolean.valueOf(checkReference(fsOperationElement.attributeValue("dir-files"),workflow)));
                    operation.setGroup(checkReference(fsOperationElement.attributeValue("group"),workflow));
                    operation.setReplicationFactor(checkReference(fsOperationElement.attributeValue("replication-factor"),workflow));
                    node.addOperation(operation);
                }
                break;
            case SUBWORKFLOW:
                if( actionElement.element("app-path") != null ) node.setAppPath(checkReference(actionElement.element("app-path").getStringValue(),workflow));
                // propagate-configuration and capture-output are flags: the element's presence
                // means true, whatever its content.
                node.setPropagratedConfiguration(actionElement.element("propagate-configuration") != null);
                break;
            case JAVA:
                if( actionElement.element("main-class") != null ) node.setJavaMainClass(checkReference(actionElement.element("main-class").getStringValue(),workflow));
                if( actionElement.element("java-opts") != null ) node.setJavaOpts(checkReference(actionElement.element("java-opts").getStringValue(),workflow));
                node.setCaptureOutput(actionElement.element("capture-output") != null);
                break;
            default:
                break;
        }

        // The ok target is the only child link an action gets; the error target is kept apart as
        // the fail target, and both use the end/kill mapping.
        if( nodeElement.element("ok") != null  ){
            String okTarget = checkReference(nodeElement.element("ok").attributeValue("to"), workflow);
            if( okTarget.equals("end") ){
                okTarget = "END";
            }else if( okTarget.equals("kill") ){
                okTarget = "KILL";
            }
            node.addChildNode(workflow.getId() + "_" + okTarget);
        }
        if( nodeElement.element("error") != null  ){
            String errorTarget = checkReference(nodeElement.element("error").attributeValue("to"), workflow);
            if( errorTarget.equals("end") ){
                errorTarget = "END";
            }else if( errorTarget.equals("kill") ){
                errorTarget = "KILL";
            }
            node.setFailTarget(workflow.getId() + "_" + errorTarget);
        }

        return node;
    }

    /**
     * Replaces each ${key} in text with that key's parameter value, one level deep: inserted
     * values keep their own ${...} references, which the repeat loops in readWorkflowPackageFile
     * resolve. Keys with no parameter are left in place, e.g. with parameter a=1 the text
     * x${a}${b} becomes x1${b}. Null text gives null.
     */
    String checkReference(String text, OozieWorkflow workflow){

        // Empty text, or a null or empty parameter map, returns the text unchanged without running
        // the pattern.
        if( text == null ){
            return null;
        }else if( text.length() == 0 ){
            return text;
        }else if( workflow.getParameters() == null ){
            return text;
        }else if( workflow.getParameters().size() == 0 ){
            return text;
        }

        // The lazy group ends at the first closing brace, so ${a}${b} yields two keys, a and b,
        // rather than one key spanning both.
        String regex = "\\$\\{(.+?)\\}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        StringBuffer resultBuffer = new StringBuffer();

        while (matcher.find()) {
            String key = matcher.group(1);
            String replacement = workflow.getParameters().get(key);
            // For an unknown key nothing is appended, so the matched ${key} stays in the pending
            // text and is copied by the next appendReplacement or by appendTail.
            if( replacement != null ){
                // appendReplacement reads "$" in the replacement as a group reference, so dollars
                // in a parameter value are swapped for a placeholder here and put back after the
                // whole text is built. For example, a value "a$b" would otherwise make
                // appendReplacement throw or insert the wrong text. Backslashes are quoted, so a
                // value such as C:\data\ is inserted as written.
                replacement = replacement.replaceAll("\\$","RDS_CHAR_DOLLAR");
                matcher.appendReplacement(resultBuffer,Matcher.quoteReplacement(replacement));
            }
        }

        // Copies the text after the last replaced match, including any unresolved references.
        matcher.appendTail(resultBuffer);

        // Restores the dollar signs; any copy of the placeholder word already present in the input
        // also becomes a dollar sign.
        return resultBuffer.toString().replaceAll("RDS_CHAR_DOLLAR","\\$");
    }

    /**
     * Converts a coordinator frequency into a cron-style string. References are resolved first;
     * then a coord:minutes, hours, days or months expression has its argument put into the
     * matching template, and any other value gets " ? *" appended.
     */
    String checkELConstant(String text,OozieWorkflow workflow){
        if( text == null ){
            return null;
        } else if( text.length() == 0 ){
            return text;
        }
        text = checkReference(text,workflow);

        // Constants are tried in declaration order; their prefixes differ, so at most one can
        // match, and the first match returns.
        for(elConstant constant : elConstant.values()){
            Pattern pattern = Pattern.compile(constant.getRegex());
            Matcher matcher = pattern.matcher(text);
            if (matcher.matches()) {
                // The argument is the text between the fixed prefix and the ")}" suffix. Example:
                // ${coord:days(1)} has length 16, startPos 13 and endPos 2, so substring(13, 14)
                // is 1 and the result is 0 0 0 0/1 * ? *.
                String context = text.substring(constant.getStartPos(), text.length() - constant.getEndPos());
                return constant.getCron().replace("$",context);
            }
        }

        // A value matching no constant, e.g. 60, becomes 60 ? *.
        return text + " ? *";
    }

    /**
     * Each constant pairs an anchored pattern for one coord function with a template whose $ marks
     * where the argument goes, plus the lengths of the text before and after that argument.
     */
    public enum elConstant {
        MIN("^\\$\\{coord\\:minutes\\((.*)\\)\\}$", "0 0/$ * * * ? *", "${coord:minutes(".length(), ")}".length()),  // 分钟
        HOURS("^\\$\\{coord\\:hours\\((.*)\\)\\}$", "0 0 0/$ * * ? *", "${coord:hours(".length(), ")}".length()),    // 小时
        DAYS("^\\$\\{coord\\:days\\((.*)\\)\\}$", "0 0 0 0/$ * ? *", "${coord:days(".length(), ")}".length()),      // 天
        MONTHS("^\\$\\{coord\\:months\\((.*)\\)\\}$", "0 0 0 0 0/$ ? *", "${coord:months(".length(), ")}".length()); //月

        /**
         * Whole-string pattern; it has a capture group, but checkELConstant cuts the argument out
         * by position instead.
         */
        private String regex;
        /**
         * Template holding one $, which is replaced by the argument.
         */
        private String cron;
        /**
         * Length of the prefix up to and including the opening parenthesis, e.g. 13 for
         * ${coord:days(.
         */
        private int startPos;
        /**
         * Length of the closing ")}" text, which is 2 for every constant.
         */
        private int endPos;

        private elConstant(String regex, String cron, int startPos, int endPos) {
            this.regex = regex;
            this.cron = cron;
            this.startPos = startPos;
            this.endPos = endPos;
        }

        public String getRegex() {
            return regex;
        }

        public String getCron() {
            return cron;
        }

        public int getStartPos() {
            return startPos;
        }

        public int getEndPos() {
            return endPos;
        }
    }

}
