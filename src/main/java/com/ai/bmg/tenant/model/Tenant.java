/*
 * JPA entity for one tenant, keyed by a database-generated identity and mapping the BaseEntity
 * fields as well; decisionContent is stored as a large object column.
 */
package com.ai.bmg.tenant.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;

import com.ai.bmg.common.model.BaseEntity;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class Tenant extends BaseEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long tenantId;

	private String name;

	private String code;

	@Lob
	private String decisionContent;

	private String description;

	private String status;

}
