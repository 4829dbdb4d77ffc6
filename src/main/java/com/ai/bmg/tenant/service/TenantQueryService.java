/*
 * Read-only tenant lookups, each built as a JPA Specification from the shared Specs helpers and
 * run through the repository's findAll. The class-level annotation makes every method run in a
 * read-only transaction.
 */
package com.ai.bmg.tenant.service;

import static com.ai.bmg.common.repository.Specs.between;
import static com.ai.bmg.common.repository.Specs.eq;
import static com.ai.bmg.common.repository.Specs.in;
import static com.ai.bmg.common.repository.Specs.like;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.repository.TenantRepository;

@Service
@Transactional(readOnly = true)
public class TenantQueryService {

	@Autowired
	private TenantRepository tenantRepository;

	public Tenant findTenant(Long tenantId) {
		// Returns null rather than an empty Optional when no tenant has this id.
		return tenantRepository.findById(tenantId).orElse(null);
	}

	public List<Tenant> findByDataStatus(String dataStatus) {
		return tenantRepository.findAll(eq("dataStatus", dataStatus));
	}

	public List<Tenant> findByName(String name) {
		return tenantRepository.findAll(eq("name", name));
	}

	public List<Tenant> findByCode(String code) {
		return tenantRepository.findAll(eq("code", code));
	}

	public List<Tenant> findByTenantIdIn(List<Long> tenantIds) {
		// Matches tenantId against the list through the Specs in helper.
		return tenantRepository.findAll(in("tenantId", tenantIds));
	}

	public List<Tenant> findByNameLikeAndCodeLikeAndTenantIdsIn(String name, String code, List<Long> tenantIds) {
		// The three conditions are joined with AND, so a tenant must match name, code and id list
		// together.
		return tenantRepository.findAll(Specification.<Tenant>where(like("name", name)).and(like("code", code))
				.and(in("tenantId", tenantIds)));
	}

	public List<Tenant> findByNameLikeOrCodeLikeAndTenantIdsIn(String name, String code, List<Long> tenantIds) {
		// Specification chains apply left to right, so this reads (name like OR code like) AND
		// tenantId in; the id filter limits both alternatives.
		return tenantRepository.findAll(Specification.<Tenant>where(like("name", name)).or(like("code", code))
				.and(in("tenantId", tenantIds)));
	}

	public List<Tenant> findByDataStatusAndCreateDateBetween(String dataStatus, Date start, Date end) {
		// Neither dataStatus nor createDate is declared in Tenant itself; both are resolved as
		// entity property names when the query runs.
		return tenantRepository.findAll(Specification.<Tenant>where(eq("dataStatus", dataStatus))
				.and(between("createDate", start, end)));
	}

}
