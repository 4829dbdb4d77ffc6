/*
 * Exercises the usage-log endpoints through MockMvc calls inherited from ControllerTest and checks
 * the JSON rows they return against known saved rows. Most tests first store six rows through the
 * service with saveInvocations, then read back counts per day, tenant, extension and catalog. The
 * loadUsageLog test instead builds a tenant, an ability and an activity through the web API and
 * inspects the rows generated. Redis keys matching usageLog:* are deleted before each test, so
 * values left by an earlier test cannot add to the counts asserted. The rows helper flattens JSON
 * rows into space-joined strings, so each expectation is one list comparison.
 */
package com.ai.bmg.bmgwebboot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.ai.bmg.usage_log.model.UsageLog;
import com.ai.bmg.usage_log.repository.UsageLogRepository;
import com.ai.bmg.usage_log.service.UsageLogService;
import com.fasterxml.jackson.databind.JsonNode;

class UsageLogControllerTest extends ControllerTest {

	private static final String URL = "/bmgWebBoot/usageLog/";

	/**
	 * Both days are included: the dashboard expectations count i1 and i2 on the 10th and i3 on the
	 * 11th, and leave out i4 from 2025-12-01.
	 */
	private static final String RANGE = "dateStart=2026-01-10&dateEnd=2026-01-11";

	@Autowired
	private UsageLogService usageLogService;

	@Autowired
	private UsageLogRepository usageLogRepository;

	@Autowired
	private StringRedisTemplate redis;

	@BeforeEach
	void emptyCounters() {
		redis.delete(redis.keys("usageLog:*"));
	}

	/**
	 * Prefixes URL itself, so callers pass only the path after it; vars fill {name} placeholders
	 * in order through MockMvc's URI template expansion.
	 */
	private String text(String url, Object... vars) throws Exception {
		return call(MockMvcRequestBuilders.get(URL + url, vars)).getContentAsString();
	}

	/** The fields of each row, joined by spaces. */
	private static List<String> rows(JsonNode rows, String... fields) {
		List<String> joined = new ArrayList<>();
		// JsonNode.get returns null for an absent field, so naming a field the row lacks throws
		// here rather than adding a blank.
		rows.forEach(row -> joined.add(Stream.of(fields).map(field -> row.get(field).asText()).collect(Collectors.joining(" "))));
		return joined;
	}

	private static UsageLog row(String instance, String ability, String tenant, String extension, boolean success,
			String day) {
		UsageLog usageLog = new UsageLog();
		usageLog.setAbilityInstanceId(instance);
		usageLog.setAbilityId(ability);
		usageLog.setAbilityName("Ability " + ability);
		usageLog.setTenantId(tenant);
		usageLog.setTenantName("Tenant " + tenant);
		usageLog.setServiceId("1");
		usageLog.setExtensionCode(extension);
		usageLog.setExtensionName("Extension " + extension);
		usageLog.setIsSuccess(success);
		// Timestamp.valueOf needs the form yyyy-mm-dd hh:mm:ss, so day must be a date in that
		// form.
		usageLog.setDoneDate(Timestamp.valueOf(day + " 10:00:00"));
		return usageLog;
	}

	/**
	 * Ability 1: invocation i1 of tenant 1 with a failed row, i2 of tenant 1 successful, i3 of tenant 2 failed the
	 * day after; ability 2: i4 of tenant 2 successful, before the range.
	 */
	private void saveInvocations() {
		usageLogService.saveBatchUsageLog(List.of(row("i1", "1", "1", "EXT_A", true, "2026-01-10"),
				row("i1", "1", "1", "EXT_B", false, "2026-01-10"), row("i2", "1", "1", "EXT_A", true, "2026-01-10"),
				row("i2", "1", "1", "EXT_B", true, "2026-01-10"), row("i3", "1", "2", "EXT_A", false, "2026-01-11"),
				row("i4", "2", "2", "EXT_A", true, "2025-12-01")));
	}

