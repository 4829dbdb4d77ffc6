/*
 * Drives the ability endpoints through MockMvc against emptied tables. Abilities are created by
 * each save route, then read back and searched by code, id lists, like-text, status, source and
 * date criteria. Activities and contents are added, renamed, listed and deleted through their
 * ability. A deletion that names the wrong ability must fail with 500 and keep the rows. Helpers
 * post JSON built by string concatenation and read back ids or the code field of each returned
 * element, so most assertions compare ordered code lists.
 */
package com.ai.bmg.bmgwebboot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.fasterxml.jackson.databind.JsonNode;

class AbilityControllerTest extends ControllerTest {

	/**
	 * Every endpoint in this class sits under this prefix.
	 */
	private static final String URL = "/bmgWebBoot/ability/";

	private static final String FINAL = "\"@class\":\"com.ai.bmg.ability.model.FinalActivity\"";

	/**
	 * Indexed by the status and source code each ability gets in threeAbilities, so CODES.get(n)
	 * is the ability that carries code n.
	 */
	private static final List<String> CODES = List.of("ORD_IN", "ORD_PAY", "REFUND");

	/** An ability whose status and source are both the given code. */
	private long ability(String name, String code, int statusAndSource) throws Exception {
		// saveAbility answers the new ability's id as plain text, parsed here. The number goes
		// unquoted into both status and source, so either field later picks out this one ability.
		return Long.parseLong(post(URL + "saveAbility", "{\"name\":\"" + name + "\",\"code\":\"" + code
				+ "\",\"status\":" + statusAndSource + ",\"source\":" + statusAndSource + "}"));
	}

	/** Abilities ORD_IN, ORD_PAY and REFUND with the codes 0, 1 and 2; returns their ids. */
	private String threeAbilities() throws Exception {
		// Ids come back comma-joined in creation order, e.g. "11,12,13". The string can serve as
		// an ids query parameter as is, or be split and indexed.
		return ability("Order entry", "ORD_IN", 0) + "," + ability("Order payment", "ORD_PAY", 1) + ","
				+ ability("Refund", "REFUND", 2);
	}

	private List<String> codes(String url, Object... vars) throws Exception {
		// Query values are passed as URI template variables, so a string that holds commas or
		// spaces is expanded and encoded rather than pasted into the URL.
		return values(get(URL + url, vars), "code");
	}

	@Test
	void createsAbilitiesEachWay() throws Exception {
		// createAbility answers "ok" rather than an id, so the ability is looked up by its code
		// afterwards.
		assertEquals("ok", post(URL + "createAbility", "{\"name\":\"Order\",\"code\":\"ORDER\",\"description\":\"d\"}"));
		JsonNode created = get(URL + "findAbilityByCode/ORDER");
		// The body set no status or source, yet the ability reads back as Inactive and Create.
		assertEquals("Inactive", created.get("status").asText());
		assertEquals("Create", created.get("source").asText());
		assertEquals("Pay", get(URL + "findAbility/" + ability("Pay", "PAY", 1)).get("name").asText());
		assertEquals("ok", post(URL + "saveBatchAbility", "[{\"code\":\"B1\"},{\"code\":\"B2\"}]"));
		// The activity list uses the wrapped form ["java.util.ArrayList", [...]]. The first
		// element has no @class and becomes an Activity; the second carries FINAL.
		assertEquals("ok", post(URL + "createAbilityWithActivities", "{\"code\":\"FLOW\",\"activityList\":"
				+ "[\"java.util.ArrayList\",[{\"code\":\"CHECK\"},{" + FINAL + ",\"code\":\"SHIP\"}]]}"));
		// Naming another list class in that wrapper must be refused, so the answer is anything but
		// ok and no JMX ability appears in the list below.
		assertNotEquals("ok", post(URL + "createAbilityWithActivities",
				"{\"code\":\"JMX\",\"activityList\":[\"javax.management.AttributeList\",[]]}"));
		JsonNode flow = get(URL + "findAbilityByCode/FLOW");
		assertEquals(List.of("com.ai.bmg.ability.model.Activity", "com.ai.bmg.ability.model.FinalActivity"),
				values(flow.get("activityList"), "@class"));
		String flowId = flow.get("abilityId").asText();
		// Neither activity gave an abilityId, yet both read back with FLOW's id.
		assertEquals(List.of(flowId, flowId), values(flow.get("activityList"), "abilityId"));
		// Each route above stored a valid (dataStatus 1) ability, listed in creation order: ORDER,
		// PAY, B1, B2, FLOW.
		assertEquals(List.of("ORDER", "PAY", "B1", "B2", "FLOW"), codes("findByDataStatusOfAbility?dataStatus=1"));
	}

