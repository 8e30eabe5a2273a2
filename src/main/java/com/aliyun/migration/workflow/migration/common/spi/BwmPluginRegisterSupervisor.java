package com.aliyun.migration.workflow.migration.common.spi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service interface through which each plug-in registers its class under a keyword; the host
 * finds the implementations with java.util.ServiceLoader and looks plug-ins up by keyword.
 */
public interface BwmPluginRegisterSupervisor {

    /**
     * Keyword to plug-in class name, shared by all supervisors.
     */
    Map<String, String> PLUGINS = new ConcurrentHashMap<>();

    /**
     * The keyword a host looks the plug-in up by, such as "oozie-reader" in the example run.
     */
    String keyword();

    /**
     * In the example run this is called once for each supervisor that ServiceLoader finds, before
     * any lookup.
     */
    void register();

    /**
     * Records the plug-in class under the keyword; a later call for the same keyword replaces it.
     */
    static void register(String keyword, String className) {
        PLUGINS.put(keyword, className);
    }

    /**
     * The class name registered under the keyword, or null when none is.
     */
    static String getPluginClassName(String keyword) {
        return PLUGINS.get(keyword);
    }
}
