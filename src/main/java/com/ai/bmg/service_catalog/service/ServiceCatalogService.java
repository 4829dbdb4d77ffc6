/*
 * Saves and removes service catalogs and their domain service links. Each call runs in one
 * transaction, so a thrown IllegalArgumentException rolls back what the call did; link lookups
 * reuse ServiceCatalogQueryService.
 */
package com.ai.bmg.service_catalog.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.ai.bmg.service_catalog.model.CatalogServices;
import com.ai.bmg.service_catalog.model.ServiceCatalog;
import com.ai.bmg.service_catalog.repository.CatalogServicesRepository;
import com.ai.bmg.service_catalog.repository.ServiceCatalogRepository;

@Service
@Transactional
public class ServiceCatalogService {

	@Autowired
	private ServiceCatalogRepository serviceCatalogRepository;

	@Autowired
	private CatalogServicesRepository catalogServicesRepository;

	@Autowired
	private ServiceCatalogQueryService serviceCatalogQueryService;

	public ServiceCatalog saveServiceCatalog(ServiceCatalog serviceCatalog) {
		// save inserts when serviceCatalogId is null and otherwise updates the row with that id.
		return serviceCatalogRepository.save(serviceCatalog);
	}

	public CatalogServices saveCatalogService(CatalogServices catalogServices) {
		return catalogServicesRepository.save(catalogServices);
	}

	public List<CatalogServices> saveBatchCatalogService(List<CatalogServices> catalogServicesList) {
		return catalogServicesRepository.saveAll(catalogServicesList);
	}

	public void deleteCatalogServices(Long serviceCatalogId, Long catalogServicesId) {
		// The filter rejects a link that exists but belongs to another catalog, so a missing link
		// and a foreign link raise the same error and nothing is deleted.
		CatalogServices catalogServices = catalogServicesRepository.findById(catalogServicesId)
				.filter(found -> serviceCatalogId.equals(found.getServiceCatalogId()))
				.orElseThrow(() -> new IllegalArgumentException(
						"Service catalog " + serviceCatalogId + " has no catalog service " + catalogServicesId));
		catalogServicesRepository.delete(catalogServices);
	}

	public void deleteCatalogServicesByDomainServiceIdAndServiceCatalogId(Long domainServiceId, Long serviceCatalogId) {
		CatalogServices catalogServices = serviceCatalogQueryService
				.findCatalogServicesByDomainServiceIdAndServiceCatalogId(domainServiceId, serviceCatalogId);
		if (null == catalogServices) {
			throw new IllegalArgumentException(
					"Service catalog " + serviceCatalogId + " has no domain service " + domainServiceId);
		}
		catalogServicesRepository.delete(catalogServices);
	}

	public void deleteServiceCatalog(Long serviceCatalogId) {
		// The catalog is deleted first, then its links are found by catalog id and deleted in the
		// same transaction; its child catalogs are left as they are.
		serviceCatalogRepository.deleteById(serviceCatalogId);
		catalogServicesRepository.deleteAll(serviceCatalogQueryService.findCatalogServiceByServiceCatalogId(serviceCatalogId));
	}

}