	@Test
	void findsAndSearchesAbilities() throws Exception {
		String ids = threeAbilities();
		String[] id = ids.split(",");
		String today = LocalDate.now().toString();
		assertEquals(List.of("ORD_IN", "REFUND"), codes("findAbilitiesByCodeIn?codes=ORD_IN,REFUND"));
		assertEquals(List.of("ORD_IN", "REFUND"), codes("findByAbilityIdInOfAbility?ids=" + id[0] + "," + id[2]));
		// The ids go in as one template variable. name=Order matches inside "Order entry" and
		// "Order payment" but not inside "Refund".
		assertEquals(List.of("ORD_IN", "ORD_PAY"), codes("findByAbilityIdInAndAbilityNameOfAbility?ids={i}&name=Order", ids));
		assertEquals("ORD_PAY", get(URL + "findByAbilityIdAndDataStatusOfAbility?abilityId=" + id[1] + "&dataStatus=1")
				.get("code").asText());
		assertEquals(List.of("ORD_PAY"), codes("findByNameLikeAndCodeLike?name=Order&code=PAY"));
		// The empty code criterion is left out, so only name and exclusion apply: of ORD_IN and
		// ORD_PAY, excluding ORD_IN's id leaves ORD_PAY.
		assertEquals(List.of("ORD_PAY"), codes("findByNameLikeAndCodeLikeAndAbilityIdsNotIn?name=Order&code=&ids=" + id[0]));
		// search=fund finds Refund through its name; excluding ORD_PAY's id changes nothing here.
		assertEquals(List.of("REFUND"), codes("findByNameLikeOrCodeLikeAndAbilityIdsNotIn?search=fund&ids=" + id[1]));
		// Name Order and code ORD fit both ORD_IN and ORD_PAY; status 1 keeps only ORD_PAY.
		assertEquals(List.of("ORD_PAY"),
				codes("findByNameLikeAndCodeLikeAndStatusAndAbilityIdsIn?name=Order&code=ORD&status=1&ids={i}", ids));
		assertEquals(List.of("REFUND"), codes("findByNameLikeOrCodeLikeAndStatusAndAbilityIdsIn?search=REF&status=2&ids={i}", ids));
		// Name Refund or code ORD fits all three abilities. Status 0 then keeps ORD_IN alone,
		// since REFUND has 2 and ORD_PAY has 1.
		assertEquals(List.of("ORD_IN"),
				codes("findByNameLikeOrCodeLikeAndStatusAndDataStatusOfAbility?name=Refund&code=ORD&status=0&dataStatus=1"));
		// Both the create date and the done date of each ability fall inside today's whole day, so
		// status 1 decides the single match.
		for (String date : new String[] { "Create", "Done" }) {
			assertEquals(List.of("ORD_PAY"), codes("findByDataStatusAndStatusAnd" + date
					+ "DateBetweenOfAbility?dataStatus=1&status=1&startDate={s}&endDate={e}", today + " 00:00:00", today + " 23:59:59"));
		}
		// A later status-1 ability, done after ORD_PAY, must come first in the list ordered by
		// done date descending.
		ability("Order refund", "ORD_RE", 1);
		assertEquals(List.of("ORD_RE", "ORD_PAY"), codes("findByStatusAndDataStatusOrderByDoneDateDescOfAbility?status=1&dataStatus=1"));
	}

