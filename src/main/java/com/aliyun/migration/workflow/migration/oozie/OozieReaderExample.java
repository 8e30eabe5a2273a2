/*
 * Runs one migration read from the command line. It fills the shared plug-in registry from every
 * BwmPluginRegisterSupervisor on the classpath and instantiates the class registered as
 * "oozie-reader". It then hands that reader a TaskContext whose datasource points at the export
 * path. Finally it writes the package it read to standard output as indented JSON.
 */
package com.aliyun.migration.workflow.migration.oozie;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Reader;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;

import java.util.HashMap;
import java.util.ServiceLoader;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

/**
 * Does the host's part for one run: registers the plug-ins found through ServiceLoader, reads the
 * Oozie export at args[0] with the "oozie-reader" plug-in and prints the package as JSON.
 */
public class OozieReaderExample {

    public static void main(String[] args) throws Exception {
        // Registration must finish before the lookup below, since PLUGINS is empty until each
        // supervisor's register has run.
        for (BwmPluginRegisterSupervisor supervisor : ServiceLoader.load(BwmPluginRegisterSupervisor.class)) {
            supervisor.register();
        }
        String className = BwmPluginRegisterSupervisor.getPluginClassName("oozie-reader");
        // The plug-in class needs a no-argument constructor. If nothing is registered under the
        // keyword, className is null and Class.forName throws NullPointerException.
        Reader reader = (Reader) Class.forName(className).getDeclaredConstructor().newInstance();

        Datasource datasource = new Datasource();
        // A new Datasource has a null properties map, so one must be set before the put below.
        datasource.setProperties(new HashMap<>());
        // The export location goes in under the key "source-file-path". Run without an argument,
        // args[0] throws ArrayIndexOutOfBoundsException.
        datasource.getProperties().put("source-file-path", args[0]);
        TaskContext taskContext = new TaskContext();
        taskContext.setReaderName("oozie-reader");
        taskContext.setReaderDatasource(datasource);

        reader.init(taskContext);
        WorkflowProjectPackage workflowProjectPackage = reader.read();
        // JavaTimeModule lets Jackson write the triggers' LocalDateTime and ZoneId values. With
        // timestamps disabled, the dates print as ISO-8601 text instead of number arrays.
        ObjectMapper mapper = new ObjectMapper().registerModule(new JavaTimeModule())
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .enable(SerializationFeature.INDENT_OUTPUT);
        System.out.println(mapper.writeValueAsString(workflowProjectPackage));
        reader.close();
    }
}