	@Test
	void loadUsageLogGeneratesOneInvocationOfTheAbilityForTheTenant() throws Exception {
		long tenant = Long.parseLong(post("/bmgWebBoot/tenant/saveTenant", "{\"name\":\"Acme\",\"code\":\"ACME\"}"));
		long ability = Long.parseLong(post("/bmgWebBoot/ability/saveAbility", "{\"name\":\"Pay\",\"code\":\"PAY\"}"));
		long service = paymentServiceImplementedFor(tenant, ability);
		post("/bmgWebBoot/ability/addActivity/" + ability, "{\"@class\":\"com.ai.bmg.ability.model.FinalActivity\","
				+ "\"name\":\"charge\",\"domainServiceId\":" + service + "}");
		assertEquals("ok", text("loadUsageLog?code=PAY&tenantCode=ACME"));
		List<UsageLog> logs = usageLogRepository.findAll(Sort.by("extensionCode"));
		assertEquals(List.of("EXT_A", "EXT_B"), logs.stream().map(UsageLog::getExtensionCode).collect(Collectors.toList()));
		for (UsageLog usageLog : logs) {
			// Each row must carry the ids and names of the created entities and the first row's
			// instance id, so both rows belong to one invocation; ids are compared as text.
			assertEquals(List.of("" + ability, "Pay", "charge", "" + service, "Payment", "" + tenant, "Acme",
					logs.get(0).getAbilityInstanceId()),
					List.of(usageLog.getAbilityId(), usageLog.getAbilityName(), usageLog.getActivityName(),
							usageLog.getServiceId(), usageLog.getServiceName(), usageLog.getTenantId(),
							usageLog.getTenantName(), usageLog.getAbilityInstanceId()));
		}
		assertEquals("VIP beforePay Before", String.join(" ", logs.get(0).getBizIdentifierName(),
				logs.get(0).getMethodName(), logs.get(0).getMethodType().name()));
		assertNull(logs.get(1).getBizIdentifierName());
		// An unknown ability code gets a reply naming it in angle brackets, and the count check
		// after it shows that no row was added.
		assertTrue(text("loadUsageLog?code=NONE&tenantCode=ACME").contains("<NONE>"));
		assertEquals(2, usageLogRepository.count());
	}

	@Test
	void countsFailedOrSuccessfulRowsPerDay() throws Exception {
		saveInvocations();
		// Path value 1 counts failed rows per day and 0 counts successful rows: the failures are
		// i1's EXT_B on the 10th and i3 on the 11th; the successes are i4 and the three successful
		// rows of i1 and i2.
		assertEquals(List.of("2026-01-10 1", "2026-01-11 1"), rows(get(URL + "findUsageTimesGroupbyDoneDate/1"), "DONE_DATE", "COUNT"));
		assertEquals(List.of("2025-12-01 1", "2026-01-10 3"), rows(get(URL + "findUsageTimesGroupbyDoneDate/0"), "DONE_DATE", "COUNT"));
		String ofAbilityAndTenant = URL + "findUsageCountByAbilityIdAndRTenantIdGroupByDonedate?abilityId=1&tenantId=2&isFail=";
		// For ability 1 and tenant 2 only i3 exists, a failure on the 11th, so the query for
		// successes is empty.
		assertEquals(List.of("2026-01-11 1"), rows(get(ofAbilityAndTenant + 1), "DONE_DATE", "COUNT"));
		assertEquals(List.of(), rows(get(ofAbilityAndTenant + 0), "DONE_DATE", "COUNT"));
	}

	@Test
	void analysesAnAbilityAndTenantFromRedis() throws Exception {
		saveInvocations();
		JsonNode counts = get(URL + "getUsageLogAnalyzeByAbilityIdAndTenantIdRedis?abilityId=1&tenantId=1");
		// The endpoint returns one object, which is wrapped in an array so rows can read it.
		// Tenant 1 of ability 1 has four rows: three succeeded and i1's EXT_B failed.
		assertEquals(List.of("4 3 1"), rows(objectMapper.createArrayNode().add(counts), "TOTAL_COUNT", "SUCCESS_COUNT", "FAIL_COUNT"));
	}

