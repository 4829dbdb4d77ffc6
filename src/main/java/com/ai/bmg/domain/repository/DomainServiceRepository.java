/*
 * CRUD repository for DomainService rows, keyed by a Long id.
 */
package com.ai.bmg.domain.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.ai.bmg.domain.model.DomainService;

public interface DomainServiceRepository extends JpaRepository<DomainService, Long> {
}
