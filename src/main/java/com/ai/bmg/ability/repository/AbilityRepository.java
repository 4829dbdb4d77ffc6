/*
 * Spring Data repository for abilities; the specification executor lets AbilityQueryService run
 * composed Specs filters.
 */
package com.ai.bmg.ability.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

import com.ai.bmg.ability.model.Ability;

public interface AbilityRepository extends JpaRepository<Ability, Long>, JpaSpecificationExecutor<Ability> {
}
