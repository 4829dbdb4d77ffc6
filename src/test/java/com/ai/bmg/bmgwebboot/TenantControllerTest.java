/*
 * Checks the tenant endpoints. createTenant stores a valid, dated tenant. Tenants are looked up by
 * id, name, code, id list and create-date range, and like-searches are joined by AND or OR inside
 * an id list. A repeated delete answers 500 with an error text that names the id.
 */
package com.ai.bmg.bmgwebboot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.fasterxml.jackson.databind.JsonNode;

class TenantControllerTest extends ControllerTest {

	private static final String URL = "/bmgWebBoot/tenant/";

	private long save(String name, String code) throws Exception {
		// saveTenant answers the new tenant's id as text.
		return Long.parseLong(post(URL + "saveTenant", "{\"name\":\"" + name + "\",\"code\":\"" + code + "\"}"));
	}

	@Test
	void createTenantStoresAValidTenant() throws Exception {
		assertEquals("ok", post(URL + "createTenant",
				"{\"name\":\"Acme\",\"code\":\"ACME\",\"decisionContent\":\"rule\",\"description\":\"d\",\"status\":\"1\"}"));
		// findByCodeOfTenant answers a list, so the single tenant is taken from it.
		JsonNode tenant = get(URL + "findByCodeOfTenant?code=ACME").get(0);
		assertEquals("Acme", tenant.get("name").asText());
		assertEquals("rule", tenant.get("decisionContent").asText());
		// The body set status only, yet dataStatus reads back as 1.
		assertEquals("1", tenant.get("dataStatus").asText());
		// createDate arrives as text, not as a numeric timestamp.
		assertTrue(tenant.get("createDate").isTextual());
	}

	@Test
	void findsTenantsByEachCriterion() throws Exception {
		long acme = save("Acme", "ACME");
		long beta = save("Beta", "BETA");
		assertEquals("BETA", get(URL + "findTenant/" + beta).get("code").asText());
		assertEquals(List.of("Acme", "Beta"), values(get(URL + "findByDataStatusOfTenant?dataStatus=1"), "name"));
		assertEquals(List.of("Beta"), values(get(URL + "findByNameOfTenant?name=Beta"), "name"));
		assertEquals(List.of("Acme"), values(get(URL + "findByCodeOfTenant?code=ACME"), "name"));
		assertEquals(List.of("Acme"), values(get(URL + "findByTenantIdsOfTenant?ids=" + acme), "name"));
		String today = LocalDate.now().toString();
		String between = URL + "findByDataStatusAndCreateDateBetweenOfTenant?dataStatus=1&startDate={s}&endDate={e}";
		// Both tenants were created today, so the whole-day range holds both; a year long past
		// holds neither.
		assertEquals(List.of("Acme", "Beta"), values(get(between, today + " 00:00:00", today + " 23:59:59"), "name"));
		assertEquals(List.of(), values(get(between, "2000-01-01 00:00:00", "2000-12-31 23:59:59"), "name"));
	}

	@Test
	void likeSearchesJoinNameAndCodeByAndOrOrWithinTheIds() throws Exception {
		String ids = save("Acme", "ACME") + "," + save("Beta", "BETA");
		String and = URL + "findByNameLikeAndCodeLikeAndTenantIdsIn?name={n}&code={c}&ids={i}";
		String or = URL + "findByNameLikeOrCodeLikeAndTenantIdsIn?name={n}&code={c}&ids={i}";
		// With AND, cm fits Acme's name and BET fits Beta's code, but no tenant fits both, so
		// nothing is found.
		assertEquals(List.of(), values(get(and, "cm", "BET", ids), "name"));
		// cm and CM both fit Acme.
		assertEquals(List.of("Acme"), values(get(and, "cm", "CM", ids), "name"));
		// With OR, each tenant fits one of the criteria.
		assertEquals(List.of("Acme", "Beta"), values(get(or, "cm", "BET", ids), "name"));
		// Limiting the ids to Beta's id leaves Beta alone.
		assertEquals(List.of("Beta"), values(get(or, "cm", "BET", ids.split(",")[1]), "name"));
	}

	@Test
	void deleteTenantRemovesItAndAnUnknownIdAnswersTheErrorReply() throws Exception {
		long id = save("Acme", "ACME");
		assertEquals("ok", delete(URL + "deleteTenant/" + id).getContentAsString());
		assertEquals(List.of(), values(get(URL + "findByCodeOfTenant?code=ACME"), "name"));
		// The second delete of the same id finds no row; the reply is 500 with a text that names
		// the id.
		MockHttpServletResponse unknown = delete(URL + "deleteTenant/" + id);
		assertEquals(500, unknown.getStatus());
		assertTrue(unknown.getContentAsString().contains("with id " + id));
	}

}
