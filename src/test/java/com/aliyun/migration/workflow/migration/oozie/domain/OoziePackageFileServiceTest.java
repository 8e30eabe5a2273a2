/*
 * Unit tests of OoziePackageFileService. They cover checkELConstant, which turns coordinator
 * frequencies into cron text, and readWorkflowPackageFile, which resolves ${...} references across
 * job.properties values, workflow parameters and the workflow name.
 */
package com.aliyun.migration.workflow.migration.oozie.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OoziePackageFileServiceTest {

    private final OoziePackageFileService fileService = new OoziePackageFileService();

    @Test
    void coordFrequenciesBecomeCronAndOtherTextGetsSuffix() {
        OozieWorkflow workflow = new OozieWorkflow();
        workflow.addParameter("freq", "${coord:hours(2)}");

        // Each unit fills one cron field with a 0/n step: minutes the second field, hours the
        // third, days the fourth and months the fifth. ${freq} is first looked up in the
        // parameters, giving coord:hours(2).
        assertEquals("0 0/15 * * * ? *", fileService.checkELConstant("${coord:minutes(15)}", workflow));
        assertEquals("0 0 0/2 * * ? *", fileService.checkELConstant("${freq}", workflow));
        assertEquals("0 0 0 0/1 * ? *", fileService.checkELConstant("${coord:days(1)}", workflow));
        assertEquals("0 0 0 0 0/3 ? *", fileService.checkELConstant("${coord:months(3)}", workflow));
        // Text with no coord function gets " ? *" appended unchanged.
        assertEquals("60 ? *", fileService.checkELConstant("60", workflow));
    }

    @Test
    void chainedReferencesResolveAndUnknownOnesStay(@TempDir Path dir) throws IOException {
        // a refers to b and b to c, so resolution must follow the chain: a becomes /root/x. A $
        // not followed by { stays literal, and ${unknown}, having no definition, is kept verbatim.
        File properties = Files.writeString(dir.resolve("job.properties"),
                "a=${b}/x\nb=${c}\nc=/root\nprice=cost$5\nlabel=${price} ${unknown}\n").toFile();
        File workflowXml = Files.writeString(dir.resolve("workflow.xml"),
                "<workflow-app name=\"wf-${c}\" xmlns=\"uri:oozie:workflow:1.0\"><parameters>"
                        + "<property><name>d</name><value>${a}/y</value></property>"
                        + "<property><name>win</name><value>C:\\data\\</value></property>"
                        + "<property><name>e</name><value>${win}</value></property></parameters>"
                        + "<start to=\"end\"/><end name=\"end\"/></workflow-app>").toFile();

        OozieWorkflow workflow = fileService.readWorkflowPackageFile(workflowXml,
                new ArrayList<>(List.of(properties)), new ArrayList<>());

        assertEquals("/root/x", workflow.getParameters().get("a"));
        // Workflow parameters see job.properties values, so ${a}/y becomes /root/x/y.
        assertEquals("/root/x/y", workflow.getParameters().get("d"));
        assertEquals("cost$5 ${unknown}", workflow.getParameters().get("label"));
        // Backslashes survive substitution: e takes win's value C:\data\ unchanged.
        assertEquals("C:\\data\\", workflow.getParameters().get("e"));
        // References are also resolved in the workflow-app name attribute.
        assertEquals("wf-/root", workflow.getName());
    }
}