	@Test
	void statusAndSourceCodesSelectTheirKindsAndAnEmptyNotInListExcludesNothing() throws Exception {
		String ids = threeAbilities();
		// For each code n, filtering by status n, and by source n among the three ids, must each
		// give exactly CODES.get(n).
		for (int code = 0; code < 3; code++) {
			assertEquals(List.of(CODES.get(code)),
					codes("findByStatusAndDataStatusOrderByDoneDateDescOfAbility?status=" + code + "&dataStatus=1"));
			assertEquals(List.of(CODES.get(code)), codes("findByAbilityIdInOfAbilityAndSource?ids={i}&source=" + code, ids));
		}
		// An empty ids value excludes nothing, so name Order still finds ORD_IN and ORD_PAY.
		assertEquals(List.of("ORD_IN", "ORD_PAY"), codes("findByNameLikeAndCodeLikeAndAbilityIdsNotIn?name=Order&code=&ids="));
		// Each of the three codes contains R, so with nothing excluded all three come back in
		// creation order.
		assertEquals(CODES, codes("findByNameLikeOrCodeLikeAndAbilityIdsNotIn?search=R&ids="));
	}

	@Test
	void keepsAnAbilitysActivities() throws Exception {
		long id = ability("Order", "ORDER", 0);
		// addActivity takes the owning ability from the path, not from the body.
		assertEquals("ok", post(URL + "addActivity/" + id, "{\"code\":\"CHECK\",\"name\":\"check\"}"));
		long check = get(URL + "findActivityByCode/CHECK").get("activityId").asLong();
		// This route is a DELETE that carries a body. It adds PAY as a FinalActivity to the
		// ability that owns the activity named in the path.
		assertEquals("ok", call(MockMvcRequestBuilders.delete(URL + "addActivityByActivityId/" + check)
				.content("{" + FINAL + ",\"code\":\"PAY\"}")).getContentAsString());
		JsonNode pay = get(URL + "findActivityByCode/PAY");
		assertEquals("com.ai.bmg.ability.model.FinalActivity", pay.get("@class").asText());
		assertEquals(id, pay.get("abilityId").asLong());
		// Posting an existing activityId to saveActivity renames that row rather than adding a new
		// one.
		assertEquals("ok", post(URL + "saveActivity", "{\"activityId\":" + check + ",\"abilityId\":" + id
				+ ",\"code\":\"CHECK\",\"name\":\"verify\"}"));
		assertEquals("verify", get(URL + "findActivity/" + check).get("name").asText());
		assertEquals("ok", post(URL + "saveBatchActivity",
				"[{\"abilityId\":" + id + ",\"code\":\"SHIP\"},{\"abilityId\":" + id + ",\"code\":\"BILL\"}]"));
		// Activities are listed in the order they were added.
		assertEquals(List.of("CHECK", "PAY", "SHIP", "BILL"), values(get(URL + "findAbility/" + id).get("activityList"), "code"));
		// Deletion by the pair of ability id and activity id.
		assertEquals("ok", delete(URL + "deleteActivity/" + id + "/" + check).getContentAsString());
		// The JsonNode is concatenated as its JSON text, so the id must arrive as a number for the
		// path to hold bare digits.
		assertEquals("ok", delete(URL + "deleteActivityByActivityId/" + pay.get("activityId")).getContentAsString());
		assertEquals(List.of("SHIP", "BILL"), values(get(URL + "findAbility/" + id).get("activityList"), "code"));
	}

