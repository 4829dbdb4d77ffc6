/*
 * Spring Data repository for business identifiers; the derived finder matches tenantId and
 * bizAbilityId by equality.
 */
package com.ai.bmg.biz_identifier.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.ai.bmg.biz_identifier.model.BizIdentifier;

public interface BizIdentifierRepository extends JpaRepository<BizIdentifier, Long> {

	List<BizIdentifier> findByTenantIdAndBizAbilityId(Long tenantId, Long bizAbilityId);

}
