/*
 * Read-only lookup of a tenant's business identifiers for one ability, passed straight to the
 * repository's derived finder.
 */
package com.ai.bmg.biz_identifier.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.biz_identifier.repository.BizIdentifierRepository;

@Service
@Transactional(readOnly = true)
public class BizIdentifierQueryService {

	@Autowired
	private BizIdentifierRepository bizIdentifierRepository;

	/**
	 * Returns every identifier that matches both values, or an empty list when none do.
	 */
	public List<BizIdentifier> findByTenantIdAndBizAbilityId(Long tenantId, Long bizAbilityId) {
		return bizIdentifierRepository.findByTenantIdAndBizAbilityId(tenantId, bizAbilityId);
	}

}
