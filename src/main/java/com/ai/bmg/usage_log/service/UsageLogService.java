/*
 * Saves a batch of usage log rows in one transaction, then passes each saved row to
 * UsageLogRedisService.countUsageLog.
 */
package com.ai.bmg.usage_log.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.ai.bmg.redis.service.UsageLogRedisService;
import com.ai.bmg.usage_log.model.UsageLog;
import com.ai.bmg.usage_log.repository.UsageLogRepository;

@Service
@Transactional
public class UsageLogService {

	@Autowired
	private UsageLogRepository usageLogRepository;

	@Autowired
	private UsageLogRedisService usageLogRedisService;

	/** Saves the rows and counts each into Redis. */
	public List<UsageLog> saveBatchUsageLog(List<UsageLog> usageLogs) {
		List<UsageLog> saved = usageLogRepository.saveAll(usageLogs);
		// Runs after saveAll, so each row passed already carries its generated id; a runtime
		// exception here rolls back the database inserts.
		saved.forEach(usageLogRedisService::countUsageLog);
		return saved;
	}

}
