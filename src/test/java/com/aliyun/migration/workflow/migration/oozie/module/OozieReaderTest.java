/*
 * Tests that OozieReader turns an Oozie export, given as a directory or as a zip file, into a
 * WorkflowProjectPackage, and how it handles bad input. Each test builds its context with
 * taskContext(), then calls init(context) before read(). The workflow() helper picks one workflow
 * out of the result by name. The directory and zip tests share the sample export under
 * examples/oozie-export.
 */
package com.aliyun.migration.workflow.migration.oozie.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OozieReaderTest {

    /**
     * Relative path, so it resolves against the directory the tests run from; the zip test also
     * builds its archive from this tree.
     */
    private static final Path SAMPLE = Path.of("examples", "oozie-export");

    /**
     * The source path goes into the datasource properties as a string under "source-file-path", so
     * a directory and a zip file are passed the same way.
     */
    static TaskContext taskContext(Path sourcePath) {
        Datasource datasource = new Datasource();
        datasource.setProperties(new HashMap<>());
        datasource.getProperties().put("source-file-path", sourcePath.toString());
        TaskContext taskContext = new TaskContext();
        taskContext.setReaderName("oozie-reader");
        taskContext.setReaderDatasource(datasource);
        return taskContext;
    }

    /**
     * orElseThrow makes a missing workflow fail the test with NoSuchElementException instead of
     * returning null.
     */
    static Workflow workflow(WorkflowProjectPackage workflowProjectPackage, String name) {
        return workflowProjectPackage.getWorkflowList().stream()
                .filter(workflow -> name.equals(workflow.getWorkflowName())).findFirst().orElseThrow();
    }

    @Test
    void readsExportDirectoryIntoPackage() {
        TaskContext taskContext = taskContext(SAMPLE);
        WorkflowProjectPackage workflowProjectPackage = new OozieReader().init(taskContext).read();

        // read() also stores its package in the context, and the check is by identity, not
        // equality.
        assertSame(workflowProjectPackage, taskContext.getWorkflowProjectPackage());
        Workflow workflow = workflow(workflowProjectPackage, "daily-etl");
        // Node ids are the workflow name, an underscore and the node name, with START, KILL and
        // END added, 11 ids in all.
        assertEquals(Set.of("daily-etl_START", "daily-etl_prepare-dirs", "daily-etl_split", "daily-etl_wordcount",
                        "daily-etl_pig-report", "daily-etl_merge", "daily-etl_check-output", "daily-etl_load-results",
                        "daily-etl_archive", "daily-etl_KILL", "daily-etl_END"),
                workflow.getWorkflowNodes().stream().map(WorkflowNode::getNodeId).collect(Collectors.toSet()));
        Set<String> edges = workflow.getNodeRelations().stream()
                .map(relation -> relation.getFrom() + "->" + relation.getTo()).collect(Collectors.toSet());
        // Only five edges are checked by content; the size check below pins the total at 11, so an
        // extra or missing edge still fails. The edge set is the failure message.
        assertTrue(edges.containsAll(List.of("daily-etl_START->daily-etl_prepare-dirs",
                "daily-etl_split->daily-etl_wordcount", "daily-etl_split->daily-etl_pig-report",
                "daily-etl_merge->daily-etl_check-output", "daily-etl_archive->daily-etl_END")), edges.toString());
        assertEquals(11, edges.size());
        // Only the first relation's type is checked.
        assertEquals(RelationPackage.ReType.NODE, workflow.getNodeRelations().get(0).getReType());
        assertEquals("0 0 0 0/1 * ? *", workflow.getTriggers().get(0).getCron());
    }

    @Test
    void readsZippedExportWithOneTopFolder(@TempDir Path tempDir) throws IOException {
        Path zip = tempDir.resolve("export.zip");
        // The walk stream is also closed by the try-with-resources, together with both output
        // streams.
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zipOut = new ZipOutputStream(out);
             Stream<Path> files = Files.walk(SAMPLE)) {
            for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Every entry sits under one top folder "oozie-export/", and backslashes become
                // slashes so entry names match on any platform.
                zipOut.putNextEntry(new ZipEntry("oozie-export/" + SAMPLE.relativize(file).toString().replace('\\', '/')));
                zipOut.write(Files.readAllBytes(file));
                zipOut.closeEntry();
            }
        }

        WorkflowProjectPackage workflowProjectPackage = new OozieReader().init(taskContext(zip)).read();

        // Both workflows of the sample come out of the zip, matching the directory read.
        assertEquals(Set.of("daily-etl", "archive-logs"), workflowProjectPackage.getWorkflowList().stream()
                .map(Workflow::getWorkflowName).collect(Collectors.toSet()));
        assertEquals("0 2 * * * ? *", workflow(workflowProjectPackage, "archive-logs").getTriggers().get(0).getCron());
    }

    @Test
    void plainFileThatIsNoZipFailsWithLoaderCode(@TempDir Path tempDir) throws IOException {
        // The file has a .zip name but holds plain text.
        Path notZip = Files.writeString(tempDir.resolve("export.zip"), "not a zip");

        // The failure is raised by init(), before read() is ever called.
        BwmException exception = assertThrows(BwmException.class, () -> new OozieReader().init(taskContext(notZip)));

        assertEquals(BwmServiceErrorCode.DOLPHIN_LOADER_FILE_FAILED, exception.getErrorCode());
    }

    @Test
    void workflowFolderThatDoesNotParseIsLeftOut(@TempDir Path tempDir) throws IOException {
        // The start tag is never closed, so this workflow.xml does not parse.
        Files.writeString(Files.createDirectories(tempDir.resolve("broken")).resolve("workflow.xml"), "<workflow-app name=\"broken\"");
        Files.writeString(Files.createDirectories(tempDir.resolve("good")).resolve("workflow.xml"),
                "<workflow-app name=\"good\" xmlns=\"uri:oozie:workflow:1.0\"><start to=\"end\"/><end name=\"end\"/></workflow-app>");

        // The temp directory holds one broken and one valid workflow folder; read() still returns
        // a package rather than failing.
        WorkflowProjectPackage workflowProjectPackage = new OozieReader().init(taskContext(tempDir)).read();

        // An exact list, so the broken workflow must be absent, not just the good one present.
        assertEquals(List.of("good"), workflowProjectPackage.getWorkflowList().stream()
                .map(Workflow::getWorkflowName).collect(Collectors.toList()));
    }
}
