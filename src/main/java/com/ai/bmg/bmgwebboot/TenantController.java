/*
 * Exposes tenants over HTTP. Finders pass request values to TenantQueryService, and save, create
 * and delete go to TenantService. Several finders rebuild their inputs before the single service
 * call: they URL-decode strings, wrap name and code in percent signs, split comma-separated ids
 * into Longs, or parse dates. Each handler catches its own exceptions and logs them by message. On
 * failure, list finders return an empty list, the single-tenant and id-list finders return null,
 * saveTenant returns "0", and create and delete return ReturnExceptionMsgUtil text.
 */
package com.ai.bmg.bmgwebboot;

import com.ai.abc.util.ReturnExceptionMsgUtil;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.service.TenantQueryService;
import com.ai.bmg.tenant.service.TenantService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@CrossOrigin(origins = "*", allowedHeaders = "*")
@RestController
@RequestMapping(value = "/bmgWebBoot/tenant")
public class TenantController {

	private static final Logger log = LoggerFactory.getLogger(TenantController.class);

	@Autowired
	private TenantQueryService tenantQueryService;

	@Autowired
	private TenantService tenantService;

	@GetMapping(value = "/findTenant/{tenantId}", produces = "application/json;charset=utf-8")
	@ResponseBody
	public Tenant findTenant(@PathVariable("tenantId") Long tenantId, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			// Returns null, not an empty object, when the lookup throws; the status is already 200
			// by then.
			return tenantQueryService.findTenant(tenantId);
		} catch (Exception e) {
			log.error(e.getMessage());
			return null;
		}
	}

	@GetMapping(value = "/findByDataStatusOfTenant", produces = "application/json;charset=utf-8")
	@ResponseBody
	public List<Tenant> findByDataStatusOfTenant(@RequestParam String dataStatus, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			// This finder and the next two pass their one parameter as bound, with no extra URL
			// decoding or wildcards. They answer with an empty list on failure, never null.
			return tenantQueryService.findByDataStatus(dataStatus);
		} catch (Exception e) {
			log.error(e.getMessage());
			return new ArrayList<>();
		}
	}

	@GetMapping(value = "/findByNameOfTenant", produces = "application/json;charset=utf-8")
	@ResponseBody
	public List<Tenant> findByNameOfTenant(@RequestParam String name, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return tenantQueryService.findByName(name);
		} catch (Exception e) {
			log.error(e.getMessage());
			return new ArrayList<>();
		}
	}

	@GetMapping(value = "/findByCodeOfTenant", produces = "application/json;charset=utf-8")
	@ResponseBody
	public List<Tenant> findByCodeOfTenant(@RequestParam String code, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return tenantQueryService.findByCode(code);
		} catch (Exception e) {
			log.error(e.getMessage());
			return new ArrayList<>();
		}
	}

	@GetMapping(value = "/findByNameLikeAndCodeLikeAndTenantIdsIn", produces = "application/json;charset=utf-8")
	@ResponseBody
	public List<Tenant> findByNameLikeAndCodeLikeAndTenantIdsIn(@RequestParam String name, @RequestParam String code,
			@RequestParam String ids, HttpServletResponse response) {
		try {
			// Only name gets a second URL decoding here; code is wrapped as received, unlike in
			// the Or variant below.
			String decodeName = URLDecoder.decode(name, "utf-8");
			response.setStatus(HttpServletResponse.SC_OK);
			// ids is one comma-separated string, and empty or blank entries are skipped, so
			// "3,,7," gives [3, 7]. Entries are parsed untrimmed, so ids must have no spaces: "3,
			// 7" throws on " 7", and the handler returns an empty list.
			String[] strIds = ids.split(",");
			List<Long> idList = new ArrayList<Long>();
			for (String strId : strIds) {
				if (null != strId && !strId.trim().isEmpty()) {
					idList.add(Long.parseLong(strId));
				}
			}
			// For example, name ab and code X1 reach the service as %ab% and %X1%.
			return tenantQueryService.findByNameLikeAndCodeLikeAndTenantIdsIn("%" + decodeName + "%", "%" + code + "%",
					idList);

		} catch (Exception e) {
			log.error(e.getMessage());
			return new ArrayList<>();
		}
	}

	@GetMapping(value = "/findByNameLikeOrCodeLikeAndTenantIdsIn", produces = "application/json;charset=utf-8")
	@ResponseBody
	public List<Tenant> findByNameLikeOrCodeLikeAndTenantIdsIn(@RequestParam String name, @RequestParam String code,
			@RequestParam String ids, HttpServletResponse response) {
		try {
			String decodeName = URLDecoder.decode(name, "utf-8");
			// Here code is decoded too, so both values go through a second decoding before being
			// wrapped. The ids are parsed by the same rules as above.
			code = URLDecoder.decode(code, "utf-8");
			response.setStatus(HttpServletResponse.SC_OK);
			String[] strIds = ids.split(",");
			List<Long> idList = new ArrayList<Long>();
			for (String strId : strIds) {
				if (null != strId && !strId.trim().isEmpty()) {
					idList.add(Long.parseLong(strId));
				}
			}
			return tenantQueryService.findByNameLikeOrCodeLikeAndTenantIdsIn("%" + decodeName + "%", "%" + code + "%",
					idList);

		} catch (Exception e) {
			log.error(e.getMessage());
			return new ArrayList<>();
		}
	}

	@GetMapping(value = "/findByDataStatusAndCreateDateBetweenOfTenant", produces = "application/json;charset=utf-8")
	@ResponseBody
	public List<Tenant> findByDataStatusAndCreateDateBetweenOfTenant(@RequestParam String dataStatus,
			@RequestParam String startDate, @RequestParam String endDate, HttpServletResponse response) {
		try {
			String decodeStart = URLDecoder.decode(startDate, "utf-8");
			String decodeEnd = URLDecoder.decode(endDate, "utf-8");
			// Both bounds must match yyyy-MM-dd HH:mm:ss after decoding; a ParseException yields
			// an empty list. SimpleDateFormat is lenient by default, so a field out of range, such
			// as month 13, rolls over instead of failing. A new formatter is made per request
			// because SimpleDateFormat is not thread-safe.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date start = sf.parse(decodeStart);
			Date end = sf.parse(decodeEnd);
			response.setStatus(HttpServletResponse.SC_OK);
			return tenantQueryService.findByDataStatusAndCreateDateBetween(dataStatus, start, end);

		} catch (Exception e) {
			log.error(e.getMessage());
			return new ArrayList<>();
		}
	}

	@GetMapping(value = "/findByTenantIdsOfTenant", produces = "application/json;charset=utf-8")
	@ResponseBody
	public List<Tenant> findByTenantIdsOfTenant(@RequestParam List<Long> ids, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			// Spring binds ids from ids=1,2 or from repeated ids parameters. A query failure
			// returns null here, unlike the other list finders.
			return tenantQueryService.findByTenantIdIn(ids);
		} catch (Exception e) {
			log.error(e.getMessage());
			return null;
		}
	}

	@PostMapping(value = "/saveTenant", produces = "application/json;charset=utf-8")
	@ResponseBody
	public String saveTenant(@RequestBody String commandParamJsonString, HttpServletResponse response) {
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			Tenant aTenant = objectMapper.readValue(commandParamJsonString, Tenant.class);
			Tenant retTenant = tenantService.saveTenant(aTenant);
			response.setStatus(HttpServletResponse.SC_OK);
			// The body is the id of the tenant the service hands back, as text. Any failure
			// returns "0", including a null return from saveTenant.
			return String.valueOf(retTenant.getTenantId());
		} catch (Exception e) {
			log.error(e.getMessage());
			return "0";
		}
	}

	@PostMapping(value = "/createTenant", produces = "application/json;charset=utf-8")
	@ResponseBody
	public String createTenant(@RequestBody String commandParamJsonString, HttpServletResponse response) {
		try {
			// Fields are read one by one with org.json rather than bound with Jackson, and invalid
			// JSON throws JSONException, which is handled in the catch. Each of the five fields
			// becomes null when it is absent or JSON null.
			JSONObject commandParamJson = new JSONObject(commandParamJsonString);
			String name = null;
			if (commandParamJson.has("name")) {
				Object nameJ = commandParamJson.get("name");
				if (null != nameJ && !JSONObject.NULL.equals(nameJ)) {
					// A value that is not a string, such as a number, fails this cast with
					// ClassCastException. The same holds for the other four fields, and the reply
					// then comes from ReturnExceptionMsgUtil.
					name = (String) nameJ;
				}
			}
			String code = null;
			if (commandParamJson.has("code")) {
				Object codeJ = commandParamJson.get("code");
				if (null != codeJ && !JSONObject.NULL.equals(codeJ)) {
					code = (String) codeJ;
				}
			}

			String decisionContent = null;
			if (commandParamJson.has("decisionContent")) {
				Object decisionContentJ = commandParamJson.get("decisionContent");
				if (null != decisionContentJ && !JSONObject.NULL.equals(decisionContentJ)) {
					decisionContent = (String) decisionContentJ;
				}
			}

			String description = null;
			if (commandParamJson.has("description")) {
				Object descriptionJ = commandParamJson.get("description");
				if (null != descriptionJ && !JSONObject.NULL.equals(descriptionJ)) {
					description = (String) descriptionJ;
				}
			}

			String status = null;
			if (commandParamJson.has("status")) {
				Object statusJ = commandParamJson.get("status");
				if (null != statusJ && !JSONObject.NULL.equals(statusJ)) {
					status = (String) statusJ;
				}
			}
			tenantService.createTenant(name, code, decisionContent, description, status);
			response.setStatus(HttpServletResponse.SC_OK);
			// Unlike saveTenant, success here returns "ok" rather than an id.
			return "ok";
		} catch (Exception e) {
			log.error(e.getMessage());
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
	}

	@DeleteMapping(value = "/deleteTenant/{tenantId}", produces = "text/html;charset=utf-8")
	@ResponseBody
	public String deleteTenant(@PathVariable Long tenantId, HttpServletResponse response) {
		try {
			tenantService.deleteTenant(tenantId);
			response.setStatus(HttpServletResponse.SC_OK);
			return "ok";
		} catch (Exception e) {
			log.error(e.getMessage());
			// A failed delete replies with text that ReturnExceptionMsgUtil builds from the
			// response and the exception, instead of "ok".
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
	}

}
