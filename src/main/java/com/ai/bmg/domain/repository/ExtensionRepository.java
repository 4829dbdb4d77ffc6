/*
 * CRUD repository for Extension rows, keyed by their generated id.
 */
package com.ai.bmg.domain.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.ai.bmg.domain.model.Extension;

public interface ExtensionRepository extends JpaRepository<Extension, Long> {
}
