/*
 * Reporting queries over usage_log, run as native SQL through JdbcTemplate, each returning rows as
 * maps keyed by the upper-case column aliases. Invocation totals first collapse rows into one per
 * abilityInstanceId through INVOCATIONS and then group them again by ability or by tenant. Per-day
 * counts, per-catalog counts and failed-row lookups read the rows directly. Caller values are
 * bound as ? parameters in the order their placeholders appear. Only the order-by column, checked
 * against TENANT_EXE_COLUMNS, and the owner prefix chosen by this class are spliced into the SQL
 * text.
 */
package com.ai.bmg.usage_log.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Usage statistics by SQL. One invocation of an ability is one abilityInstanceId, failed when any of its rows
 * failed; isFail "1" selects failed rows, "0" successful ones; dates are days (yyyy-MM-dd), both ends inclusive.
 */
@Service
@Transactional(readOnly = true)
public class UsageLogQueryService {

	/** One row per invocation between two days; %s adds a condition. */
	private static final String INVOCATIONS = " from (select max(ability_id) ability_id, max(ability_name) ability_name,"
			+ " max(tenant_id) tenant_id, max(tenant_name) tenant_name, max(is_success = 0) failed from usage_log"
			+ " where date(done_date) between ? and ?%s group by ability_instance_id) invocation";

	/**
	 * failed is 1 or 0 per invocation, so sum(1 - failed) counts successes; for example, failed
	 * values 0, 1, 0 give TOTAL_COUNT 3, SUCCESS_COUNT 2 and FAIL_COUNT 1.
	 */
	private static final String INVOCATION_COUNTS = "count(*) TOTAL_COUNT, sum(1 - failed) SUCCESS_COUNT,"
			+ " sum(failed) FAIL_COUNT";

	/** The columns that findAbilityTenantExeInfoBetweenDate can be ordered by. */
	private static final List<String> TENANT_EXE_COLUMNS = Arrays.asList("TENANT_ID", "TENANT_NAME", "TOTAL_COUNT",
			"SUCCESS_COUNT", "FAIL_COUNT");

	/**
	 * Aliases every usage_log column to upper case so the detail rows use the same key style as
	 * the other queries.
	 */
	private static final String USAGE_LOG_COLUMNS = "select usage_log_id USAGE_LOG_ID,"
			+ " ability_instance_id ABILITY_INSTANCE_ID, ability_id ABILITY_ID, ability_name ABILITY_NAME,"
			+ " activity_id ACTIVITY_ID, activity_name ACTIVITY_NAME, service_id SERVICE_ID, service_name SERVICE_NAME,"
			+ " extension_code EXTENSION_CODE, extension_name EXTENSION_NAME, tenant_id TENANT_ID,"
			+ " tenant_name TENANT_NAME, biz_identifier_id BIZ_IDENTIFIER_ID, biz_identifier_name BIZ_IDENTIFIER_NAME,"
			+ " method_name METHOD_NAME, method_type METHOD_TYPE, is_success IS_SUCCESS, done_date DONE_DATE";

	@Autowired
	private JdbcTemplate jdbcTemplate;

	private List<Map> query(String sql, Object... args) {
		// Copies the JdbcTemplate result into a new ArrayList, one map per row keyed by column
		// label.
		return new ArrayList<>(jdbcTemplate.queryForList(sql, args));
	}

	/** Rows per day, failed ones when isFail is "1", else successful ones; condition adds to the criteria. */
	private List<Map> countByDay(String isFail, String condition, Object... args) {
		List<Object> params = new ArrayList<>();
		// The is_success value goes first because its ? comes before any in condition; isFail "1"
		// selects is_success = 0, and any other value, null included, selects is_success = 1.
		params.add("1".equals(isFail) ? 0 : 1);
		params.addAll(Arrays.asList(args));
		// There is no date range here, and days without matching rows are simply absent from the
		// result.
		return query("select date(done_date) DONE_DATE, count(*) COUNT from usage_log where is_success = ?" + condition
				+ " group by date(done_date) order by DONE_DATE", params.toArray());
	}

	public List<Map> findUsageCountGroupByDonedate(String isFail) {
		// Only the isFail filter applies, so the counts span all abilities and tenants.
		return countByDay(isFail, "");
	}

	public List<Map> findUsageCountByAbilityIdAndRTenantIdGroupByDonedate(String abilityId, String tenantId,
			String isFail) {
		return countByDay(isFail, " and ability_id = ? and tenant_id = ?", abilityId, tenantId);
	}

