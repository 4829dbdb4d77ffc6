/*
 * Answers read-only lookups of service catalogs and of the links that file domain services under
 * them. Filters are built from the shared Specs helpers and run through the repositories' findAll,
 * or through the first helper where one row is wanted. A catalog with a null parentCatalogId is a
 * root, so the isNull and isNotNull conditions tell roots from sub-catalogs.
 */
package com.ai.bmg.service_catalog.service;

import static com.ai.bmg.common.repository.Specs.eq;
import static com.ai.bmg.common.repository.Specs.first;
import static com.ai.bmg.common.repository.Specs.in;
import static com.ai.bmg.common.repository.Specs.isNotNull;
import static com.ai.bmg.common.repository.Specs.isNull;
import static com.ai.bmg.common.repository.Specs.like;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.ai.bmg.service_catalog.model.CatalogServices;
import com.ai.bmg.service_catalog.model.ServiceCatalog;
import com.ai.bmg.service_catalog.repository.CatalogServicesRepository;
import com.ai.bmg.service_catalog.repository.ServiceCatalogRepository;

@Service
@Transactional(readOnly = true)
public class ServiceCatalogQueryService {

	@Autowired
	private ServiceCatalogRepository serviceCatalogRepository;

	@Autowired
	private CatalogServicesRepository catalogServicesRepository;

	public List<ServiceCatalog> findServiceCatalog() {
		return serviceCatalogRepository.findAll();
	}

	public ServiceCatalog findByServiceCatalogIdOfServiceCatalog(Long serviceCatalogId) {
		// Returns null when no catalog has the id.
		return serviceCatalogRepository.findById(serviceCatalogId).orElse(null);
	}

	public ServiceCatalog findCatalogServiceByCode(String code) {
		return first(serviceCatalogRepository, eq("code", code));
	}

	/**
	 * Limits the code lookup to root catalogs, so a sub-catalog with the same code is not
	 * returned.
	 */
	public ServiceCatalog findByCodeAndParentCatalogIdIsNull(String code) {
		return first(serviceCatalogRepository,
				Specification.<ServiceCatalog>where(eq("code", code)).and(isNull("parentCatalogId")));
	}

	/**
	 * The opposite case: only sub-catalogs with the code.
	 */
	public ServiceCatalog findByCodeAndParentCatalogIdIsNotNull(String code) {
		return first(serviceCatalogRepository,
				Specification.<ServiceCatalog>where(eq("code", code)).and(isNotNull("parentCatalogId")));
	}

	public List<ServiceCatalog> findServiceCatalogsByServiceCatalogIds(List<Long> serviceCatalogIds) {
		return serviceCatalogRepository.findAll(in("serviceCatalogId", serviceCatalogIds));
	}

	/**
	 * Returns direct children only; deeper descendants need one call per level.
	 */
	public List<ServiceCatalog> findServiceCatalogByParentId(Long parentId) {
		return serviceCatalogRepository.findAll(eq("parentCatalogId", parentId));
	}

	public List<ServiceCatalog> findServiceCatalogByParentIdIsNull() {
		return serviceCatalogRepository.findAll(isNull("parentCatalogId"));
	}

	public List<ServiceCatalog> findByParentCatalogIdIsNotNull() {
		return serviceCatalogRepository.findAll(isNotNull("parentCatalogId"));
	}

	public List<ServiceCatalog> findServiceCatalogByNameAndCode(String name, String code) {
		// Despite the method name, name and code are alternatives here: a catalog that matches
		// either one is returned.
		return serviceCatalogRepository.findAll(Specification.<ServiceCatalog>where(like("name", name)).or(like("code", code)));
	}

	public List<ServiceCatalog> findTag(String name) {
		// Tags are searched as catalogs by name, through the same name filter.
		return findServiceCatalogByNameLike(name);
	}

	public List<ServiceCatalog> findServiceCatalogByNameLike(String name) {
		return serviceCatalogRepository.findAll(like("name", name));
	}

	public List<CatalogServices> findCatalogServiceByDomainServiceId(Long domainServiceId) {
		// Returns every catalog a domain service is filed under, as link rows.
		return catalogServicesRepository.findAll(eq("domainServiceId", domainServiceId));
	}

	public List<CatalogServices> findCatalogServiceByServiceCatalogId(Long serviceCatalogId) {
		// Returns the link rows for one catalog; ServiceCatalogService uses it to remove them when
		// the catalog is deleted.
		return catalogServicesRepository.findAll(eq("serviceCatalogId", serviceCatalogId));
	}

	public List<CatalogServices> findCatalogServicesByDomainServiceIds(List<Long> domainServiceIds) {
		return catalogServicesRepository.findAll(in("domainServiceId", domainServiceIds));
	}

	public CatalogServices findCatalogServicesByDomainServiceIdAndServiceCatalogId(Long domainServiceId,
			Long serviceCatalogId) {
		// Picks one link for the pair with first; ServiceCatalogService treats null as no such
		// link.
		return first(catalogServicesRepository, Specification.<CatalogServices>where(eq("domainServiceId", domainServiceId))
				.and(eq("serviceCatalogId", serviceCatalogId)));
	}

}
