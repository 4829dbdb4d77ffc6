/*
 * Maps a tenant's business identifier for an ability, with the extension implementations it owns.
 */
package com.ai.bmg.biz_identifier.model;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

import lombok.Getter;
import lombok.Setter;

/** A tenant's business identifier for an ability, written by the other BMG programs. */
@Entity
@Getter
@Setter
public class BizIdentifier {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long bizIdentifierId;

	private String name;

	private Long tenantId;

	private Long bizAbilityId;

	/**
	 * A read-only view, loaded by the implementations' bizIdentifierId; it has no cascade, so
	 * implementations are stored separately.
	 */
	@OneToMany
	@JoinColumn(name = "bizIdentifierId", insertable = false, updatable = false)
	private List<ExtsionImpl> extsionImplList = new ArrayList<>();

}
