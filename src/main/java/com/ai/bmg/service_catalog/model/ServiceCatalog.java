/*
 * Maps a node of the service catalog tree; each child points at its parent through
 * parentCatalogId.
 */
package com.ai.bmg.service_catalog.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class ServiceCatalog {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long serviceCatalogId;

	private String name;

	private String code;

	/** Null for a root catalog. */
	private Long parentCatalogId;

	private String description;

}
