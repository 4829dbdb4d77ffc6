package com.ai.bmg.bmgwebboot;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** The application on the test database (bmg_test) and Redis database 1, emptied before each test. */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
abstract class ControllerTest {

	@Autowired
	protected MockMvc mockMvc;

	@Autowired
	protected JdbcTemplate jdbcTemplate;

	protected final ObjectMapper objectMapper = new ObjectMapper();

	@BeforeEach
	void emptyTables() {
		for (String table : new String[] { "ability", "activity", "ability_content", "template", "tenant",
				"service_catalog", "catalog_services", "domain_service", "extension", "biz_identifier", "extsion_impl",
				"impl_method", "usage_log" }) {
			jdbcTemplate.update("delete from " + table);
		}
	}

	protected MockHttpServletResponse call(MockHttpServletRequestBuilder request) throws Exception {
		return mockMvc.perform(request.contentType(MediaType.APPLICATION_JSON)).andReturn().getResponse();
	}

	protected JsonNode get(String url, Object... vars) throws Exception {
		return objectMapper.readTree(call(MockMvcRequestBuilders.get(url, vars)).getContentAsString());
	}

	protected String post(String url, String body) throws Exception {
		return call(MockMvcRequestBuilders.post(url).content(body)).getContentAsString();
	}

	protected MockHttpServletResponse delete(String url) throws Exception {
		return call(MockMvcRequestBuilders.delete(url));
	}

	/** The field of each element of a JSON array. */
	protected static List<String> values(JsonNode array, String field) {
		List<String> values = new ArrayList<>();
		array.forEach(node -> values.add(node.get(field).asText()));
		return values;
	}

}
