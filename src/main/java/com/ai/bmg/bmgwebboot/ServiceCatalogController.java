/*
 * Exposes service catalogs and the links between catalogs and domain services over HTTP. Reads go
 * to ServiceCatalogQueryService, and saves and deletes go to ServiceCatalogService. On success
 * each handler sets status 200, makes one service call and returns the result as JSON. Write
 * handlers take the raw request body and bind it with a new Jackson ObjectMapper. Exceptions
 * raised inside a handler body are caught there and logged by message only. Reads then answer with
 * an empty list or null, saves with "0" or null, and deletes with text from
 * ReturnExceptionMsgUtil.
 */
package com.ai.bmg.bmgwebboot;

import com.ai.abc.util.ReturnExceptionMsgUtil;
import com.ai.bmg.service_catalog.model.CatalogServices;
import com.ai.bmg.service_catalog.model.ServiceCatalog;
import com.ai.bmg.service_catalog.service.ServiceCatalogQueryService;
import com.ai.bmg.service_catalog.service.ServiceCatalogService;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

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
@RequestMapping(value = "/bmgWebBoot/serviceCatalog")
public class ServiceCatalogController {

	private static final Logger log = LoggerFactory.getLogger(ServiceCatalogController.class);

	/**
	 * Each read handler returns this service's result to the caller unchanged.
	 */
	@Autowired
	private ServiceCatalogQueryService serviceCatalogQueryService;
	
	/**
	 * Each save and delete handler passes this service either the object bound from JSON or the
	 * ids taken from the path.
	 */
	@Autowired
	private ServiceCatalogService  serviceCatalogService;

