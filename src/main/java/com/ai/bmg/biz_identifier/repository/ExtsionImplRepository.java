/*
 * Repository over every extension implementation kind, through their abstract base.
 */
package com.ai.bmg.biz_identifier.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.ai.bmg.biz_identifier.model.ExtsionImpl;

public interface ExtsionImplRepository extends JpaRepository<ExtsionImpl, Long> {
}
