/*
 * Plain Spring Data repository for templates, used by TemplateService.
 */
package com.ai.bmg.ability.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.ai.bmg.ability.model.Template;

public interface TemplateRepository extends JpaRepository<Template, Long> {
}
