/*
 * Spring Data repository for Tenant keyed by Long; the query service runs its Specification
 * filters through it.
 */
package com.ai.bmg.tenant.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

import com.ai.bmg.tenant.model.Tenant;

public interface TenantRepository extends JpaRepository<Tenant, Long>, JpaSpecificationExecutor<Tenant> {
}
