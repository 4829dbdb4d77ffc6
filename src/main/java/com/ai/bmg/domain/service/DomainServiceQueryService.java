/*
 * Read-only lookup of one domain service by id.
 */
package com.ai.bmg.domain.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.ai.bmg.domain.model.DomainService;
import com.ai.bmg.domain.repository.DomainServiceRepository;

@Service
@Transactional(readOnly = true)
public class DomainServiceQueryService {

	@Autowired
	private DomainServiceRepository domainServiceRepository;

	public DomainService findDomainService(Long domainServiceId) {
		// A null id returns null at once, because findById rejects null ids; an unknown id also
		// gives null.
		return null == domainServiceId ? null : domainServiceRepository.findById(domainServiceId).orElse(null);
	}

}
