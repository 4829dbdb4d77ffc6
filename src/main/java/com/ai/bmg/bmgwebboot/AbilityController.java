/*
 * Exposes ability, activity and template operations as HTTP endpoints under /bmgWebBoot/ability,
 * turning query parameters, path segments and JSON bodies into calls on three injected services.
 * AbilityQueryService serves the ability and activity reads, AbilityService the ability and
 * activity writes, and TemplateService every template call. Before delegating, read handlers
 * reshape their input: they URL-decode text, wrap search text in %, split comma-separated ids and
 * map numeric status or source codes to enums. Each handler catches any exception. Read handlers
 * then log it and return null or an empty list; most write handlers return the text built by
 * ReturnExceptionMsgUtil, and a few return "0". The handlers share no state beyond the services
 * and the logger.
 */
package com.ai.bmg.bmgwebboot;

import com.ai.abc.util.ReturnExceptionMsgUtil;
import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.model.AbilityContent;
import com.ai.bmg.ability.model.Activity;
import com.ai.bmg.ability.model.Template;
import com.ai.bmg.ability.service.AbilityQueryService;
import com.ai.bmg.ability.service.AbilityService;
import com.ai.bmg.ability.service.TemplateService;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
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

/**
 * Accepts cross-origin calls from any origin with any request headers, so browser pages served
 * from other hosts can call every route below.
 */
@CrossOrigin(origins = "*", allowedHeaders = "*")
@RestController
@RequestMapping("/bmgWebBoot/ability")
public class AbilityController {

	/**
	 * Each catch block logs only the exception message, so stack traces do not reach this log.
	 */
	private final static Logger log = LoggerFactory.getLogger(AbilityController.class);

	/**
	 * The GET handlers for abilities and activities delegate here; this controller calls nothing
	 * on it that writes.
	 */
	@Autowired
	private AbilityQueryService abilityQueryService;
	
	/**
	 * Write side for abilities, activities and ability contents; every POST and DELETE handler
	 * that does not deal with templates calls it.
	 */
	@Autowired
	private AbilityService abilityService;

	/**
	 * Called only by the template endpoints at the end of the class.
	 */
	@Autowired
	private TemplateService templateService;
	
