/*
 * Write side for tenants: every public method runs in a read-write transaction and goes through
 * the repository to create, save or delete.
 */
package com.ai.bmg.tenant.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.repository.TenantRepository;

@Service
@Transactional
public class TenantService {

	@Autowired
	private TenantRepository tenantRepository;

	public Tenant createTenant(String name, String code, String decisionContent, String description, String status) {
		Tenant tenant = new Tenant();
		tenant.setName(name);
		tenant.setCode(code);
		tenant.setDecisionContent(decisionContent);
		tenant.setDescription(description);
		tenant.setStatus(status);
		// save returns the managed entity with its generated tenantId filled in; all five values
		// are stored as passed, nulls included.
		return tenantRepository.save(tenant);
	}

	public Tenant saveTenant(Tenant tenant) {
		// Spring Data inserts when tenantId is null and merges into the existing row otherwise.
		return tenantRepository.save(tenant);
	}

	public void deleteTenant(Long tenantId) {
		tenantRepository.deleteById(tenantId);
	}

}
