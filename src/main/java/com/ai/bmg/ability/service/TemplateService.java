/*
 * Creates, edits, deletes and lists process templates. Each add and edit stamps doneDate with the
 * current time, while createTime comes from the caller or, on an edit, from the stored row. The
 * name search runs native SQL and returns row maps keyed by upper-case aliases, newest first.
 */
package com.ai.bmg.ability.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.ai.bmg.ability.model.Template;
import com.ai.bmg.ability.repository.TemplateRepository;

@Service
@Transactional
public class TemplateService {

	@Autowired
	private TemplateRepository templateRepository;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	public Template addTemplate(String templateName, String templateDiagram, String content, String description,
			Date createTime, String actList) {
		Template template = new Template();
		template.setTemplateName(templateName);
		template.setTemplateDiagram(templateDiagram);
		template.setContent(content);
		template.setDescription(description);
		template.setCreateTime(createTime);
		template.setActList(actList);
		// doneDate records this save, and createTime is taken as passed, even when null.
		template.setDoneDate(new Date());
		return templateRepository.save(template);
	}

	/** Updates the stored template; its create time stays when none is given. */
	public Template editTemplate(Template template) {
		// The lookup only proves the template exists. save then writes every field of the given
		// object, so a field left null overwrites the stored value, with createTime the one
		// exception below.
		Template stored = findTemplateById(template.getTemplateId());
		if (null == stored) {
			throw new IllegalArgumentException("Template " + template.getTemplateId() + " does not exist");
		}
		if (null == template.getCreateTime()) {
			template.setCreateTime(stored.getCreateTime());
		}
		template.setDoneDate(new Date());
		return templateRepository.save(template);
	}

	public void deleteTemplate(Long templateId) {
		templateRepository.deleteById(templateId);
	}

	@Transactional(readOnly = true)
	public Template findTemplateById(Long templateId) {
		return templateRepository.findById(templateId).orElse(null);
	}

	/** Templates whose name contains the text, newest first. */
	@Transactional(readOnly = true)
	public List<Map> findByTemplateNameLikeAndOrderByDoneDate(String templateName) {
		// The text is wrapped in % on both sides, so any part of a name matches; a % or _ inside
		// it also acts as a wildcard, and a null text searches for "null".
		return new ArrayList<>(jdbcTemplate.queryForList("select template_id TEMPLATE_ID, template_name TEMPLATE_NAME,"
				+ " description DESCRIPTION, create_time CREATE_TIME, done_date DONE_DATE from template"
				+ " where template_name like ? order by done_date desc", "%" + templateName + "%"));
	}

}