	/**
	 * Status 200 is set before the lookup, so if the service throws the client still gets 200
	 * together with the null result; a missing ability and a failed lookup look the same to the
	 * caller.
	 */
	@GetMapping(value = "/findAbility/{abilityId}", produces = "application/json;charset=utf-8")
	public @ResponseBody Ability findAbility(@PathVariable("abilityId") Long abilityId, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findAbility(abilityId);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Same pattern as findAbility but keyed by the code path segment, which is used as bound, with
	 * no extra URL decoding.
	 */
	@GetMapping(value = "/findAbilityByCode/{code}", produces = "application/json;charset=utf-8")
	public @ResponseBody Ability findAbilityByCode(@PathVariable("code") String code, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findAbilityByCode(code);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Spring binds ids from a comma-separated or repeated query parameter, so ids=1,2,3 arrives as
	 * [1, 2, 3]; a non-numeric entry fails binding before this method runs, outside the catch
	 * block. On a service failure an empty list is returned instead of null.
	 */
	@GetMapping(value = "/findByAbilityIdInOfAbility", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Ability> findByAbilityIdInOfAbility(@RequestParam List<Long> ids,
			HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findByAbilityIdIn(ids);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return new ArrayList<Ability>();
	}
	
	/**
	 * Filters only by name and ids: code is passed as null to the shared name/code/ids query. An
	 * empty name is forwarded unchanged, without % wrapping.
	 */
	@GetMapping(value = "/findByAbilityIdInAndAbilityNameOfAbility", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Ability> findByAbilityIdInAndAbilityNameOfAbility(@RequestParam List<Long> ids,
			@RequestParam String name, HttpServletResponse response) {
		try {
			if (StringUtils.isNotEmpty(name)) {
				// Spring has already decoded the parameter once; decoding again turns '+' into a
				// space and %xx sequences into characters, and a malformed % sequence throws,
				// which makes the handler return an empty list.
				name = URLDecoder.decode(name, "utf-8");
				// Wraps the term for a LIKE match, so name=abc reaches the service as %abc%.
				name = "%" + name + "%";
			}
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findByNameLikeAndCodeLikeAndAbilityIdsIn(name, null, ids);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return new ArrayList<Ability>();
	}
	
	/**
	 * source is a numeric code: 0 selects Source.Create, 1 Source.Vob and 2 Source.Scan. Any other
	 * number makes the handler return null, whereas an exception makes it return an empty list.
	 */
	@GetMapping(value = "/findByAbilityIdInOfAbilityAndSource", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Ability> findByAbilityIdInOfAbilityAndSource(@RequestParam List<Long> ids,
			@RequestParam int source, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			List<Ability> abilityList = null;
			switch (source) {
				case 0:
					abilityList = abilityQueryService.findByAbilityIdInAndSource(ids, Ability.Source.Create);
					break;
				case 1:
					abilityList = abilityQueryService.findByAbilityIdInAndSource(ids, Ability.Source.Vob);
					break;
				case 2:
					abilityList = abilityQueryService.findByAbilityIdInAndSource(ids, Ability.Source.Scan);
					break;
				default:
					abilityList = null;
			}
			return abilityList;
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return new ArrayList<Ability>();
	}
	
	/**
	 * name and code are forwarded unchanged, with no decoding or % wrapping; only ids is processed
	 * here.
	 */
	@GetMapping(value = "/findByNameLikeAndCodeLikeAndAbilityIdsNotIn", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Ability> findByNameLikeAndCodeLikeAndAbilityIdsNotIn(@RequestParam String name,
			@RequestParam String code,@RequestParam String ids, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			// ids is split by hand rather than bound as a list; for ids=3,,7 the pieces are "3",
			// "" and "7", the empty one is skipped and the service receives [3, 7].
			String[] strIds = ids.split(",");
			List<Long> idList = new ArrayList<Long>();
			for (String strId : strIds) {
				// Pieces are trimmed only for this emptiness test, not before parsing, so ids=3, 7
				// makes Long.parseLong(" 7") throw and the handler returns an empty list. An empty
				// ids value yields an empty idList.
				if ((null == strId) || (strId.trim().isEmpty())) {
					continue;
				}
				idList.add(Long.parseLong(strId));
			}
			return abilityQueryService.findByNameLikeAndCodeLikeAndAbilityIdsNotIn(name, code, idList);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return new ArrayList<Ability>();
	}
	
	/**
	 * name and code go straight to the service with no decoding or % wrapping;
	 * findByActivityIdAndAbilityIdAndNameLikeAndCodeLike calls the same service method but
	 * prepares both values first. All four parameters are required, so a missing one is rejected
	 * before this method runs.
	 */
	@GetMapping(value = "/findActivityByCondition", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Activity> findActivityByCondition(@RequestParam Long activityId,
			@RequestParam Long abilityId, @RequestParam String name,
			@RequestParam String code, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findActivityByActivityIdAndAbilityIdAndNameLikeAndCodeLike(activityId, abilityId, name, code);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return new ArrayList<Activity>();
	}
	
	/**
	 * Looks up one activity by its code path segment; returns null on failure, after status 200
	 * has already been set.
	 */
	@GetMapping(value = "/findActivityByCode/{code}", produces = "application/json;charset=utf-8")
	public @ResponseBody Activity findActivityByCode(@PathVariable("code") String code, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findActivityByCode(code);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Unlike the path-based lookups, the code is URL-decoded here, and status 200 is set only
	 * after decoding succeeds; a malformed code returns null without this method setting the
	 * status.
	 */
	@GetMapping(value = "/findActivityByAbilityIdAndCode", produces = "application/json;charset=utf-8")
	public @ResponseBody Activity findActivityByAbilityIdAndCode(@RequestParam Long abilityId, @RequestParam String code, HttpServletResponse response) {
		try {
			code = URLDecoder.decode(code,"utf-8");
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findByAbilityIdAndCode(abilityId, code);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Both terms are wrapped but only name is URL-decoded, so name=ab and code=X1 reach the
	 * service as %ab% and %X1%. An empty name or code is forwarded unwrapped as the empty string.
	 */
	@GetMapping(value = "/findByNameLikeAndCodeLike", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Ability> findByNameLikeAndCodeLike(@RequestParam String name, @RequestParam String code, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			if (StringUtils.isNotEmpty(name)) {
				name = URLDecoder.decode(name, "utf-8");
				name = "%" + name + "%";
			}
			if (StringUtils.isNotEmpty(code)) {
				code = "%" + code + "%";
			}
			return abilityQueryService.findByNameLikeAndCodeLike(name, code);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return new ArrayList<Ability>();
	}
	
	/**
	 * dataStatus is forwarded as a raw string without validation; an empty list replaces the
	 * result on failure.
	 */
	@GetMapping(value = "/findByDataStatusOfAbility", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Ability> findByDataStatusOfAbility(@RequestParam String dataStatus, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findAbilityByDataStatus(dataStatus);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return new ArrayList<Ability>();
	}
	
	/**
	 * Activity counterpart of findByDataStatusOfAbility, with the same raw dataStatus and
	 * empty-list fallback.
	 */
	@GetMapping(value = "/findByDataStatusOfActivity", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Activity> findByDataStatusOfActivity(@RequestParam String dataStatus, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findActivityByDataStatus(dataStatus);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return new ArrayList<Activity>();
	}
	
	/**
	 * Returns the activities linked to the domain service id in the path, or an empty list if the
	 * service throws.
	 */
	@GetMapping(value = "/findActivityByDomainServiceId/{domainServiceId}", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Activity> findActivityByDomainServiceId(@PathVariable("domainServiceId") Long domainServiceId, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findActivityByDomainServiceId(domainServiceId);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return new ArrayList<Activity>();
	}
	
	/**
	 * Both dates must begin with text in the pattern yyyy-MM-dd HH:mm:ss, otherwise parse throws
	 * ParseException and the handler returns an empty list. status is carried to the service
	 * inside a probe Ability rather than as a value of its own.
	 */
	@GetMapping(value = "/findByDataStatusAndStatusAndCreateDateBetweenOfAbility", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Ability> findByDataStatusAndStatusAndCreateDateBetweenOfAbility(@RequestParam String dataStatus, @RequestParam String status, @RequestParam String startDate, @RequestParam String endDate, HttpServletResponse response) {
		try {
			// The dates are URL-decoded again, so a '+' between date and time turns into the space
			// the pattern needs.
			String decodeStart = URLDecoder.decode(startDate, "utf-8");
			String decodeEnd = URLDecoder.decode(endDate, "utf-8");
			// A new formatter per request, because SimpleDateFormat instances keep mutable state
			// and are not thread-safe.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date start = sf.parse(decodeStart);
			Date end = sf.parse(decodeEnd);
			Ability ability = new Ability();
			// Maps the status code onto the probe: "1" Active, "0" Inactive, "2" Release. Any
			// other value leaves the probe's status unset, and the service receives it that way.
			if("1".equals(status)) {
				ability.setStatus(Ability.Status.Active);
			}else if("0".equals(status)) {
				ability.setStatus(Ability.Status.Inactive);
			}else if("2".equals(status)) {
				ability.setStatus(Ability.Status.Release);
			}
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findByDataStatusAndStatusAndCreateDateBetween(dataStatus, ability, start, end);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return new ArrayList<Ability>();
	}
	
	/**
	 * Same decoding, date parsing and status mapping as the create-date variant; it differs only
	 * in calling findByDataStatusAndStatusAndDoneDateBetween.
	 */
	@GetMapping(value = "/findByDataStatusAndStatusAndDoneDateBetweenOfAbility", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Ability> findByDataStatusAndStatusAndDoneDateBetweenOfAbility(@RequestParam String dataStatus, @RequestParam String status, @RequestParam String startDate, @RequestParam String endDate, HttpServletResponse response) {
		try {
			String decodeStart = URLDecoder.decode(startDate, "utf-8");
			String decodeEnd = URLDecoder.decode(endDate, "utf-8");
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date start = sf.parse(decodeStart);
			Date end = sf.parse(decodeEnd);
			Ability ability = new Ability();
			if("1".equals(status)) {
				ability.setStatus(Ability.Status.Active);
			}else if("0".equals(status)) {
				ability.setStatus(Ability.Status.Inactive);
			}else if("2".equals(status)) {
				ability.setStatus(Ability.Status.Release);
			}
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findByDataStatusAndStatusAndDoneDateBetween(dataStatus, ability, start, end);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return new ArrayList<Ability>();
	}
	
	/**
	 * Looks up one ability by id and dataStatus; null on failure.
	 */
	@GetMapping(value = "/findByAbilityIdAndDataStatusOfAbility", produces = "application/json;charset=utf-8")
	public @ResponseBody Ability findByAbilityIdAndDataStatusOfAbility(@RequestParam Long abilityId, @RequestParam String dataStatus, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findAbilityByAbilityIdAndDataStatus(abilityId, dataStatus);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * doneDate is forwarded as an unparsed, undecoded string; rows come back as raw maps, and null
	 * replaces them on failure.
	 */
	@GetMapping(value = "/findByDayAndDataStatusBySqlOfAbility", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Map> findByDayAndDataStatusBySqlOfAbility(@RequestParam String doneDate, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findByDayAndDataStatusBySql(doneDate);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Takes no filter parameters; returns the service's map rows, or null on failure.
	 */
	@GetMapping(value = "/findByMonthAndDataStatusBySqlOfAbility", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Map> findByMonthAndDataStatusBySqlOfAbility(HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findByMonthAndDataStatusBySql();
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Same shape as the monthly query: no filter parameters, map rows, null on failure.
	 */
	@GetMapping(value = "/findByYearAndDataStatusBySqlOfAbility", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Map> findByYearAndDataStatusBySqlOfAbility( HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findByYearAndDataStatusBySql();
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Uses the same "1"/"0"/"2" status mapping into a probe Ability; dataStatus is forwarded raw.
	 */
	@GetMapping(value = "/findByStatusAndDataStatusOrderByDoneDateDescOfAbility", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Ability> findByStatusAndDataStatusOrderByDoneDateDescOfAbility(@RequestParam String status, @RequestParam String dataStatus, HttpServletResponse response) {
		try {
			Ability ability = new Ability();
			if("1".equals(status)) {
				ability.setStatus(Ability.Status.Active);
			}else if("0".equals(status)) {
				ability.setStatus(Ability.Status.Inactive);
			}else if("2".equals(status)) {
				ability.setStatus(Ability.Status.Release);
			}
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findByStatusAndDataStatusOrderByDoneDateDesc(ability,dataStatus);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return new ArrayList<Ability>();
	}
	
	/**
	 * Unlike the looser searches, name and code are always wrapped, so an empty value becomes %%;
	 * only name is URL-decoded. ids follows the same hand-splitting rules as
	 * findByNameLikeAndCodeLikeAndAbilityIdsNotIn, so a piece with spaces around it makes the
	 * handler return an empty list.
	 */
	@GetMapping(value = "/findByNameLikeAndCodeLikeAndStatusAndAbilityIdsIn", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Ability> findByNameLikeAndCodeLikeAndStatusAndAbilityIdsIn(@RequestParam String name,
			@RequestParam String code,@RequestParam String status,@RequestParam String ids, HttpServletResponse response) {
		try {
			Ability ability = new Ability();
			if("1".equals(status)) {
				ability.setStatus(Ability.Status.Active);
			}else if("0".equals(status)) {
				ability.setStatus(Ability.Status.Inactive);
			}else if("2".equals(status)) {
				ability.setStatus(Ability.Status.Release);
			}
			// A malformed % sequence in name throws here, before ids is parsed, and the handler
			// returns an empty list.
			String decodeName = URLDecoder.decode(name, "utf-8");
			response.setStatus(HttpServletResponse.SC_OK);
			
			String[] strIds = ids.split(",");
			List<Long> idList = new ArrayList<Long>();
			for (String strId : strIds) {
				if ((null == strId) || (strId.trim().isEmpty())) {
					continue;
				}
				idList.add(Long.parseLong(strId));
			}
			return abilityQueryService.findByNameLikeAndCodeLikeAndStatusAndAbilityIdsIn("%"+decodeName+"%", "%"+code+"%", ability,idList);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return new ArrayList<Ability>();
	}
	
	/**
	 * codes binds like ids in findByAbilityIdInOfAbility, from a comma-separated or repeated
	 * parameter; returns null rather than an empty list on failure.
	 */
	@GetMapping(value = "/findAbilitiesByCodeIn", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Ability> findAbilitiesByCodeIn(@RequestParam List<String> codes, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findByCodeIn(codes);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Returns the activities for the ability id in the path, or null if the service throws.
	 */
	@GetMapping(value = "/findActiviesByChildAbilityId/{abilityId}", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Activity> findActiviesByChildAbilityId(@PathVariable("abilityId") Long abilityId, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findByChildAbilityId(abilityId);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * activityCode is used as bound from the path; result rows are raw maps, null on failure.
	 */
	@GetMapping(value = "/findExtImplByActivityCodeBySql/{activityCode}", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Map> findExtImplByActivityCodeBySql(@PathVariable("activityCode") String activityCode,HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findExtImplByActivityCodeBySql(activityCode);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * On success the body is the saved ability's id as text, so an id of 42 gives "42"; any
	 * failure gives "0". Status 200 is set only after the save, so this method does not set it on
	 * the failure path.
	 */
	@PostMapping(value = "/saveAbility", produces = "application/json;charset=utf-8")
	public @ResponseBody String saveAbility(@RequestBody String commandParamJsonString, HttpServletResponse response) {
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			// A fresh ObjectMapper with default settings, so a JSON property that Ability does not
			// declare fails the whole request.
			Ability aAbility = objectMapper.readValue(commandParamJsonString, Ability.class);
			Ability retAbility = abilityService.saveAbility(aAbility);
			response.setStatus(HttpServletResponse.SC_OK);
			// Concatenation turns the id into text; if the service returns null the call on it
			// throws and the reply becomes "0".
			return retAbility.getAbilityId() + "";
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return "0";
	}
	
	/**
	 * Builds a Jackson JavaType for a generic container such as ArrayList<Ability>, so readValue
	 * creates typed elements; reading into plain ArrayList.class would give LinkedHashMap elements
	 * instead.
	 */
	private JavaType getCollectionType(Class<?> collectionClass, Class<?>... elementClasses) {
		ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
	}
	
	/**
	 * Expects a JSON array of Ability objects and hands the whole list to the service in one call.
	 * On failure the body is whatever ReturnExceptionMsgUtil.getExceptionMsg builds from the
	 * response and the exception.
	 */
	@PostMapping(value = "/saveBatchAbility", produces = "application/json;charset=utf-8")
	public @ResponseBody String saveBatchAbility(@RequestBody String commandParamJsonString, HttpServletResponse response) {
		List<Ability> list;
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			JavaType javaType = getCollectionType(ArrayList.class, Ability.class);
			// A top-level JSON object instead of an array fails here, before the service is
			// reached.
			list = objectMapper.readValue(commandParamJsonString, javaType);
			abilityService.saveBatchAbility(list);
			response.setStatus(HttpServletResponse.SC_OK);
			return "ok";
		} catch (Exception e) {
			log.error(e.getMessage());
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
	}
	
	/**
	 * Reads only name, code and description from the body with org.json and ignores any other
	 * keys. A missing key or an explicit JSON null leaves the value null; invalid JSON throws from
	 * the JSONObject constructor and goes to the error path.
	 */
	@PostMapping(value = "/createAbility", produces = "application/json;charset=utf-8")
	public @ResponseBody String createAbility(@RequestBody String commandParamJsonString, HttpServletResponse response) {
		try {
			JSONObject commandParamJson = new JSONObject(commandParamJsonString);

			String name = null;
			if (commandParamJson.has("name")) {
				Object nameJ = commandParamJson.get("name");
				// org.json represents a JSON null as JSONObject.NULL, so the Java null check alone
				// would not catch it. A present non-string value such as "code": 5 fails the
				// String cast below with ClassCastException.
				if (null != nameJ && !JSONObject.NULL.equals(nameJ)) {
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
			String description = null;
			if (commandParamJson.has("description")) {
				Object descriptionJ = commandParamJson.get("description");
				if (null != descriptionJ && !JSONObject.NULL.equals(descriptionJ)) {
					description = (String) descriptionJ;
				}
			}
			abilityService.createAbility(name, code, description);
			response.setStatus(HttpServletResponse.SC_OK);
			return "ok";
		} catch (Exception e) {
			log.error(e.getMessage());
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
	}
	
	/**
	 * Attaches one activity, read from the body, to the ability named in the path, and replies
	 * "ok" or the ReturnExceptionMsgUtil text.
	 */
	@PostMapping(value = "/addActivity/{abilityId}", produces = "application/json;charset=utf-8")
	public @ResponseBody String addActivity(@PathVariable Long abilityId,
			@RequestBody String commandParamJsonString, 	HttpServletResponse response) {
		
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			// ANY visibility on all accessors lets Jackson bind private fields and non-public
			// setters of Activity, so the body may set properties that have no public setter.
			objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
			Activity activity = objectMapper.readValue(commandParamJsonString, Activity.class);
			abilityService.addActivity(abilityId, activity);
			response.setStatus(HttpServletResponse.SC_OK);
			return "ok";
		} catch (Exception e) {
			log.error(e.getMessage());
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
		
	}

	/**
	 * Saves through the same saveAbility call as /saveAbility but replies "ok" instead of the id,
	 * and errors use ReturnExceptionMsgUtil instead of "0".
	 */
	@PostMapping(value = "/createAbilityWithActivities", produces = "application/json;charset=utf-8")
	public @ResponseBody String createAbilityWithActivities(@RequestBody String commandParamJsonString,
			HttpServletResponse response) {

		try {
			ObjectMapper objectMapper = new ObjectMapper();
			// With default typing on, properties declared as Object or as non-concrete types such
			// as List expect a type id in the JSON, for example ["java.util.ArrayList", [ ... ]];
			// the validator accepts only subtypes whose class name starts with java.util., and any
			// other type id makes the read fail.
			objectMapper.activateDefaultTyping(BasicPolymorphicTypeValidator.builder().allowIfSubType("java.util.").build());
			Ability entity = objectMapper.readValue(commandParamJsonString, Ability.class);
			abilityService.saveAbility(entity);
			response.setStatus(HttpServletResponse.SC_OK);
			return "ok";
		} catch (Exception e) {
			log.error(e.getMessage());
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}

	}
	
	/**
	 * Same reading rules as addActivity, here for an AbilityContent attached to the ability in the
	 * path.
	 */
	@PostMapping(value = "/addContent/{abilityId}", produces = "application/json;charset=utf-8")
	public @ResponseBody String addContent(
			@PathVariable Long abilityId,
			@RequestBody String commandParamJsonString, 	HttpServletResponse response) {
		
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
			AbilityContent abilityContent = objectMapper.readValue(commandParamJsonString, AbilityContent.class);
			abilityService.addContent(abilityId, abilityContent);
			response.setStatus(HttpServletResponse.SC_OK);
			return "ok";
		} catch (Exception e) {
			log.error(e.getMessage());
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
		
	}
	
	/**
	 * Status 200 is set only after the service returns without throwing; errors go through
	 * ReturnExceptionMsgUtil. This and the other delete routes declare text/html rather than JSON.
	 */
	@DeleteMapping(value = "/deleteAbility/{abilityId}", produces = "text/html;charset=utf-8")
	public @ResponseBody String deleteAbility(@PathVariable Long abilityId,
			HttpServletResponse response) {
		try {
			abilityService.deleteAbility(abilityId);
			response.setStatus(HttpServletResponse.SC_OK);
			return "ok";
		} catch (Exception e) {
			log.error(e.getMessage());
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
	}
	/**
	 * Removes one content entry from the given ability; the ability id and the content id both
	 * come from the path.
	 */
	@DeleteMapping(value = "/deleteAbilityContent/{abilityId}/{abilityContentId}", produces = "text/html;charset=utf-8")
	public @ResponseBody String deleteAbilityContent(@PathVariable Long abilityId,@PathVariable Long abilityContentId,
			HttpServletResponse response) throws Exception {
		try {
			abilityService.deleteAbilityContent(abilityId,abilityContentId);
			response.setStatus(HttpServletResponse.SC_OK);
			return "ok";
		} catch (Exception e) {
			log.error(e.getMessage());
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
	}
	
	/**
	 * Removes one activity from the given ability, with the same ok-or-error-text reply as the
	 * other deletes.
	 */
	@DeleteMapping(value = "/deleteActivity/{abilityId}/{activityId}", produces = "text/html;charset=utf-8")
	public @ResponseBody String deleteActivity(@PathVariable Long abilityId,@PathVariable Long activityId,
			HttpServletResponse response) throws Exception {
        try {
			abilityService.deleteActivity(abilityId,activityId);
			response.setStatus(HttpServletResponse.SC_OK);
			return "ok";
		} catch (Exception e) {
			log.error(e.getMessage());
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
		
	}
	
	/**
	 * Mapped to HTTP DELETE even though it reads a JSON body, so clients must send a DELETE
	 * request with an Activity body; the body is read with the same any-visibility mapper as
	 * addActivity.
	 */
	@DeleteMapping(value = "/addActivityByActivityId/{activityId}", produces = "text/html;charset=utf-8")
	public @ResponseBody String addActivityByActivityId(@PathVariable Long activityId,
			@RequestBody String commandParamJsonString, 	HttpServletResponse response) throws Exception {
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
			Activity activity = objectMapper.readValue(commandParamJsonString, Activity.class);
			abilityService.addActivityByActivityId(activityId,activity);
			response.setStatus(HttpServletResponse.SC_OK);
			return "ok";
		} catch (Exception e) {
			log.error(e.getMessage());
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
	}
	
	/**
	 * Batch counterpart of saveBatchAbility for activities: a JSON array of Activity objects goes
	 * to the service in one call.
	 */
	@PostMapping(value = "/saveBatchActivity", produces = "application/json;charset=utf-8")
	public @ResponseBody String saveBatchActivity(@RequestBody String commandParamJsonString,
			HttpServletResponse response) {
		List<Activity> list;
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			JavaType javaType = getCollectionType(ArrayList.class, Activity.class);
			list = objectMapper.readValue(commandParamJsonString, javaType);
			abilityService.saveBatchActivity(list);
			response.setStatus(HttpServletResponse.SC_OK);
			return "ok";
		} catch (Exception e) {
			// Logs the cause's message when the exception wraps another, so the underlying error
			// shows instead of the wrapper's message.
			log.error((null!=e.getCause())?e.getCause().getMessage():e.getMessage());
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
	}
	
	/**
	 * Looks up one activity by the id in the path; null on failure.
	 */
	@GetMapping(value = "/findActivity/{activityId}", produces = "application/json;charset=utf-8")
	public @ResponseBody Activity findActivity(@PathVariable("activityId") Long activityId, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findActivityByActivityId(activityId);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Uses a default mapper, unlike addActivity, so only properties visible to Jackson by default
	 * are bound and unknown ones fail the read. Replies "ok" or "0"; no error text reaches the
	 * client.
	 */
	@PostMapping(value = "/saveActivity", produces = "application/json;charset=utf-8")
	public @ResponseBody String saveActivity(@RequestBody String commandParamJsonString, HttpServletResponse response) {
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			Activity activity = objectMapper.readValue(commandParamJsonString, Activity.class);
			abilityService.saveActivity(activity);
			response.setStatus(HttpServletResponse.SC_OK);
			return "ok";
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return "0";
	}
	
	/**
	 * On failure returns "0" instead of the ReturnExceptionMsgUtil text that deleteActivity uses,
	 * and sets no status on that path.
	 */
	@DeleteMapping(value = "/deleteActivityByActivityId/{activityId}", produces = "text/html;charset=utf-8")
	public @ResponseBody String deleteActivityByActivityId(@PathVariable Long activityId,
			HttpServletResponse response) {
        try {
			abilityService.deleteActivityByActivityId(activityId);
			response.setStatus(HttpServletResponse.SC_OK);
			return "ok";
		} catch (Exception e) {
			log.error(e.getMessage());
			return "0";
		}
	}
	
	/**
	 * name is decoded and both values are always wrapped, so name=ab with an empty code reaches
	 * the service as %ab% and %%.
	 */
	@GetMapping(value = "/findByActivityIdAndAbilityIdAndNameLikeAndCodeLike", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Activity> findByActivityIdAndAbilityIdAndNameLikeAndCodeLike(@RequestParam Long activityId,
			@RequestParam Long abilityId, @RequestParam String name,
			@RequestParam String code, HttpServletResponse response) {
		try {
			String decodeName = URLDecoder.decode(name, "utf-8");
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findActivityByActivityIdAndAbilityIdAndNameLikeAndCodeLike(activityId, abilityId, "%"+decodeName+"%", "%"+code+"%");
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return new ArrayList<Activity>();
	}
	
	/**
	 * Returns a single Activity for the domain service and ability pair, or null on failure.
	 */
	@GetMapping(value = "/findActivitiesByDomainServiceIdAndAbilityId", produces = "application/json;charset=utf-8")
	public @ResponseBody Activity findActivitiesByDomainServiceIdAndAbilityId(@RequestParam Long domainServiceId,
			@RequestParam Long abilityId, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findActivitiesByDomainServiceIdAndAbilityId(domainServiceId, abilityId);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * One search term is decoded and wrapped, so search=ab becomes %ab%, and the service receives
	 * it together with the status probe and the parsed ids. status and ids follow the same rules
	 * as the other handlers.
	 */
	@GetMapping(value = "/findByNameLikeOrCodeLikeAndStatusAndAbilityIdsIn", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Ability> findByNameLikeOrCodeLikeAndStatusAndAbilityIdsIn(@RequestParam String search,
			@RequestParam String status,@RequestParam String ids, HttpServletResponse response) {
		try {
			Ability ability = new Ability();
			if("1".equals(status)) {
				ability.setStatus(Ability.Status.Active);
			}else if("0".equals(status)) {
				ability.setStatus(Ability.Status.Inactive);
			}else if("2".equals(status)) {
				ability.setStatus(Ability.Status.Release);
			}
			// Decoding precedes id parsing, so a malformed search term fails before ids is looked
			// at; either failure returns an empty list.
			String decodeName = URLDecoder.decode(search, "utf-8");
			response.setStatus(HttpServletResponse.SC_OK);
			
			String[] strIds = ids.split(",");
			List<Long> idList = new ArrayList<Long>();
			for (String strId : strIds) {
				if ((null == strId) || (strId.trim().isEmpty())) {
					continue;
				}
				idList.add(Long.parseLong(strId));
			}
			return abilityQueryService.findByNameLikeOrCodeLikeAndStatusAndAbilityIdsIn("%"+decodeName+"%", ability,idList);
			
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return new ArrayList<Ability>();
	}
	
	/**
	 * Same search-term handling as the previous handler without a status filter; the parsed ids go
	 * to the service as a NotIn list.
	 */
	@GetMapping(value = "/findByNameLikeOrCodeLikeAndAbilityIdsNotIn", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Ability> findByNameLikeOrCodeLikeAndAbilityIdsNotIn(@RequestParam String search,@RequestParam String ids
			, HttpServletResponse response) {
		try {
			String decodeName = URLDecoder.decode(search, "utf-8");
			response.setStatus(HttpServletResponse.SC_OK);
			
			String[] strIds = ids.split(",");
			List<Long> idList = new ArrayList<Long>();
			for (String strId : strIds) {
				if ((null == strId) || (strId.trim().isEmpty())) {
					continue;
				}
				idList.add(Long.parseLong(strId));
			}
			return abilityQueryService.findByNameLikeOrCodeLikeAndAbilityIdsNotIn("%"+decodeName+"%", idList);
			
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return new ArrayList<Ability>();
	}
	
	/**
	 * Both name and code are URL-decoded and always wrapped, so empty values become %%; dataStatus
	 * is forwarded raw.
	 */
	@GetMapping(value = "/findByNameLikeOrCodeLikeAndStatusAndDataStatusOfAbility", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Ability> findByNameLikeOrCodeLikeAndStatusAndDataStatusOfAbility(@RequestParam String name, @RequestParam String code, @RequestParam String status, @RequestParam String dataStatus, HttpServletResponse response) {
		try {
			name = URLDecoder.decode(name, "utf-8");
			code = URLDecoder.decode(code, "utf-8");
			Ability ability = new Ability();
			if("1".equals(status)) {
				ability.setStatus(Ability.Status.Active);
			}else if("0".equals(status)) {
				ability.setStatus(Ability.Status.Inactive);
			}else if("2".equals(status)) {
				ability.setStatus(Ability.Status.Release);
			}
			response.setStatus(HttpServletResponse.SC_OK);
			return abilityQueryService.findByNameLikeOrCodeLikeAndStatusAndDataStatus("%"+name+"%","%"+code+"%",ability,dataStatus);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return new ArrayList<Ability>();
	}
	
	/**
	 * Reads a whole Template with a default mapper and hands it to editTemplate; errors go through
	 * ReturnExceptionMsgUtil.
	 */
	@PostMapping(value = "/editTemplate", produces = "application/json;charset=utf-8")
	public @ResponseBody String editTemplate(@RequestBody String commandParamJsonString,
			HttpServletResponse response) {
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			Template aTemplate = objectMapper.readValue(commandParamJsonString, Template.class);
			templateService.editTemplate(aTemplate);
			response.setStatus(HttpServletResponse.SC_OK);
			return "ok";
		} catch (Exception e) {
			log.error(e.getMessage());
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
	}
	
	/**
	 * Reads five optional fields with the same missing-or-null rules as createAbility and replies
	 * with the new template id as text. Any failure replies "0", including a non-string field
	 * (actList must be a JSON string, not an array) or a null template or id.
	 */
	@PostMapping(value = "/addTemplate", produces = "application/json;charset=utf-8")
	public @ResponseBody String addTemplate(@RequestBody String commandParamJsonString,
			HttpServletResponse response) {
		try {
			JSONObject commandParamJson = new JSONObject(commandParamJsonString);

			String templateName = null;
			if (commandParamJson.has("templateName")) {
				Object templateNameJ = commandParamJson.get("templateName");
				if (null != templateNameJ && !JSONObject.NULL.equals(templateNameJ)) {
					templateName = (String) templateNameJ;
				}
			}
			String templateDiagram = null;
			if (commandParamJson.has("templateDiagram")) {
				Object templateDiagramJ = commandParamJson.get("templateDiagram");
				if (null != templateDiagramJ && !JSONObject.NULL.equals(templateDiagramJ)) {
					templateDiagram = (String) templateDiagramJ;
				}
			}
			String content = null;
			if (commandParamJson.has("content")) {
				Object contentJ = commandParamJson.get("content");
				if (null != contentJ && !JSONObject.NULL.equals(contentJ)) {
					content = (String) contentJ;
				}
			}
			String description = null;
			if (commandParamJson.has("description")) {
				Object descriptionJ = commandParamJson.get("description");
				if (null != descriptionJ && !JSONObject.NULL.equals(descriptionJ)) {
					description = (String) descriptionJ;
				}
			}
			String actList = null;
			if (commandParamJson.has("actList")) {
				Object actListJ = commandParamJson.get("actList");
				if (null != actListJ && !JSONObject.NULL.equals(actListJ)) {
					actList = (String) actListJ;
				}
			}
			// The creation time is taken from the server clock when the request is handled, not
			// from the body.
			Date createTime = new Date();
			Template template = templateService.addTemplate(templateName, templateDiagram, content, description, createTime, actList);
			response.setStatus(HttpServletResponse.SC_OK);
			return template.getTemplateId().toString();
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return "0";
	}
	
	/**
	 * Replies "ok" or "0"; a failure sets no status and sends no error text.
	 */
	@DeleteMapping(value = "/deleteTemplate/{templateId}", produces = "application/json;charset=utf-8")
	public @ResponseBody String deleteTemplate(@PathVariable Long templateId, HttpServletResponse response) {
        try {
        	templateService.deleteTemplate(templateId);
			response.setStatus(HttpServletResponse.SC_OK);
			return "ok";
		} catch (Exception e) {
			log.error(e.getMessage());
			return "0";
		}
	}
	
	/**
	 * templateName is URL-decoded but, unlike the ability searches, not wrapped in %; result rows
	 * are raw maps, null on failure.
	 */
	@GetMapping(value = "/findByNameOfTemplate", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Map> findByNameOfTemplate(@RequestParam String templateName, HttpServletResponse response) {
		try {
			templateName = URLDecoder.decode(templateName, "utf-8");
			response.setStatus(HttpServletResponse.SC_OK);
			List<Map> templateList = templateService.findByTemplateNameLikeAndOrderByDoneDate(templateName);
			return templateList;
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Returns the Template for the id in the path, or null if the service throws.
	 */
	@GetMapping(value = "/findByIdOfTemplate/{templateId}", produces = "application/json;charset=utf-8")
	public @ResponseBody Template findByIdOfTemplate(@PathVariable("templateId") Long templateId,
			HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			Template template = templateService.findTemplateById(templateId);
			return template;
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return null;
	}
}
