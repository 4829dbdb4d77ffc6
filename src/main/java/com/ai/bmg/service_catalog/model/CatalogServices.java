/*
 * Maps one link row that files a domain service under a service catalog; both ids are plain
 * columns with no mapped association.
 */
package com.ai.bmg.service_catalog.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/** A domain service filed under a service catalog. */
@Entity
@Getter
@Setter
public class CatalogServices {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long catalogServicesId;

	private Long serviceCatalogId;

	private Long domainServiceId;

}