	@Test
	void dashboardCountsInvocationsBetweenTwoDays() throws Exception {
		saveInvocations();
		long catalog = Long.parseLong(post("/bmgWebBoot/serviceCatalog/saveServiceCatalog", "{\"name\":\"Payments\"}"));
		post("/bmgWebBoot/serviceCatalog/saveCatalogService", "{\"serviceCatalogId\":" + catalog + ",\"domainServiceId\":1}");
		// Counts invocations: i1 counts as failed because one of its rows failed, i2 succeeded and
		// i3 failed, giving 3 1 2.
		assertEquals(List.of("1 Ability 1 3 1 2"), rows(get(URL + "findAbilityInvokeCountInfoBetweenDate?" + RANGE),
				"ABILITY_ID", "ABILITY_NAME", "TOTAL_COUNT", "SUCCESS_COUNT", "FAIL_COUNT"));
		// Counts rows instead: the five rows of ability 1 in range, all under service 1 of
		// Payments.
		assertEquals(List.of("Ability 1 Payments 5"), rows(get(URL + "findAbilityServiceCatalogRatioBetweenDate?" + RANGE),
				"ABILITY_NAME", "SERVICE_CATALOG_NAME", "COUNT"));
		// Tenant 1 has four rows in range; tenant 2 has only i3, because i4 falls outside RANGE.
		assertEquals(List.of("Tenant 1 Payments 4", "Tenant 2 Payments 1"), rows(
				get(URL + "findTenantServiceCatalogInfoBetweenDate?" + RANGE), "TENANT_NAME", "SERVICE_CATALOG_NAME", "COUNT"));
		String perTenant = URL + "findAbilityTenantExeInfoBetweenDate?" + RANGE + "&abilityName={n}&orderByCol={c}&ascOrDesc={d}";
		String[] fields = { "TENANT_ID", "TENANT_NAME", "TOTAL_COUNT", "SUCCESS_COUNT", "FAIL_COUNT" };
		// Tenant 1 has i1 failed and i2 succeeded. An empty abilityName on the next line returns
		// the same two tenants, reversed by the ascending order.
		assertEquals(List.of("1 Tenant 1 2 1 1", "2 Tenant 2 1 0 1"), rows(get(perTenant, "Ability 1", "TOTAL_COUNT", "desc"), fields));
		assertEquals(List.of("2 Tenant 2 1 0 1", "1 Tenant 1 2 1 1"), rows(get(perTenant, "", "TOTAL_COUNT", "asc"), fields));
		// An orderByCol that is more than a column name gets an empty reply, and the count on the
		// next line shows all six rows still stored.
		assertEquals("", text(perTenant.substring(URL.length()), "", "TOTAL_COUNT; drop table usage_log", "asc"));
		assertEquals(6, usageLogRepository.count());
	}

	@Test
	void analysesTheFailuresOfAnAbilityOnADay() throws Exception {
		saveInvocations();
		String failures = URL + "getAbilityUsageFailInfos?abilityId=1&doneDate=2026-01-10&tenantIds=";
		// Only i1's EXT_B row failed on the 10th. An empty tenantIds gives the same result, and
		// tenant 2's failure on the 11th is not counted.
		assertEquals(List.of("EXT_B Extension EXT_B 1"), rows(get(failures + "1,3"), "EXTENSION_CODE", "EXTENSION_NAME", "FAIL_COUNT"));
		assertEquals(List.of("EXT_B Extension EXT_B 1"), rows(get(failures), "EXTENSION_CODE", "EXTENSION_NAME", "FAIL_COUNT"));
		assertEquals(List.of(), rows(get(failures + "2"), "EXTENSION_CODE"));
		assertEquals(List.of("i1 1 false"), rows(get(URL + "findUsageFailLogByAbilityIdAndDoneDateAndExtensionCode?abilityId=1"
				+ "&doneDate=2026-01-10&extensionCode=EXT_B&tenantIds="), "ABILITY_INSTANCE_ID", "TENANT_ID", "IS_SUCCESS"));
	}

}
