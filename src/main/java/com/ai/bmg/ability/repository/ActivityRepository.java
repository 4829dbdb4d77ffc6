/*
 * Spring Data repository for activities; the specification executor serves the filtered lookups in
 * AbilityQueryService.
 */
package com.ai.bmg.ability.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

import com.ai.bmg.ability.model.Activity;

public interface ActivityRepository extends JpaRepository<Activity, Long>, JpaSpecificationExecutor<Activity> {
}
