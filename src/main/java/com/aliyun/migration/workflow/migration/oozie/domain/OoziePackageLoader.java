/*
 * Builds an OoziePackage from a directory tree in which each subdirectory of the root holds one
 * workflow. For each subdirectory, files are sorted by name into a workflow XML, coordinator XMLs
 * and properties files. OoziePackageFileService turns these into an OozieWorkflow, which is added
 * to the package returned at the end.
 */
package com.aliyun.migration.workflow.migration.oozie.domain;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OoziePackageLoader {

    private static final Logger log = LoggerFactory.getLogger(OoziePackageLoader.class);

    public static OoziePackage load(File packageRoot) throws IOException {
        OoziePackage ooziePackage = new OoziePackage();
        OozieWorkflow workflow;
        File xmlFile;
        ArrayList<File> propertiesFiles, coordinatorFiles;
        OoziePackageFileService fileService = new OoziePackageFileService();
        // packageRoot must be a directory that can be listed, since listFiles returns null for
        // anything else. Plain files directly under the root list as null and are passed over by
        // the next check.
        for (File workflowDir : packageRoot.listFiles()) {
            if (workflowDir.listFiles() != null) {
                log.info("load workflow dir: {}", workflowDir.getAbsolutePath());
                xmlFile = null;
                propertiesFiles = new ArrayList<>();
                coordinatorFiles = new ArrayList<>();
                for (File file : workflowDir.listFiles()) {
                    if (file.getName().endsWith(".xml")) {
                        // Matching is by substring, and this test runs before the coordinator
                        // test, so a name such as job-workflow-coordinator.xml counts as the
                        // workflow XML. If several names match, the last one listed wins, and
                        // listFiles gives no ordering guarantee.
                        if (file.getName().contains("workflow")) {
                            xmlFile = file;
                        } else if (file.getName().contains("coordinator")) {
                            coordinatorFiles.add(file);
                        }
                    } else if (file.getName().endsWith(".properties")) {
                        propertiesFiles.add(file);
                    }
                }

                // A directory with no workflow XML is skipped silently, even if it holds
                // properties or coordinator files. One whose workflow XML cannot be parsed reads as
                // null and is left out, after the file service's warning.
                if (xmlFile != null) {
                    workflow = fileService.readWorkflowPackageFile(xmlFile, propertiesFiles, coordinatorFiles);
                    if (workflow != null) {
                        ooziePackage.addWorkflow(workflow);
                    }
                }
            }
        }
        return ooziePackage;
    }
}
