/*
 * Answers read-only lookups of abilities and activities. Most methods build Specification filters
 * from the shared Specs helpers, join them with and or or, and run them through the repositories'
 * findAll or through the first helper. The BySql methods run native SQL through JdbcTemplate
 * instead and return one map per row, keyed by the upper-case column aliases. Where a method takes
 * an Ability, it reads only the ability's status, as the value to match.
 */
package com.ai.bmg.ability.service;

import static com.ai.bmg.common.repository.Specs.between;
import static com.ai.bmg.common.repository.Specs.eq;
import static com.ai.bmg.common.repository.Specs.first;
import static com.ai.bmg.common.repository.Specs.in;
import static com.ai.bmg.common.repository.Specs.like;
import static com.ai.bmg.common.repository.Specs.notIn;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.model.Activity;
import com.ai.bmg.ability.repository.AbilityRepository;
import com.ai.bmg.ability.repository.ActivityRepository;

@Service
@Transactional(readOnly = true)
public class AbilityQueryService {

	/**
	 * The string ends in "and ", so each caller appends exactly one more condition; a row counts
	 * only with data_status '1', the value BaseEntity gives new rows.
	 */
	private static final String VALID_ABILITIES = "select ability_id ABILITY_ID, name NAME, code CODE, status STATUS,"
			+ " done_date DONE_DATE from ability where data_status = '1' and ";

	@Autowired
	private AbilityRepository abilityRepository;

	@Autowired
	private ActivityRepository activityRepository;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * Both patterns must match; the name-and-code filters below share this helper.
	 */
	private static Specification<Ability> nameLikeAndCodeLike(String name, String code) {
		return Specification.<Ability>where(like("name", name)).and(like("code", code));
	}

	/**
	 * Either pattern may match, and the or-group is one spec, so conditions added later with and
	 * apply to the whole group.
	 */
	private static Specification<Ability> nameLikeOrCodeLike(String name, String code) {
		return Specification.<Ability>where(like("name", name)).or(like("code", code));
	}

	/**
	 * An absent id gives null rather than an empty Optional, so callers test for null.
	 */
	public Ability findAbility(Long abilityId) {
		return abilityRepository.findById(abilityId).orElse(null);
	}

	public Ability findAbilityByCode(String code) {
		return first(abilityRepository, eq("code", code));
	}

	public List<Ability> findByAbilityIdIn(List<Long> abilityIds) {
		return abilityRepository.findAll(in("abilityId", abilityIds));
	}

	/**
	 * The id list narrows the name and code match to a known set; the NotIn variant below keeps
	 * the rest.
	 */
	public List<Ability> findByNameLikeAndCodeLikeAndAbilityIdsIn(String name, String code, List<Long> abilityIds) {
		return abilityRepository.findAll(nameLikeAndCodeLike(name, code)
				.and(in("abilityId", abilityIds)));
	}

	/**
	 * source is compared as the enum value, which the column holds as its ordinal.
	 */
	public List<Ability> findByAbilityIdInAndSource(List<Long> abilityIds, Ability.Source source) {
		return abilityRepository.findAll(Specification.<Ability>where(in("abilityId", abilityIds)).and(eq("source", source)));
	}

	public List<Ability> findByNameLikeAndCodeLikeAndAbilityIdsNotIn(String name, String code, List<Long> abilityIds) {
		return abilityRepository.findAll(nameLikeAndCodeLike(name, code)
				.and(notIn("abilityId", abilityIds)));
	}

	public List<Ability> findByNameLikeAndCodeLike(String name, String code) {
		return abilityRepository.findAll(nameLikeAndCodeLike(name, code));
	}

	public List<Ability> findAbilityByDataStatus(String dataStatus) {
		return abilityRepository.findAll(eq("dataStatus", dataStatus));
	}

	public Ability findAbilityByAbilityIdAndDataStatus(Long abilityId, String dataStatus) {
		return first(abilityRepository,
				Specification.<Ability>where(eq("abilityId", abilityId)).and(eq("dataStatus", dataStatus)));
	}

	/**
	 * Only ability.getStatus() is read, so a caller may pass a bare Ability with just the status
	 * set.
	 */
	public List<Ability> findByDataStatusAndStatusAndCreateDateBetween(String dataStatus, Ability ability, Date start,
			Date end) {
		return abilityRepository.findAll(Specification.<Ability>where(eq("dataStatus", dataStatus))
				.and(eq("status", ability.getStatus())).and(between("createDate", start, end)));
	}

	/**
	 * The same filter on doneDate, which BaseEntity moves to the save time on every update.
	 */
	public List<Ability> findByDataStatusAndStatusAndDoneDateBetween(String dataStatus, Ability ability, Date start,
			Date end) {
		return abilityRepository.findAll(Specification.<Ability>where(eq("dataStatus", dataStatus))
				.and(eq("status", ability.getStatus())).and(between("doneDate", start, end)));
	}

	/**
	 * The Sort is passed beside the spec, so the newest doneDate comes first.
	 */
	public List<Ability> findByStatusAndDataStatusOrderByDoneDateDesc(Ability ability, String dataStatus) {
		return abilityRepository.findAll(
				Specification.<Ability>where(eq("status", ability.getStatus())).and(eq("dataStatus", dataStatus)),
				Sort.by(Sort.Direction.DESC, "doneDate"));
	}

	public List<Ability> findByNameLikeAndCodeLikeAndStatusAndAbilityIdsIn(String name, String code, Ability ability,
			List<Long> abilityIds) {
		return abilityRepository.findAll(nameLikeAndCodeLike(name, code)
				.and(eq("status", ability.getStatus())).and(in("abilityId", abilityIds)));
	}

