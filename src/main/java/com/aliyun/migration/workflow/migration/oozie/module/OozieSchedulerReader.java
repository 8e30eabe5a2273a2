/*
 * Holds the connection settings for an Oozie server and an OozieClient created from its URL.
 */
package com.aliyun.migration.workflow.migration.oozie.module;

import java.util.Properties;

import org.apache.oozie.client.OozieClient;

public class OozieSchedulerReader {
    /**
     * oozie url
     */
    private final String oozieUrl;
    private OozieClient client;
    private final String oozieUsername;
    private final String ooziePassword;

    public OozieSchedulerReader(String oozieUrl, String oozieUsername, String ooziePassword) {
        this.oozieUrl = oozieUrl;
        // The client is built at construction time, so every later call uses the URL given here.
        this.client = new OozieClient(this.oozieUrl);
        this.oozieUsername = oozieUsername;
        this.ooziePassword = ooziePassword;
    }

    private Properties createConfTemplate() {
        // Starts from the client's default configuration, then turns on the system libpath and
        // sets user.name to the configured username.
        Properties conf = this.client.createConfiguration();
        conf.setProperty("oozie.use.system.libpath", "true");
        conf.setProperty("user.name", this.oozieUsername);
        return conf;
    }
}