	@Test
	void deletingThroughAnotherAbilityAnswers500AndKeepsIt() throws Exception {
		long owner = ability("Order", "ORDER", 0);
		long other = ability("Refund", "REFUND", 0);
		post(URL + "addActivity/" + owner, "{\"code\":\"CHECK\"}");
		post(URL + "addContent/" + owner, "{\"name\":\"rules\"}");
		JsonNode ability = get(URL + "findAbility/" + owner);
		String activityId = ability.get("activityList").get(0).get("activityId").asText();
		String contentId = ability.get("contentList").get(0).get("abilityContentId").asText();
		assertEquals(500, delete(URL + "deleteActivity/" + other + "/" + activityId).getStatus());
		assertEquals(500, delete(URL + "deleteAbilityContent/" + other + "/" + contentId).getStatus());
		ability = get(URL + "findAbility/" + owner);
		// Both rows are still present after the refused deletions.
		assertEquals(List.of("CHECK"), values(ability.get("activityList"), "code"));
		assertEquals(List.of("rules"), values(ability.get("contentList"), "name"));
	}

	@Test
	void findsActivities() throws Exception {
		// Here activityList is a plain JSON array without the list-class wrapper. CHECK names
		// domain service 5, and SUB points at ability 99, which need not exist.
		long id = Long.parseLong(post(URL + "saveAbility", "{\"code\":\"ORDER\",\"activityList\":[{\"code\":\"CHECK\","
				+ "\"name\":\"check order\",\"domainServiceId\":5},{\"code\":\"SUB\",\"childAbilityId\":99}]}"));
		long check = get(URL + "findActivityByCode/CHECK").get("activityId").asLong();
		assertEquals("CHECK", get(URL + "findActivity/" + check).get("code").asText());
		assertEquals("SUB", get(URL + "findActivityByAbilityIdAndCode?abilityId=" + id + "&code=SUB").get("code").asText());
		// One set of conditions serves two endpoints. name=order matches inside "check order" and
		// code=CHE matches inside CHECK, while SUB fails both.
		String condition = "?activityId=" + check + "&abilityId=" + id + "&name=order&code=CHE";
		assertEquals(List.of("CHECK"), codes("findActivityByCondition" + condition));
		assertEquals(List.of("CHECK"), codes("findByActivityIdAndAbilityIdAndNameLikeAndCodeLike" + condition));
		assertEquals(List.of("CHECK", "SUB"), codes("findByDataStatusOfActivity?dataStatus=1"));
		assertEquals(List.of("CHECK"), codes("findActivityByDomainServiceId/5"));
		assertEquals(List.of("SUB"), codes("findActiviesByChildAbilityId/99"));
		// This route answers one activity object, not a list.
		assertEquals(check, get(URL + "findActivitiesByDomainServiceIdAndAbilityId?domainServiceId=5&abilityId=" + id)
				.get("activityId").asLong());
	}

	@Test
	void keepsAnAbilitysContents() throws Exception {
		long id = ability("Order", "ORDER", 0);
		assertEquals("ok", post(URL + "addContent/" + id, "{\"name\":\"rules\",\"content\":\"<rules/>\"}"));
		JsonNode content = get(URL + "findAbility/" + id).get("contentList").get(0);
		assertEquals("<rules/>", content.get("content").asText());
		// The id node is concatenated as its JSON text, so it must be numeric for the path to hold
		// bare digits.
		assertEquals("ok", delete(URL + "deleteAbilityContent/" + id + "/" + content.get("abilityContentId")).getContentAsString());
		assertEquals(0, get(URL + "findAbility/" + id).get("contentList").size());
	}

	@Test
	void deleteAbilityRemovesItsActivitiesAndContents() throws Exception {
		long id = ability("Order", "ORDER", 0);
		post(URL + "addActivity/" + id, "{\"code\":\"CHECK\"}");
		post(URL + "addContent/" + id, "{\"name\":\"rules\"}");
		assertEquals("ok", delete(URL + "deleteAbility/" + id).getContentAsString());
		// Direct table counts show that the ability's activity and content were removed with it.
		// The tables were emptied before the test, so zero means nothing is left.
		assertEquals(List.of(0, 0, 0), List.of(count("ability"), count("activity"), count("ability_content")));
	}

