/*
 * Maps a saved process template whose diagram, content and activity list are large text columns;
 * unlike the BaseEntity types it keeps its own createTime and doneDate, which TemplateService
 * fills in.
 */
package com.ai.bmg.ability.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;

import lombok.Getter;
import lombok.Setter;

/** A process template. */
@Entity
@Getter
@Setter
public class Template {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long templateId;

	private String templateName;

	@Lob
	private String templateDiagram;

	@Lob
	private String content;

	private String description;

	@Lob
	private String actList;

	private Date createTime;

	private Date doneDate;

}
