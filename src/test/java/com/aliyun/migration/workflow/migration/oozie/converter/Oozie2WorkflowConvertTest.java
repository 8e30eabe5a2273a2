/*
 * Tests the Oozie conversion end to end. Each test writes a workflow.xml into an export folder
 * "wf", optionally with a job.properties and a coordinator.xml. It then loads the folder with
 * OoziePackageLoader, converts it with Oozie2WorkflowConvert and checks nodes, edges, scripts,
 * parameters, triggers and datasources. Node ids take the folder name as a prefix, so action
 * "with" becomes "wf_with", while the control nodes start, kill and end appear upper-cased as
 * wf_START, wf_KILL and wf_END.
 */
package com.aliyun.migration.workflow.migration.oozie.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowDatasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.workflow.migration.oozie.domain.OoziePackageLoader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Oozie2WorkflowConvertTest {

    /**
     * With the default per-method lifecycle, each test gets a new instance and thus a new empty
     * directory.
     */
    @TempDir
    Path exportDir;

    /**
     * Writes one workflow folder "wf" of the given files and converts the export the way the file
     * handler does.
     */
    private Workflow convert(String workflowBody, String properties, String coordinator) throws IOException {
        // The export holds a single folder, so the first workflow is the one under test.
        return convertPackage(workflowBody, properties, coordinator).getWorkflowList().get(0);
    }

    private WorkflowProjectPackage convertPackage(String workflowBody, String properties, String coordinator)
            throws IOException {
        Path dir = Files.createDirectories(exportDir.resolve("wf"));
        // Every workflow gets a kill node "kill" and an end node "end" appended after the body, so
        // bodies route to them without declaring them.
        Files.writeString(dir.resolve("workflow.xml"), "<workflow-app name=\"wf\" xmlns=\"uri:oozie:workflow:1.0\">"
                + workflowBody + "<kill name=\"kill\"><message>failed</message></kill><end name=\"end\"/></workflow-app>");
        // A null argument leaves the file out, testing a workflow without job properties or
        // without a coordinator.
        if (properties != null) {
            Files.writeString(dir.resolve("job.properties"), properties);
        }
        if (coordinator != null) {
            Files.writeString(dir.resolve("coordinator.xml"), coordinator);
        }
        return new Oozie2WorkflowConvert().convert(OoziePackageLoader.load(exportDir.toFile()));
    }

    private static WorkflowNode node(Workflow workflow, String nodeId) {
        // A missing id fails the test at once with NoSuchElementException.
        return workflow.getWorkflowNodes().stream().filter(node -> nodeId.equals(node.getNodeId())).findFirst().orElseThrow();
    }

    private static List<String> edges(Workflow workflow) {
        // Each edge becomes a "from->to" string, kept in the converter's order, so list equality
        // checks that order too.
        return workflow.getNodeRelations().stream().map(relation -> relation.getFrom() + "->" + relation.getTo())
                .collect(Collectors.toList());
    }

    @Test
    void javaCaptureOutputIsRecordedAsCaptureOutput() throws IOException {
        Workflow workflow = convert("<start to=\"with\"/>"
                + "<action name=\"with\"><java><main-class>a.Main</main-class><capture-output/></java>"
                + "<ok to=\"without\"/><error to=\"kill\"/></action>"
                + "<action name=\"without\"><java><main-class>a.Main</main-class></java><ok to=\"end\"/><error to=\"kill\"/></action>",
                null, null);

        // capture-output is an empty element: its presence gives the string "true" and its absence
        // "false".
        assertEquals("true", node(workflow, "wf_with").getCustomProperties().get("captureOutput"));
        assertEquals("false", node(workflow, "wf_without").getCustomProperties().get("captureOutput"));
        // The key propagratedConfiguration stays unset for this action.
        assertNull(node(workflow, "wf_with").getCustomProperties().get("propagratedConfiguration"));
    }

    @Test
    void streamingAndPipesAreHandedOnAsNodeDatasources() throws IOException {
        Workflow workflow = convert("<start to=\"streaming\"/>"
                + "<action name=\"streaming\"><map-reduce><streaming><mapper>${mapper}</mapper><reducer>/bin/wc</reducer>"
                + "<env>A=1</env></streaming></map-reduce><ok to=\"pipes\"/><error to=\"kill\"/></action>"
                + "<action name=\"pipes\"><map-reduce><pipes><map>MapClass</map><program>bin/wordcount</program></pipes>"
                + "</map-reduce><ok to=\"end\"/><error to=\"kill\"/></action>",
                "mapper=/bin/cat", null);

        // Streaming settings become one datasource named oozie_streaming. ${mapper} resolves
        // through job.properties to /bin/cat, and the env list is stored in List.toString form,
        // "[A=1]".
        List<Datasource> streaming = node(workflow, "wf_streaming").getDatasources();
        assertEquals(1, streaming.size());
        assertEquals("oozie_streaming", streaming.get(0).getName());
        assertEquals("/bin/cat", streaming.get(0).getProperties().get("mapperProcess"));
        assertEquals("/bin/wc", streaming.get(0).getProperties().get("reducerProcess"));
        assertEquals("[A=1]", streaming.get(0).getProperties().get("envValueList"));
        List<Datasource> pipes = node(workflow, "wf_pipes").getDatasources();
        // Pipes give one datasource per child element in document order, map then program. The
        // program's path goes into filePath.
        assertEquals(List.of("oozie_pipe_map", "oozie_pipe_program"),
                pipes.stream().map(Datasource::getName).collect(Collectors.toList()));
        assertEquals(List.of("bin/wordcount"), pipes.get(1).getFilePath());
    }

    @Test
    void requiredParameterWithoutValueLoadsWithNullValue() throws IOException {
        // A parameter without a value is kept as a key mapped to null. outputDir resolves ${base}
        // from job.properties, so "${base}/out" becomes "/data/out".
        Workflow workflow = convert("<parameters><property><name>inputDir</name></property>"
                + "<property><name>outputDir</name><value>${base}/out</value></property></parameters>"
                + "<start to=\"end\"/>", "base=/data", null);

        assertTrue(workflow.getCustomProperties().containsKey("inputDir"));
        assertNull(workflow.getCustomProperties().get("inputDir"));
        assertEquals("/data/out", workflow.getCustomProperties().get("outputDir"));
    }

    @Test
    void fsOperationsBecomeHadoopFsScriptInOrder() throws IOException {
        Workflow workflow = convert("<start to=\"fs\"/><action name=\"fs\"><fs>"
                + "<delete path=\"${dir}/a\" skip-trash=\"true\"/><delete path=\"/b\" skip-trash=\"false\"/><delete path=\"/c\"/>"
                + "<move source=\"/it's\" target=\"/d\"/><mkdir path=\"/e\"/>"
                + "<chmod path=\"/f\" permissions=\"755\" dir-files=\"true\"/><chmod path=\"/g\" permissions=\"644\"/>"
                + "<touchz path=\"/h\"/><setrep path=\"/i\" replication-factor=\"3\"/>"
                + "<chgrp path=\"/j\" group=\"etl\" dir-files=\"true\"/><chgrp path=\"/k\" group=\"etl\" dir-files=\"no\"/>"
                + "</fs><ok to=\"end\"/><error to=\"kill\"/></action>", "dir=/tmp", null);

        // Each fs operation becomes one hadoop fs line in document order, with ${dir} resolved to
        // /tmp. skip-trash adds -skipTrash only for "true", and dir-files adds -R only for "true",
        // so "no" adds nothing. Paths and values are single-quoted, and an embedded quote is
        // written as '\'', so /it's becomes '/it'\''s'.
        assertEquals("hadoop fs -rm -r -skipTrash '/tmp/a'\n"
                + "hadoop fs -rm -r '/b'\n"
                + "hadoop fs -rm -r '/c'\n"
                + "hadoop fs -mv '/it'\\''s' '/d'\n"
                + "hadoop fs -mkdir '/e'\n"
                + "hadoop fs -chmod -R '755' '/f'\n"
                + "hadoop fs -chmod '644' '/g'\n"
                + "hadoop fs -touchz '/h'\n"
                + "hadoop fs -setrep -w '3' '/i'\n"
                + "hadoop fs -chgrp -R 'etl' '/j'\n"
                + "hadoop fs -chgrp 'etl' '/k'\n", node(workflow, "wf_fs").getScript());
        // The action's error route to "kill" is recorded as failTarget, using the upper-cased id
        // wf_KILL.
        assertEquals("wf_KILL", node(workflow, "wf_fs").getCustomProperties().get("failTarget"));
    }

    @Test
    void decisionCasesAndDefaultBecomeConditionsAndEdges() throws IOException {
        Workflow workflow = convert("<start to=\"choose\"/><decision name=\"choose\"><switch>"
                + "<case to=\"step\">  ${x eq 1}  </case><case to=\"kill\">${x eq 2}</case><default to=\"end\"/>"
                + "</switch></decision>"
                + "<action name=\"step\"><pig><script>a.pig</script><param>DATE=${day}</param></pig>"
                + "<ok to=\"end\"/><error to=\"kill\"/></action>", "day=2024-01-01", null);

        // Each case becomes a line of trimmed condition, a tab and the target. Action targets
        // appear bare ("step"), control targets upper-cased ("KILL", "END"), and the default comes
        // last under the word default.
        assertEquals("${x eq 1}\tstep\n${x eq 2}\tKILL\ndefault\tEND\n",
                node(workflow, "wf_choose").getCustomProperties().get("condition"));
        // Start's edge comes first, then one edge per branch in case order with the default last,
        // then the action's ok route. The error route to kill adds no edge.
        assertEquals(List.of("wf_START->wf_choose", "wf_choose->wf_step", "wf_choose->wf_KILL", "wf_choose->wf_END",
                "wf_step->wf_END"), edges(workflow));
        // Pig param DATE=${day} resolves through job.properties to 2024-01-01.
        assertEquals(Map.of("DATE", "2024-01-01"), node(workflow, "wf_step").getParamMap());
    }

    @Test
    void pigParamsSplitAtFirstEqualsAndKeepParamsWithoutValue() throws IOException {
        Workflow workflow = convert("<start to=\"step\"/><action name=\"step\"><pig><script>a.pig</script>"
                + "<param>URL=http://host/q?a=1</param><param>SUFFIX=</param><param>VERBOSE</param></pig>"
                + "<ok to=\"end\"/><error to=\"kill\"/></action>", null, null);

        // Splitting happens at the first '=' only, so URL keeps "?a=1". "SUFFIX=" maps to an empty
        // string, and "VERBOSE", having no '=', maps to null.
        Map<String, Object> params = node(workflow, "wf_step").getParamMap();
        assertEquals("http://host/q?a=1", params.get("URL"));
        assertEquals("", params.get("SUFFIX"));
        assertTrue(params.containsKey("VERBOSE"));
        assertNull(params.get("VERBOSE"));
    }

    @Test
    void unsupportedActionIsLeftOut() throws IOException {
        Workflow workflow = convert("<start to=\"sh\"/><action name=\"sh\"><shell><exec>a.sh</exec></shell>"
                + "<ok to=\"end\"/><error to=\"kill\"/></action>", null, null);

        // The shell action is dropped, leaving exactly start, kill and end in that order.
        assertEquals(List.of("wf_START", "wf_KILL", "wf_END"),
                workflow.getWorkflowNodes().stream().map(WorkflowNode::getNodeId).collect(Collectors.toList()));
    }

    @Test
    void dataEventsRecordLocalDatasetOrElseSharedDatasets() throws IOException {
        WorkflowProjectPackage workflowProjectPackage = convertPackage("<start to=\"end\"/>", null,
                "<coordinator-app name=\"c\" frequency=\"60\" start=\"2024-01-01T08:00Z\" end=\"bad\" timezone=\"UTC\" "
                        + "xmlns=\"uri:oozie:coordinator:0.5\"><datasets><include>a.xml</include><include>b.xml</include>"
                        + "<dataset name=\"local\" frequency=\"${coord:days(1)}\" initial-instance=\"2024-01-01T00:00Z\" "
                        + "timezone=\"UTC\"><uri-template>/data/${YEAR}</uri-template></dataset></datasets>"
                        + "<input-events><data-in name=\"in\" dataset=\"local\"><instance>${coord:current(0)}</instance>"
                        + "</data-in></input-events><output-events><data-out name=\"out\" dataset=\"remote\">"
                        + "<instance>${coord:current(0)}</instance></data-out></output-events></coordinator-app>");

        List<WorkflowDatasource> datasources = workflowProjectPackage.getDatasources();
        // Datasources follow data-event order. "local" names a dataset in the coordinator, so it
        // takes its uri-template. "remote" matches none, so it records only the include files
        // joined with ';'.
        assertEquals(List.of("local", "remote"),
                datasources.stream().map(WorkflowDatasource::getName).collect(Collectors.toList()));
        assertEquals("/data/${YEAR}", datasources.get(0).getCustomProperties().get("uriTemplate"));
        // A dataset found in the coordinator carries no sharedDatasets entry.
        assertNull(datasources.get(0).getCustomProperties().get("sharedDatasets"));
        assertEquals(Map.of("sharedDatasets", "a.xml;b.xml"), datasources.get(1).getCustomProperties());
        Workflow workflow = workflowProjectPackage.getWorkflowList().get(0);
        // Frequency "60" has no coord function, so it becomes "60 ? *". The unparsable end "bad"
        // leaves the trigger's end time null instead of failing the load.
        assertEquals("60 ? *", workflow.getTriggers().get(0).getCron());
        assertNull(workflow.getTriggers().get(0).getEndTime());
    }

    @Test
    void includeOnlyDatasetsKeepTriggerAndRecordResolvedSharedDatasets() throws IOException {
        // job.properties defines shared so that the include path can be resolved.
        WorkflowProjectPackage workflowProjectPackage = convertPackage("<start to=\"end\"/>", "shared=/apps/shared",
                "<coordinator-app name=\"c\" frequency=\"60\" start=\"2024-01-01T08:00Z\" end=\"2024-12-31T08:00Z\" "
                        + "timezone=\"UTC\" xmlns=\"uri:oozie:coordinator:0.5\"><datasets><include>${shared}/datasets.xml"
                        + "</include></datasets><input-events><data-in name=\"in\" dataset=\"logs\">"
                        + "<instance>${coord:current(0)}</instance></data-in></input-events></coordinator-app>");

        // With only include elements and no local dataset, the trigger is still built from the
        // coordinator's frequency.
        assertEquals("60 ? *", workflowProjectPackage.getWorkflowList().get(0).getTriggers().get(0).getCron());
        WorkflowDatasource datasource = workflowProjectPackage.getDatasources().get(0);
        assertEquals("logs", datasource.getName());
        // The include path is resolved: ${shared}/datasets.xml becomes /apps/shared/datasets.xml.
        assertEquals(Map.of("sharedDatasets", "/apps/shared/datasets.xml"), datasource.getCustomProperties());
    }
}
