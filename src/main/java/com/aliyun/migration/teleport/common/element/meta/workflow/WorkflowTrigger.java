package com.aliyun.migration.teleport.common.element.meta.workflow;

import java.time.LocalDateTime;
import java.time.ZoneId;

import lombok.Data;

/**
 * When a workflow runs: a cron expression within a start and end time, in a time zone.
 */
@Data
public class WorkflowTrigger {
    private String cron;

    private LocalDateTime startTime;

    /**
     * Null when the coordinator's end cannot be parsed, as in the converter tests.
     */
    private LocalDateTime endTime;

    private ZoneId timezone;
}