	public List<Ability> findByCodeIn(List<String> codes) {
		return abilityRepository.findAll(in("code", codes));
	}

	/**
	 * One search text is tried against both name and code, which gives (name or code) and status
	 * and id in the list.
	 */
	public List<Ability> findByNameLikeOrCodeLikeAndStatusAndAbilityIdsIn(String search, Ability ability,
			List<Long> abilityIds) {
		return abilityRepository.findAll(Specification.where(nameLikeOrCodeLike(search, search))
				.and(eq("status", ability.getStatus())).and(in("abilityId", abilityIds)));
	}

	public List<Ability> findByNameLikeOrCodeLikeAndAbilityIdsNotIn(String search, List<Long> abilityIds) {
		return abilityRepository.findAll(Specification.where(nameLikeOrCodeLike(search, search))
				.and(notIn("abilityId", abilityIds)));
	}

	/**
	 * Here name and code are separate texts, still joined with or before status and dataStatus
	 * apply.
	 */
	public List<Ability> findByNameLikeOrCodeLikeAndStatusAndDataStatus(String name, String code, Ability ability,
			String dataStatus) {
		return abilityRepository.findAll(Specification.where(nameLikeOrCodeLike(name, code))
				.and(eq("status", ability.getStatus())).and(eq("dataStatus", dataStatus)));
	}

	public Activity findActivityByActivityId(Long activityId) {
		return activityRepository.findById(activityId).orElse(null);
	}

	public Activity findActivityByCode(String code) {
		return first(activityRepository, eq("code", code));
	}

	/**
	 * A code is looked up within one ability, so the same code under another ability does not
	 * match.
	 */
	public Activity findByAbilityIdAndCode(Long abilityId, String code) {
		return first(activityRepository, Specification.<Activity>where(eq("abilityId", abilityId)).and(eq("code", code)));
	}

	public List<Activity> findActivityByDataStatus(String dataStatus) {
		return activityRepository.findAll(eq("dataStatus", dataStatus));
	}

	public List<Activity> findActivityByDomainServiceId(Long domainServiceId) {
		return activityRepository.findAll(eq("domainServiceId", domainServiceId));
	}

	/**
	 * Finds the activities that run this ability as a sub-ability, through their childAbilityId.
	 */
	public List<Activity> findByChildAbilityId(Long abilityId) {
		return activityRepository.findAll(eq("childAbilityId", abilityId));
	}

	/**
	 * Despite the plural name, this returns a single activity, chosen by first from the rows
	 * matching both ids.
	 */
	public Activity findActivitiesByDomainServiceIdAndAbilityId(Long domainServiceId, Long abilityId) {
		return first(activityRepository,
				Specification.<Activity>where(eq("domainServiceId", domainServiceId)).and(eq("abilityId", abilityId)));
	}

	public List<Activity> findActivityByActivityIdAndAbilityIdAndNameLikeAndCodeLike(Long activityId, Long abilityId,
			String name, String code) {
		return activityRepository.findAll(Specification.<Activity>where(eq("activityId", activityId))
				.and(eq("abilityId", abilityId)).and(like("name", name)).and(like("code", code)));
	}

	/** The valid abilities done on a day (yyyy-MM-dd). */
	public List<Map> findByDayAndDataStatusBySql(String day) {
		// The day is bound as a parameter and compared with the date part of done_date, so the
		// time of day is ignored. The ArrayList copy turns the List<Map<String, Object>> from
		// queryForList into the raw List<Map> returned here.
		return new ArrayList<>(jdbcTemplate.queryForList(VALID_ABILITIES + "date(done_date) = ?", day));
	}

	/** The valid abilities done in the current month. */
	public List<Map> findByMonthAndDataStatusBySql() {
		// The database cuts both sides to year and month, so "current" follows the database clock.
		return new ArrayList<>(jdbcTemplate
				.queryForList(VALID_ABILITIES + "date_format(done_date, '%Y-%m') = date_format(curdate(), '%Y-%m')"));
	}

	/** The valid abilities done in the current year. */
	public List<Map> findByYearAndDataStatusBySql() {
		return new ArrayList<>(jdbcTemplate.queryForList(VALID_ABILITIES + "year(done_date) = year(curdate())"));
	}

	/** Each implementation of an extension of the domain service that the activity with this code runs. */
	public List<Map> findExtImplByActivityCodeBySql(String activityCode) {
		// Walks from the activity to the extensions of its domain service, then to their
		// implementations and the business identifiers that own them, giving one row per
		// implementation; IMPL_TYPE carries the dtype that tells the implementation kinds apart.
		// The inner joins drop an activity that has no domain service or no extensions, giving an
		// empty list.
		return new ArrayList<>(jdbcTemplate.queryForList("select a.code ACTIVITY_CODE, e.extension_id EXTENSION_ID,"
				+ " e.code EXTENSION_CODE, e.name EXTENSION_NAME, b.biz_identifier_id BIZ_IDENTIFIER_ID,"
				+ " b.name BIZ_IDENTIFIER_NAME, b.tenant_id TENANT_ID, i.dtype IMPL_TYPE from activity a"
				+ " join extension e on e.domain_service_id = a.domain_service_id"
				+ " join extsion_impl i on i.extension_id = e.extension_id"
				+ " join biz_identifier b on b.biz_identifier_id = i.biz_identifier_id where a.code = ?", activityCode));
	}

}
