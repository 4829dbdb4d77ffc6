/*
 * Repository over every implementation method kind, through their abstract base.
 */
package com.ai.bmg.biz_identifier.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.ai.bmg.biz_identifier.model.ImplMethod;

public interface ImplMethodRepository extends JpaRepository<ImplMethod, Long> {
}
