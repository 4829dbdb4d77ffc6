/*
 * Maps a domain service together with the extension points it offers.
 */
package com.ai.bmg.domain.model;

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

/** A domain service, written by the other BMG programs. */
@Entity
@Getter
@Setter
public class DomainService {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long domainServiceId;

	private String name;

	private String code;

	/**
	 * Loaded by the extensions' domainServiceId and never written through, since the list has no
	 * cascade and its join column is neither insertable nor updatable.
	 */
	@OneToMany
	@JoinColumn(name = "domainServiceId", insertable = false, updatable = false)
	private List<Extension> extensionList = new ArrayList<>();

}
