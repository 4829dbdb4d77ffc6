/*
 * Spring Data repository for service catalogs; the specification executor serves the filtered
 * lookups in ServiceCatalogQueryService.
 */
package com.ai.bmg.service_catalog.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

import com.ai.bmg.service_catalog.model.ServiceCatalog;

public interface ServiceCatalogRepository
		extends JpaRepository<ServiceCatalog, Long>, JpaSpecificationExecutor<ServiceCatalog> {
}
