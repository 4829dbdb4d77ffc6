/*
 * Keeps usage counters in Redis string hashes, one hash for each ability and tenant pair, and
 * reads a hash back whole.
 */
package com.ai.bmg.redis.service;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

import com.ai.bmg.usage_log.model.UsageLog;

/** Usage counters per ability and tenant, in the Redis hash usageLog:{abilityId}:{tenantId}. */
@Service
public class UsageLogRedisService {

	@Autowired
	private StringRedisTemplate stringRedisTemplate;

	private static String key(String abilityId, String tenantId) {
		return "usageLog:" + abilityId + ":" + tenantId;
	}

	/** Counts the row into TOTAL_COUNT and SUCCESS_COUNT or FAIL_COUNT. */
	public void countUsageLog(UsageLog usageLog) {
		String key = key(usageLog.getAbilityId(), usageLog.getTenantId());
		// HINCRBY treats a missing hash or field as zero, so the first call leaves TOTAL_COUNT at
		// 1; the two increments are separate commands, not one atomic step.
		stringRedisTemplate.opsForHash().increment(key, "TOTAL_COUNT", 1);
		// A null isSuccess counts as a failure.
		stringRedisTemplate.opsForHash().increment(key,
				Boolean.TRUE.equals(usageLog.getIsSuccess()) ? "SUCCESS_COUNT" : "FAIL_COUNT", 1);
	}

	public Map<Object, Object> getUsageLogAnalyzeByAbilityIdAndTenantId(String abilityId, String tenantId) {
		// A key that has never been counted gives an empty map.
		return stringRedisTemplate.opsForHash().entries(key(abilityId, tenantId));
	}

}
