/*
 * Checks that the plug-in supervisors found through ServiceLoader register the name "oozie-reader"
 * against OozieReader's class name.
 */
package com.aliyun.migration.workflow.migration.oozie.register;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.aliyun.migration.workflow.migration.oozie.module.OozieReader;

import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;

class OozieReaderRegisterSupervisorTest {

    @Test
    void registersOozieReaderFoundThroughServiceLoader() {
        // register() runs on every supervisor found before the static lookup below is queried.
        ServiceLoader.load(BwmPluginRegisterSupervisor.class).forEach(BwmPluginRegisterSupervisor::register);

        assertEquals(OozieReader.class.getName(), BwmPluginRegisterSupervisor.getPluginClassName("oozie-reader"));
    }
}