	/**
	 * The table name is concatenated into the SQL; only the fixed names above are passed in.
	 */
	private int count(String table) {
		return jdbcTemplate.queryForObject("select count(*) from " + table, Integer.class);
	}

	@Test
	void listsTheValidAbilitiesDoneThisDayMonthAndYear() throws Exception {
		ability("Order", "ORDER", 1);
		// OLD is saved as invalid (dataStatus 0), so none of the lists below may show it.
		post(URL + "saveAbility", "{\"code\":\"OLD\",\"dataStatus\":\"0\"}");
		String day = "findByDayAndDataStatusBySqlOfAbility?doneDate=";
		// These SQL-backed routes return rows keyed by upper-case column names such as CODE.
		assertEquals(List.of("ORDER"), values(get(URL + day + LocalDate.now()), "CODE"));
		// Yesterday holds no valid ability, so the list is empty.
		assertEquals(List.of(), values(get(URL + day + LocalDate.now().minusDays(1)), "CODE"));
		// The month and year routes take no date and still list only ORDER.
		assertEquals(List.of("ORDER"), values(get(URL + "findByMonthAndDataStatusBySqlOfAbility"), "CODE"));
		assertEquals(List.of("ORDER"), values(get(URL + "findByYearAndDataStatusBySqlOfAbility"), "CODE"));
	}

	@Test
	void findsTheExtensionImplementationsBehindAnActivity() throws Exception {
		long id = ability("Pay", "PAY", 1);
		// Links the ability to tenant 7's identifier VIP, which implements only EXT_A of the
		// Payment service.
		long service = paymentServiceImplementedFor(7, id);
		// CHARGE is a FinalActivity of that service, which joins the activity code to the
		// service's extensions and their implementations.
		post(URL + "addActivity/" + id, "{" + FINAL + ",\"code\":\"CHARGE\",\"domainServiceId\":" + service + "}");
		JsonNode rows = get(URL + "findExtImplByActivityCodeBySql/CHARGE");
		// There is one row, for EXT_A; EXT_B has no implementation and yields no row.
		assertEquals(1, rows.size());
		JsonNode row = rows.get(0);
		assertEquals(List.of("CHARGE", "EXT_A", "VIP", "7", "ClassExtImpl"),
				Stream.of("ACTIVITY_CODE", "EXTENSION_CODE", "BIZ_IDENTIFIER_NAME", "TENANT_ID", "IMPL_TYPE")
						.map(field -> row.get(field).asText()).collect(Collectors.toList()));
	}

	@Test
	void keepsProcessTemplates() throws Exception {
		// addTemplate answers the new template's id; the second template has only a name.
		String id = post(URL + "addTemplate", "{\"templateName\":\"Order flow\",\"templateDiagram\":\"<bpmn/>\",\"actList\":\"a\"}");
		post(URL + "addTemplate", "{\"templateName\":\"Refund flow\"}");
		assertEquals("<bpmn/>", get(URL + "findByIdOfTemplate/" + id).get("templateDiagram").asText());
		// editTemplate finds the row by templateId and renames it.
		assertEquals("ok", post(URL + "editTemplate", "{\"templateId\":" + id + ",\"templateName\":\"Order flow 2\"}"));
		// templateName=flow matches both names. The rows carry upper-case keys such as
		// TEMPLATE_NAME.
		assertEquals(List.of("Order flow 2", "Refund flow"), values(get(URL + "findByNameOfTemplate?templateName=flow"), "TEMPLATE_NAME"));
		assertEquals("ok", delete(URL + "deleteTemplate/" + id).getContentAsString());
		assertEquals(List.of("Refund flow"), values(get(URL + "findByNameOfTemplate?templateName=flow"), "TEMPLATE_NAME"));
	}

}
