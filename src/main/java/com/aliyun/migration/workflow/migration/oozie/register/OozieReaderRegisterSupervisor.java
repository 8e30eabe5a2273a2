/*
 * Registers OozieReader under the "oozie-reader" keyword through the BwmPluginRegisterSupervisor
 * static helper, so it can be looked up by that name.
 */
package com.aliyun.migration.workflow.migration.oozie.register;

import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.aliyun.migration.workflow.migration.oozie.module.OozieReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OozieReaderRegisterSupervisor implements BwmPluginRegisterSupervisor {

    private static final Logger log = LoggerFactory.getLogger(OozieReaderRegisterSupervisor.class);

    @Override
    public String keyword() {
        return "oozie-reader";
    }

    @Override
    public void register() {
        try {
            // Registers the class name as a string rather than an instance.
            BwmPluginRegisterSupervisor.register(keyword(), OozieReader.class.getName());
        } catch (Exception e) {
            // A failure is only logged and not rethrown, so register returns normally even when
            // OozieReader was not registered.
            log.error("failed to register:{} transform error:{}", keyword(), e);
        }
    }
}
