/*
 * Holds a list of OozieWorkflow objects that addWorkflow creates lazily; getWorkflows returns null
 * until a workflow is added or a list is set.
 */
package com.aliyun.migration.workflow.migration.oozie.domain;

import java.util.ArrayList;

public class OoziePackage {
    private ArrayList<OozieWorkflow> workflows;

    public ArrayList<OozieWorkflow> getWorkflows() {
        return workflows;
    }

    public void setWorkflows(ArrayList<OozieWorkflow> workflows) {
        this.workflows = workflows;
    }

    public void addWorkflow(OozieWorkflow workflow) {
        if (workflows == null) {
            workflows = new ArrayList<>();
        }
        workflows.add(workflow);
    }

}
