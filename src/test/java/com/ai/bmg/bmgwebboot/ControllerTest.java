/*
 * Gives the controller tests MockMvc helpers that send JSON and read replies, plus direct JDBC and
 * repository access. Every table the tests write is cleared first, so the ids, counts and list
 * orders a test asserts come only from its own rows. paymentServiceImplementedFor writes, through
 * the repositories, the domain service, extension and implementation rows that the ability queries
 * join against.
 */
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

import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.biz_identifier.model.ClassExtImpl;
import com.ai.bmg.biz_identifier.model.ClassImplMethod;
import com.ai.bmg.biz_identifier.model.ImplMethod;
import com.ai.bmg.biz_identifier.repository.BizIdentifierRepository;
import com.ai.bmg.biz_identifier.repository.ExtsionImplRepository;
import com.ai.bmg.biz_identifier.repository.ImplMethodRepository;
import com.ai.bmg.domain.model.DomainService;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.repository.DomainServiceRepository;
import com.ai.bmg.domain.repository.ExtensionRepository;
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

	@Autowired
	private DomainServiceRepository domainServiceRepository;

	@Autowired
	private ExtensionRepository extensionRepository;

	@Autowired
	private BizIdentifierRepository bizIdentifierRepository;

	@Autowired
	private ExtsionImplRepository extsionImplRepository;

	@Autowired
	private ImplMethodRepository implMethodRepository;

	/**
	 * A plain mapper used only to parse reply bodies into trees, independent of how the
	 * application configures its own mapper.
	 */
	protected final ObjectMapper objectMapper = new ObjectMapper();

	@BeforeEach
	void emptyTables() {
		// Each listed table is cleared with delete, which keeps the schema. A table the tests
		// start writing must be added here, or its rows leak into later tests.
		for (String table : new String[] { "activity", "ability_content", "ability", "template", "tenant",
				"catalog_services", "service_catalog", "extension", "domain_service", "impl_method", "extsion_impl",
				"biz_identifier", "usage_log" }) {
			jdbcTemplate.update("delete from " + table);
		}
	}

	/**
	 * What the other BMG programs write: a domain service "Payment" with extensions EXT_A and EXT_B, and the
	 * tenant's business identifier "VIP" for the ability, implementing EXT_A by a class whose method "beforePay"
	 * runs Before. Returns the domain service's id.
	 */
	protected long paymentServiceImplementedFor(long tenantId, long abilityId) {
		DomainService service = new DomainService();
		service.setName("Payment");
		// save returns the stored entity with its generated id, which the next rows refer to.
		long serviceId = domainServiceRepository.save(service).getDomainServiceId();
		List<Long> extensionIds = new ArrayList<>();
		// There are two extensions, and only the first, EXT_A, gets an implementation below, so
		// queries can tell implemented extensions from unimplemented ones.
		for (String code : new String[] { "EXT_A", "EXT_B" }) {
			Extension extension = new Extension();
			extension.setDomainServiceId(serviceId);
			extension.setCode(code);
			extension.setName("Extension " + code);
			extensionIds.add(extensionRepository.save(extension).getExtensionId());
		}
		BizIdentifier bizIdentifier = new BizIdentifier();
		bizIdentifier.setName("VIP");
		bizIdentifier.setTenantId(tenantId);
		bizIdentifier.setBizAbilityId(abilityId);
		ClassExtImpl impl = new ClassExtImpl();
		// Each row is saved before the next one needs its id: identifier first, then
		// implementation, then method.
		impl.setBizIdentifierId(bizIdentifierRepository.save(bizIdentifier).getBizIdentifierId());
		impl.setExtensionId(extensionIds.get(0));
		ClassImplMethod method = new ClassImplMethod();
		method.setExtsionImplId(extsionImplRepository.save(impl).getExtsionImplId());
		method.setName("beforePay");
		method.setMethodImplType(ImplMethod.MethodImplType.Before);
		implMethodRepository.save(method);
		return serviceId;
	}

	protected MockHttpServletResponse call(MockHttpServletRequestBuilder request) throws Exception {
		// Every request goes out with a JSON content type, including bodyless GET and DELETE
		// requests. The response is returned whatever its status.
		return mockMvc.perform(request.contentType(MediaType.APPLICATION_JSON)).andReturn().getResponse();
	}

	protected JsonNode get(String url, Object... vars) throws Exception {
		// URI template variables are expanded and encoded into the URL. The body is parsed
		// whatever the status, and a non-JSON body makes readTree throw.
		return objectMapper.readTree(call(MockMvcRequestBuilders.get(url, vars)).getContentAsString());
	}

	protected String post(String url, String body) throws Exception {
		// Returns the body as text, such as a new id or ok.
		return call(MockMvcRequestBuilders.post(url).content(body)).getContentAsString();
	}

	protected MockHttpServletResponse delete(String url) throws Exception {
		// Returns the whole response so callers can check the status as well as the body.
		return call(MockMvcRequestBuilders.delete(url));
	}

	/** The field of each element of a JSON array. */
	protected static List<String> values(JsonNode array, String field) {
		// An empty array gives an empty list. An element that lacks the field makes get return
		// null, and the call throws.
		List<String> values = new ArrayList<>();
		array.forEach(node -> values.add(node.get(field).asText()));
		return values;
	}

}