	@GetMapping(value = "/findServiceCatalog", produces = "application/json;charset=utf-8")
	@ResponseBody
	public List<ServiceCatalog> findServiceCatalog(HttpServletResponse response) throws Exception {
		// This handler starts with an empty list rather than null, so it answers with [] when the
		// query throws; the other read handlers return null.
		List<ServiceCatalog> findServiceCatalog = new ArrayList<ServiceCatalog>();
		try {
			// Status 200 is set before the query runs, and the catch does not change it, so a
			// failed lookup still reaches the client as 200.
			response.setStatus(HttpServletResponse.SC_OK);
			findServiceCatalog = serviceCatalogQueryService.findServiceCatalog();
		} catch (Exception e) {
			// Only the message is logged, so the stack trace and exception type are not recorded.
			log.error(e.getMessage());
			return findServiceCatalog;
		}
		return findServiceCatalog;
	}
	@GetMapping(value = "/findCatalogServiceByDomainServiceId", produces = "application/json;charset=utf-8")
	@ResponseBody
	public List<CatalogServices> findCatalogServiceByDomainServiceId(@RequestParam Long domainServiceId, HttpServletResponse response) throws Exception {
		// This value stays null if the query throws, and that null is what the handler returns.
		List<CatalogServices> findCatalogServiceByDomainServiceId = null;
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			findCatalogServiceByDomainServiceId = serviceCatalogQueryService.findCatalogServiceByDomainServiceId(domainServiceId);
		} catch (Exception e) {
			log.error(e.getMessage());
			return findCatalogServiceByDomainServiceId;
		}
		return findCatalogServiceByDomainServiceId;
	}
	@GetMapping(value = "/findCatalogServiceByServiceCatalogId", produces = "application/json;charset=utf-8")
	@ResponseBody
	public List<CatalogServices> findCatalogServiceByServiceCatalogId(@RequestParam Long serviceCatalogId, HttpServletResponse response) throws Exception {
		// This follows the same pattern as the domain-service lookup above, but is keyed by the
		// catalog id instead.
		List<CatalogServices> findCatalogServiceByServiceCatalogId = null;
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			findCatalogServiceByServiceCatalogId = serviceCatalogQueryService.findCatalogServiceByServiceCatalogId(serviceCatalogId);
		} catch (Exception e) {
			log.error(e.getMessage());
			return findCatalogServiceByServiceCatalogId;
		}
		return findCatalogServiceByServiceCatalogId;
	}
	
	
	@PostMapping(value = "/saveCatalogService", produces = "application/json;charset=utf-8")
	@ResponseBody
	public String saveCatalogService(@RequestBody String commandParamJsonString, HttpServletResponse response) {
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			CatalogServices catalogServices = objectMapper.readValue(commandParamJsonString, CatalogServices.class);
			serviceCatalogService.saveCatalogService(catalogServices);
			response.setStatus(HttpServletResponse.SC_OK);
			return "ok";
		} catch (Exception e) {
			log.error(e.getMessage());
			return "0";
		}
	}

	@PostMapping(value = "/saveServiceCatalog", produces = "application/json;charset=utf-8")
	@ResponseBody
	public String saveServiceCatalog(@RequestBody String commandParamJsonString, HttpServletResponse response) {
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			ServiceCatalog serviceCatalog = objectMapper.readValue(commandParamJsonString, ServiceCatalog.class);
			// The returned id is read from the object the service hands back, not from the bound
			// input. If that object is null, getServiceCatalogId throws and the caller gets "0".
			// On success the body is the id as text, for example "42".
			ServiceCatalog ret = serviceCatalogService.saveServiceCatalog(serviceCatalog);
			response.setStatus(HttpServletResponse.SC_OK);
			return String.valueOf(ret.getServiceCatalogId());
		} catch (Exception e) {
			log.error(e.getMessage());
			return "0";
		}
	}

	/**
	 * Builds a generic JavaType such as ArrayList<CatalogServices>. Without it, Jackson would have
	 * no element type and would bind each array entry as a LinkedHashMap instead of a
	 * CatalogServices.
	 */
	private JavaType getCollectionType(Class<?> collectionClass, Class<?>... elementClasses) {
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
	}
	
	@PostMapping(value = "/saveBatchCatalogService", produces = "application/json;charset=utf-8")
	@ResponseBody
	public String saveBatchCatalogService(@RequestBody String commandParamJsonString, HttpServletResponse response) {
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			// With the element type given here, the list holds real CatalogServices objects that
			// the service can save as a batch.
			JavaType javaType = getCollectionType(ArrayList.class, CatalogServices.class);
			List<CatalogServices> list = objectMapper.readValue(commandParamJsonString, javaType);
			serviceCatalogService.saveBatchCatalogService(list);
			response.setStatus(HttpServletResponse.SC_OK);
			return "ok";
		} catch (Exception e) {
			log.error(e.getMessage());
			// A failed batch returns null rather than the "0" the single saves use, so here the
			// error signal is a null result instead of "ok".
			return null;
		}
	}
	
	@GetMapping(value = "/findCatalogServiceByCode", produces = "application/json;charset=utf-8")
	@ResponseBody
	public ServiceCatalog findCatalogServiceByCode(@RequestParam String code, HttpServletResponse response)
			throws Exception {
		ServiceCatalog catalog = null;
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			// The code is passed as Spring bound it, with no second URL decoding, unlike the two
			// code handlers that follow.
			catalog = serviceCatalogQueryService.findCatalogServiceByCode(code);
		} catch (Exception e) {
			log.error(e.getMessage());
			return catalog;
		}
		return catalog;
	}
	
	@GetMapping(value = "/findByServiceCatalogIdOfServiceCatalog", produces = "application/json;charset=utf-8")
	@ResponseBody
	public ServiceCatalog findByServiceCatalogIdOfServiceCatalog(@RequestParam Long serviceCatalogId, HttpServletResponse response)
			throws Exception {
		ServiceCatalog catalog = null;
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			// A thrown query and a null result from the service both reach the client as null, so
			// the two cases cannot be told apart.
			catalog = serviceCatalogQueryService.findByServiceCatalogIdOfServiceCatalog(serviceCatalogId);
		} catch (Exception e) {
			log.error(e.getMessage());
			return catalog;
		}
		return catalog;
	}
	@GetMapping(value = "/findServiceCatalogByCodeAndParentCatalogIdIsNull", produces = "application/json;charset=utf-8")
	@ResponseBody
	public ServiceCatalog findByCodeAndParentCatalogIdIsNull(@RequestParam String code, HttpServletResponse response)
			throws Exception {
		ServiceCatalog catalog = null;
		try {
			// URLDecoder runs on a value Spring has already decoded once. So a plus sign becomes a
			// space and %41 becomes A before the query runs. A malformed percent sequence throws
			// IllegalArgumentException, and the handler returns null.
			code = URLDecoder.decode(code, "utf-8");
			response.setStatus(HttpServletResponse.SC_OK);
			catalog = serviceCatalogQueryService.findByCodeAndParentCatalogIdIsNull(code);
		} catch (Exception e) {
			log.error(e.getMessage());
			return catalog;
		}
		return catalog;
	}
	
	
	@GetMapping(value = "/findServiceCatalogByCodeAndParentCatalogIdIsNotNull", produces = "application/json;charset=utf-8")
	@ResponseBody
	public ServiceCatalog findByCodeAndParentCatalogIdIsNotNull(@RequestParam String code, HttpServletResponse response)
			throws Exception {
		ServiceCatalog catalog = null;
		try {
			// This handler decodes and handles errors exactly as the handler above; only the query
			// service method it calls differs.
			code = URLDecoder.decode(code, "utf-8");
			response.setStatus(HttpServletResponse.SC_OK);
			catalog = serviceCatalogQueryService.findByCodeAndParentCatalogIdIsNotNull(code);
		} catch (Exception e) {
			log.error(e.getMessage());
			return catalog;
		}
		return catalog;
	}
	
	
	
	/**
	 * Spring binds ids from a comma-separated value such as ids=1,2,3 or from repeated ids
	 * parameters. A non-numeric entry fails binding before this method runs, so that error is not
	 * caught here.
	 */
	@GetMapping(value = "/findCatalogServicesByDomainServiceIds", produces = "application/json;charset=utf-8")
	@ResponseBody
	public List<CatalogServices> findCatalogServicesByDomainServiceIds(@RequestParam List<Long> ids, HttpServletResponse response)
			throws Exception {
		List<CatalogServices>  findCatalogServicesByDomainServiceIds = null;
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			findCatalogServicesByDomainServiceIds = serviceCatalogQueryService.findCatalogServicesByDomainServiceIds(ids);
		} catch (Exception e) {
			log.error(e.getMessage());
			return findCatalogServicesByDomainServiceIds;
		}
		return findCatalogServicesByDomainServiceIds;
	}
	/**
	 * The ids are bound the same way as in the domain-service list lookup above.
	 */
	@GetMapping(value = "/findServiceCatalogsByServiceCatalogIds", produces = "application/json;charset=utf-8")
	@ResponseBody
	public List<ServiceCatalog> findServiceCatalogsByServiceCatalogIds(@RequestParam List<Long> ids, HttpServletResponse response)
			throws Exception {
		List<ServiceCatalog>  findServiceCatalogsByServiceCatalogIds = null;
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			findServiceCatalogsByServiceCatalogIds = serviceCatalogQueryService.findServiceCatalogsByServiceCatalogIds(ids);
		} catch (Exception e) {
			log.error(e.getMessage());
			return findServiceCatalogsByServiceCatalogIds;
		}
		return findServiceCatalogsByServiceCatalogIds;
	}
	
	
	/**
	 * Both path ids are required to pick the link to remove. On success the body is the plain text
	 * "ok", sent under a text/html content type.
	 */
	@DeleteMapping(value = "/deleteCatalogServices/{serviceCatalogId}/{catalogServicesId}", produces = "text/html;charset=utf-8")
	@ResponseBody
	public String deleteCatalogServices(@PathVariable Long serviceCatalogId,@PathVariable Long catalogServicesId, HttpServletResponse response)
			throws Exception {
		try {
			serviceCatalogService.deleteCatalogServices(serviceCatalogId,catalogServicesId);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception e) {
			log.error(e.getMessage());
			// On failure, ReturnExceptionMsgUtil builds the reply from the response and the
			// exception, so the client gets text other than "ok".
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
		return "ok";
	}
	
	@GetMapping(value = "/findServiceCatalogByNameAndCode", produces = "application/json;charset=utf-8")
	@ResponseBody
	public List<ServiceCatalog> findServiceCatalogByNameAndCode(@RequestParam String nameAndCode, HttpServletResponse response) throws Exception {
		List<ServiceCatalog> findServiceCatalogByNameAndCode = null;
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			nameAndCode = URLDecoder.decode(nameAndCode,"utf-8");
			// The same decoded string is passed as both the name argument and the code argument,
			// so a single input is sent for both fields.
			findServiceCatalogByNameAndCode = serviceCatalogQueryService.findServiceCatalogByNameAndCode(nameAndCode, nameAndCode);
		} catch (Exception e) {
			log.error(e.getMessage());
			return findServiceCatalogByNameAndCode;
		}
		return findServiceCatalogByNameAndCode;
	}
	@GetMapping(value = "/findServiceCatalogByParentId", produces = "application/json;charset=utf-8")
	@ResponseBody
	public List<ServiceCatalog> findServiceCatalogByParentId(@RequestParam Long parentId, HttpServletResponse response) throws Exception {
		List<ServiceCatalog> findServiceCatalogByParentId = null;
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			findServiceCatalogByParentId = serviceCatalogQueryService.findServiceCatalogByParentId(parentId);
		} catch (Exception e) {
			log.error(e.getMessage());
			return findServiceCatalogByParentId;
		}
		return findServiceCatalogByParentId;
	}
	@GetMapping(value = "/findTag", produces = "application/json;charset=utf-8")
	@ResponseBody
	public List<ServiceCatalog> findTag(@RequestParam String name, HttpServletResponse response) throws Exception {
		List<ServiceCatalog> findTag = null;
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			name = URLDecoder.decode(name,"utf-8");
			// The decoded name is wrapped in percent signs here, for example pay becomes %pay%.
			// findServiceCatalogByNameLike further down passes its name without them.
			findTag = serviceCatalogQueryService.findTag("%"+name+"%");
		} catch (Exception e) {
			log.error(e.getMessage());
			return findTag;
		}
		return findTag;
	}
	
	@GetMapping(value = "/findServiceCatalogByParentIdIsNull", produces = "application/json;charset=utf-8")
	@ResponseBody
	public List<ServiceCatalog> findServiceCatalogByParentIdIsNull(HttpServletResponse response) throws Exception {
		List<ServiceCatalog> findServiceCatalogByParentIdIsNull = null;
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			findServiceCatalogByParentIdIsNull = serviceCatalogQueryService.findServiceCatalogByParentIdIsNull();
		} catch (Exception e) {
			log.error(e.getMessage());
			return findServiceCatalogByParentIdIsNull;
		}
		return findServiceCatalogByParentIdIsNull;
	}
	@GetMapping(value = "/findServiceCatalogByParentCatalogIdIsNotNull", produces = "application/json;charset=utf-8")
	@ResponseBody
	public List<ServiceCatalog> findServiceCatalogByParentCatalogIdIsNotNull(HttpServletResponse response) throws Exception {
		List<ServiceCatalog> findServiceCatalogByParentCatalogIdIsNotNull = null;
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			findServiceCatalogByParentCatalogIdIsNotNull = serviceCatalogQueryService.findByParentCatalogIdIsNotNull();
		} catch (Exception e) {
			log.error(e.getMessage());
			return findServiceCatalogByParentCatalogIdIsNotNull;
		}
		return findServiceCatalogByParentCatalogIdIsNotNull;
	}
	
	@GetMapping(value = "/findServiceCatalogByNameLike", produces = "application/json;charset=utf-8")
	@ResponseBody
	public List<ServiceCatalog> findServiceCatalogByNameLike(@RequestParam String name, HttpServletResponse response)
			throws Exception {
		List<ServiceCatalog> serviceCatalog = null;
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			name = URLDecoder.decode(name,"utf-8");
			// The name reaches the query service decoded a second time but with no percent signs
			// added, so any wildcard must already be in the input.
			serviceCatalog = serviceCatalogQueryService.findServiceCatalogByNameLike(name);
		} catch (Exception e) {
			log.error(e.getMessage());
			return serviceCatalog;
		}
		return serviceCatalog;
	}
	@GetMapping(value = "/findCatalogServicesByDomainServiceIdAndServiceCatalogId/{domainServiceId}/{serviceCatalogId}", produces = "application/json;charset=utf-8")
	@ResponseBody
	public CatalogServices findCatalogServiceByDomainServiceIdAndServiceCatalogId(@PathVariable Long domainServiceId, @PathVariable Long serviceCatalogId, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			CatalogServices catalogServices = serviceCatalogQueryService.findCatalogServicesByDomainServiceIdAndServiceCatalogId(domainServiceId, serviceCatalogId);
			return catalogServices;
		} catch (Exception e) {
			log.error(e.getMessage());
			return null;
		}
	}
	
	/**
	 * Removes one catalog by id. Success returns "ok"; failure returns the ReturnExceptionMsgUtil
	 * text, as deleteCatalogServices does.
	 */
	@DeleteMapping(value = "/deleteServiceCatalog/{serviceCatalogId}", produces = "text/html;charset=utf-8")
	@ResponseBody
	public String deleteServiceCatalog(@PathVariable Long serviceCatalogId,  HttpServletResponse response)
			throws Exception {
		try {
			serviceCatalogService.deleteServiceCatalog(serviceCatalogId);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception e) {
			log.error(e.getMessage());
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
		return "ok";
	}
	@DeleteMapping(value = "/deleteCatalogServicesByDomainServiceIdAndServiceCatalogId/{domainServiceId}/{serviceCatalogId}", produces = "text/html;charset=utf-8")
	public String deleteCatalogServicesByDomainServiceIdAndServiceCatalogId(@PathVariable Long domainServiceId, @PathVariable Long serviceCatalogId,  HttpServletResponse response)
			throws Exception {
		try {
			serviceCatalogService.deleteCatalogServicesByDomainServiceIdAndServiceCatalogId(domainServiceId,serviceCatalogId);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception e) {
			log.error(e.getMessage());
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
		return "ok";
	}

}
