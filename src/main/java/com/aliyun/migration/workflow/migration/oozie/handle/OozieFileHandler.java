/*
 * Reads an Oozie export from the local file system and converts it into a WorkflowProjectPackage.
 * init creates the file service and parses the export into ooziePackage. read then passes that
 * parsed package to Oozie2WorkflowConvert. The source path comes from the datasource properties
 * and may name either a directory or an archive file.
 */
package com.aliyun.migration.workflow.migration.oozie.handle;

import com.alibaba.cola.dto.Response;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.workflow.migration.oozie.converter.Oozie2WorkflowConvert;
import com.aliyun.migration.workflow.migration.oozie.domain.OoziePackage;
import com.aliyun.migration.workflow.migration.oozie.domain.OoziePackageFileService;
import com.aliyun.migration.workflow.migration.oozie.domain.OoziePackageLoader;
import com.aliyun.migrationx.common.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OozieFileHandler extends AbstractOozieHandler {

    private static final Logger log = LoggerFactory.getLogger(OozieFileHandler.class);

    protected OoziePackageFileService fileService;

    protected OoziePackage ooziePackage;

    protected WorkflowProjectPackage workflowProjectPackage;

    public OozieFileHandler(Datasource scheduleDataSource, TaskContext taskContext) {
        super(scheduleDataSource, taskContext);
    }

    @Override
    public void init() {
        this.fileService = new OoziePackageFileService();
        // Parsing happens here rather than in read, so a bad path or unreadable archive fails
        // during init and read only converts. Calling read before init leaves ooziePackage null.
        this.ooziePackage = load();
    }

    protected OoziePackage load() {
        Map<String, String> properties = scheduleDataSource.getProperties();
        // When the properties have no "source-file-path" key, the relative default "temp/Oozie/"
        // is used, resolved against the process working directory.
        String packagePath = properties.getOrDefault("source-file-path", "temp/Oozie/");
        File rootDir = new File(packagePath);
        try {
            File dataDir;
            // A regular file is treated as an archive to unpack, and a directory is read in place.
            if (rootDir.isFile()) {
                dataDir = ZipUtils.decompress(rootDir);
                // Takes the first entry of the unpacked directory, so the archive is expected to
                // hold one top-level folder. An empty result makes listFiles return an empty
                // array, and indexing it throws ArrayIndexOutOfBoundsException.
                dataDir = dataDir.listFiles()[0];
            } else {
                dataDir = rootDir;
            }

            return OoziePackageLoader.load(dataDir);
        } catch (IOException e) {
            log.error("init.oozie.export.error", e);
            throw BwmException.asBwmException(BwmServiceErrorCode.DOLPHIN_LOADER_FILE_FAILED);
        }
    }

    @Override
    public Response preCheck(Datasource scheduleDataSource) {
        return null;
    }

    @Override
    public WorkflowProjectPackage read() {
        Oozie2WorkflowConvert converter = new Oozie2WorkflowConvert();
        // Each call builds a new converter and reconverts the package. The result is kept in a
        // field as well as returned.
        workflowProjectPackage = converter.convert(ooziePackage);
        return workflowProjectPackage;
    }
}
