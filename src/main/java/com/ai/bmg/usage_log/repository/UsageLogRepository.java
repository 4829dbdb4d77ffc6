/*
 * Spring Data repository for UsageLog rows keyed by Long, used here for batch saves.
 */
package com.ai.bmg.usage_log.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.ai.bmg.usage_log.model.UsageLog;

public interface UsageLogRepository extends JpaRepository<UsageLog, Long> {
}
