/*
 * Checks the service catalog endpoints. Catalogs are built as roots or children and looked up by
 * id, code, parent and name text. Links that file domain services under catalogs are added singly
 * or in batch, then deleted by link id or by the pair of service and catalog. A link deleted
 * through a catalog that does not hold it must answer 500 and stay. Domain service ids here are
 * bare numbers with no domain service rows behind them.
 */
package com.ai.bmg.bmgwebboot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ServiceCatalogControllerTest extends ControllerTest {

	private static final String URL = "/bmgWebBoot/serviceCatalog/";

	private long catalog(String name, String code, Long parentCatalogId) throws Exception {
		// A null parent is written as the JSON literal null, which makes a root catalog; the reply
		// is the new catalog's id.
		return Long.parseLong(post(URL + "saveServiceCatalog",
				"{\"name\":\"" + name + "\",\"code\":\"" + code + "\",\"parentCatalogId\":" + parentCatalogId + "}"));
	}

	private void link(long catalogId, long domainServiceId) throws Exception {
		// Answers ok, not an id.
		assertEquals("ok", post(URL + "saveCatalogService",
				"{\"serviceCatalogId\":" + catalogId + ",\"domainServiceId\":" + domainServiceId + "}"));
	}

	@Test
	void deleteServiceCatalogRemovesItWithItsLinks() throws Exception {
		long root = catalog("Sales", "SALES", null);
		long child = catalog("Orders", "ORDERS", root);
		link(child, 7);
		// The child shows up under its root's id.
		assertEquals(List.of("Orders"), values(get(URL + "findServiceCatalogByParentId?parentId=" + root), "name"));
		assertEquals("ok", delete(URL + "deleteServiceCatalog/" + child).getContentAsString());
		// Only Sales remains, and with Orders gone, so is its link to service 7.
		assertEquals(List.of("Sales"), values(get(URL + "findServiceCatalog"), "name"));
		assertEquals(List.of(), values(get(URL + "findCatalogServiceByDomainServiceId?domainServiceId=7"), "serviceCatalogId"));
	}

	@Test
	void browsesAndSearchesCatalogs() throws Exception {
		long root = catalog("Sales", "SALES", null);
		// This catalog has the same code SALES as the root; only the parent tells them apart
		// below.
		long child = catalog("Sales orders", "SALES", root);
		long other = catalog("Billing", "BILL", null);
		assertEquals("BILL", get(URL + "findByServiceCatalogIdOfServiceCatalog?serviceCatalogId=" + other).get("code").asText());
		// Despite its name, this route answers a catalog, found by its code.
		assertEquals("Billing", get(URL + "findCatalogServiceByCode?code=BILL").get("name").asText());
		// With the code shared, a null or non-null parent picks the root or the child.
		assertEquals(root, get(URL + "findServiceCatalogByCodeAndParentCatalogIdIsNull?code=SALES").get("serviceCatalogId").asLong());
		assertEquals(child, get(URL + "findServiceCatalogByCodeAndParentCatalogIdIsNotNull?code=SALES").get("serviceCatalogId").asLong());
		assertEquals(List.of("Sales", "Billing"),
				values(get(URL + "findServiceCatalogsByServiceCatalogIds?ids=" + root + "," + other), "name"));
		assertEquals(List.of("Sales", "Billing"), values(get(URL + "findServiceCatalogByParentIdIsNull"), "name"));
		assertEquals(List.of("Sales orders"), values(get(URL + "findServiceCatalogByParentCatalogIdIsNotNull"), "name"));
		// BIL matches inside Billing's code BILL; neither Sales catalog matches by name or by
		// code.
		assertEquals(List.of("Billing"), values(get(URL + "findServiceCatalogByNameAndCode?nameAndCode=BIL"), "name"));
		// findTag matches ord inside "Sales orders" only.
		assertEquals(List.of("Sales orders"), values(get(URL + "findTag?name=ord"), "name"));
		// ale is inside both Sales names.
		assertEquals(List.of("Sales", "Sales orders"), values(get(URL + "findServiceCatalogByNameLike?name=ale"), "name"));
	}

	@Test
	void filesDomainServicesUnderCatalogsAndFindsTheLinks() throws Exception {
		long sales = catalog("Sales", "SALES", null);
		long billing = catalog("Billing", "BILL", null);
		link(sales, 1);
		// A batch files services 1 and 2 under Billing, so service 1 now sits in two catalogs.
		assertEquals("ok", post(URL + "saveBatchCatalogService",
				"[{\"serviceCatalogId\":" + billing + ",\"domainServiceId\":1},{\"serviceCatalogId\":" + billing
						+ ",\"domainServiceId\":2}]"));
		// Service 1's links come back in creation order, Sales then Billing, and the ids are
		// compared as text.
		assertEquals(List.of("" + sales, "" + billing),
				values(get(URL + "findCatalogServiceByDomainServiceId?domainServiceId=1"), "serviceCatalogId"));
		assertEquals(List.of("1", "2"), values(get(URL + "findCatalogServiceByServiceCatalogId?serviceCatalogId=" + billing),
				"domainServiceId"));
		// Service 1 has two links and service 3 has none, so the list holds 1 twice.
		assertEquals(List.of("1", "1"), values(get(URL + "findCatalogServicesByDomainServiceIds?ids=1,3"), "domainServiceId"));
		// The path gives the domain service id first, then the catalog id.
		long link = get(URL + "findCatalogServicesByDomainServiceIdAndServiceCatalogId/2/" + billing).get("catalogServicesId").asLong();
		// This deletion names the catalog, then the link id; the next one names the service, then
		// the catalog.
		assertEquals("ok", delete(URL + "deleteCatalogServices/" + billing + "/" + link).getContentAsString());
		assertEquals("ok", delete(URL + "deleteCatalogServicesByDomainServiceIdAndServiceCatalogId/1/" + sales).getContentAsString());
		// Service 1 keeps only its Billing link, and Billing keeps only service 1.
		assertEquals(List.of("" + billing),
				values(get(URL + "findCatalogServiceByDomainServiceId?domainServiceId=1"), "serviceCatalogId"));
		assertEquals(List.of("1"), values(get(URL + "findCatalogServiceByServiceCatalogId?serviceCatalogId=" + billing), "domainServiceId"));
	}

	@Test
	void aLinkDeletedThroughAnotherCatalogStays() throws Exception {
		long sales = catalog("Sales", "SALES", null);
		long billing = catalog("Billing", "BILL", null);
		link(sales, 1);
		// The id of the one link, read from the Sales list.
		long link = get(URL + "findCatalogServiceByServiceCatalogId?serviceCatalogId=" + sales).get(0).get("catalogServicesId").asLong();
		// Neither deletion may remove a link through Billing, which does not hold that link.
		assertEquals(500, delete(URL + "deleteCatalogServices/" + billing + "/" + link).getStatus());
		assertEquals(500, delete(URL + "deleteCatalogServicesByDomainServiceIdAndServiceCatalogId/1/" + billing).getStatus());
		// The Sales link survives both refused deletions.
		assertEquals(List.of("1"), values(get(URL + "findCatalogServiceByServiceCatalogId?serviceCatalogId=" + sales), "domainServiceId"));
	}

}