	public List<Map> findAbilityInvokeCountInfoBetweenDate(String dateStart, String dateEnd) {
		// An empty %s leaves only the date range, and the two dates bind to its ? in order; an
		// invocation is counted under the largest ability_id and ability_name of its rows.
		return query("select ability_id ABILITY_ID, ability_name ABILITY_NAME, " + INVOCATION_COUNTS
				+ String.format(INVOCATIONS, "") + " group by ability_id, ability_name", dateStart, dateEnd);
	}

	/** Rows per service catalog of their domain service and per owner ("ability" or "tenant"). */
	private List<Map> countByServiceCatalog(String owner, String dateStart, String dateEnd) {
		// owner becomes part of the column names. The inner joins drop rows whose service is in no
		// catalog and count a row once in each catalog listing its service, so a service in two
		// catalogs counts twice.
		return query("select u." + owner + "_name " + owner.toUpperCase() + "_NAME, c.name SERVICE_CATALOG_NAME,"
				+ " count(*) COUNT from usage_log u join catalog_services s on s.domain_service_id = u.service_id"
				+ " join service_catalog c on c.service_catalog_id = s.service_catalog_id"
				+ " where date(u.done_date) between ? and ?"
				+ " group by u." + owner + "_id, u." + owner + "_name, c.service_catalog_id, c.name", dateStart, dateEnd);
	}

	public List<Map> findAbilityServiceCatalogRatioBetweenDate(String dateStart, String dateEnd) {
		return countByServiceCatalog("ability", dateStart, dateEnd);
	}

	public List<Map> findTenantServiceCatalogInfoBetweenDate(String dateStart, String dateEnd) {
		return countByServiceCatalog("tenant", dateStart, dateEnd);
	}

	/** Invocations per tenant of the ability with this name (all abilities when empty). */
	public List<Map> findAbilityTenantExeInfoBetweenDate(String abilityName, String dateStart, String dateEnd,
			String orderByCol, String ascOrDesc) {
		// Only an exact, case-sensitive match of a listed column reaches ORDER BY; any other
		// value, null included, throws.
		String column = TENANT_EXE_COLUMNS.stream().filter(col -> col.equals(orderByCol)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("No column " + orderByCol + " to order by"));
		// Any value other than desc in any case, null included, sorts ascending.
		String direction = "desc".equalsIgnoreCase(ascOrDesc) ? " desc" : " asc";
		boolean allAbilities = StringUtils.isEmpty(abilityName);
		String sql = "select tenant_id TENANT_ID, tenant_name TENANT_NAME, " + INVOCATION_COUNTS
				+ String.format(INVOCATIONS, allAbilities ? "" : " and ability_name = ?")
				+ " group by tenant_id, tenant_name order by " + column + direction;
		// The ability_name ? sits in INVOCATIONS after the two date placeholders, so the name
		// binds last.
		return allAbilities ? query(sql, dateStart, dateEnd) : query(sql, dateStart, dateEnd, abilityName);
	}

	/** Failed rows of the ability on the day, of the tenants listed (comma-separated, none = all). */
	private List<Map> queryFailedRows(String select, String condition, String groupBy, String tenantIds,
			Object... args) {
		// defaultString turns null into empty and split skips empty tokens, so null, "" or ",,"
		// give no tenant filter; "7,9" binds "7" and "9", but spaces are kept, so "7, 9" binds "
		// 9".
		String[] tenants = StringUtils.split(StringUtils.defaultString(tenantIds), ',');
		List<Object> params = new ArrayList<>(Arrays.asList(args));
		// args come first and the tenant ids last, matching the SQL: ability_id, the day, any ? in
		// condition, then the in list.
		params.addAll(Arrays.asList(tenants));
		String tenantCondition = 0 == tenants.length ? ""
				: " and tenant_id in (" + StringUtils.repeat("?", ",", tenants.length) + ")";
		return query(select + " from usage_log where is_success = 0 and ability_id = ? and date(done_date) = ?"
				+ condition + tenantCondition + groupBy, params.toArray());
	}

	public List<Map> findUsageFailLogByAbilityIdAndDoneDateGroupByExtensionCode(String abilityId, String doneDate,
			String tenantIds) {
		// One row per extension of the failed calls, with the number of failures.
		return queryFailedRows("select extension_code EXTENSION_CODE, extension_name EXTENSION_NAME, count(*) FAIL_COUNT",
				"", " group by extension_code, extension_name", tenantIds, abilityId, doneDate);
	}

	public List<Map> findUsageFailLogByAbilityIdAndDoneDateAndExtensionCode(String abilityId, String doneDate,
			String extensionCode, String tenantIds) {
		// Returns the full failed rows of one extension; extensionCode binds after abilityId and
		// doneDate, in the place of the condition's ?.
		return queryFailedRows(USAGE_LOG_COLUMNS, " and extension_code = ?", "", tenantIds, abilityId, doneDate,
				extensionCode);
	}

}
