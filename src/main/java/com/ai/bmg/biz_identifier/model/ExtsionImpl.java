package com.ai.bmg.biz_identifier.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/** A business identifier's implementation of an extension; its kinds share one table (column dtype). */
@Entity
@Getter
@Setter
public abstract class ExtsionImpl {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long extsionImplId;

	private Long bizIdentifierId;

	private Long extensionId;

}
