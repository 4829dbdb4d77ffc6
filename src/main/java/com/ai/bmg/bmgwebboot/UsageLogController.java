/*
 * Exposes HTTP GET endpoints under /bmgWebBoot/usageLog. They read usage-log statistics, and one
 * endpoint generates sample usage logs. Most endpoints pass their request parameters unchanged to
 * UsageLogQueryService or UsageLogRedisService and return the result as JSON; if an exception
 * occurs, they log only its message and return a null body. loadUsageLog instead walks an
 * ability's activities, the domain services and extensions behind them, and the tenant's business
 * identifiers. It builds one UsageLog per extension with random success flags and randomly chosen
 * implementation methods, then saves the batch through UsageLogService. The injected services are
 * the only state, and every request shares them.
 */
package com.ai.bmg.bmgwebboot;

import com.ai.abc.util.ReturnExceptionMsgUtil;
import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.model.Activity;
import com.ai.bmg.ability.model.FinalActivity;
import com.ai.bmg.ability.service.AbilityQueryService;
import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.biz_identifier.model.ClassExtImpl;
import com.ai.bmg.biz_identifier.model.ClassImplMethod;
import com.ai.bmg.biz_identifier.model.EnumExtImpl;
import com.ai.bmg.biz_identifier.model.ExtsionImpl;
import com.ai.bmg.biz_identifier.model.ImplMethod;
import com.ai.bmg.biz_identifier.model.ScriptExtImpl;
import com.ai.bmg.biz_identifier.model.ScriptImplMethod;
import com.ai.bmg.biz_identifier.model.TextExtImpl;
import com.ai.bmg.biz_identifier.service.BizIdentifierQueryService;
import com.ai.bmg.domain.model.DomainService;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.service.DomainServiceQueryService;
import com.ai.bmg.redis.service.UsageLogRedisService;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.service.TenantQueryService;
import com.ai.bmg.usage_log.model.UsageLog;
import com.ai.bmg.usage_log.service.UsageLogQueryService;
import com.ai.bmg.usage_log.service.UsageLogService;

import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Cross-origin requests are accepted from any origin with any headers, and every mapping below is
 * a GET relative to the class-level path.
 */
@CrossOrigin(origins="*",allowedHeaders="*")
@RestController
@RequestMapping(value="/bmgWebBoot/usageLog")
public class UsageLogController {

	 private static final Logger log = LoggerFactory.getLogger(UsageLogController.class);

	 /**
	  * Every read-only endpoint except the Redis one delegates to this service.
	  */
	 @Autowired
	 private UsageLogQueryService usageLogQueryService;

	 /**
	  * Supplies precomputed analysis data for getUsageLogAnalyzeByAbilityIdAndTenantIdRedis.
	  */
	 @Autowired
	 UsageLogRedisService usageLogRedisService;

	 /**
	  * The ability, tenant, domain-service and business-identifier query services are used only by
	  * loadUsageLog to assemble generated logs; UsageLogService saves them.
	  */
	 @Autowired
	 private AbilityQueryService abilityQueryService;

	 @Autowired
	 private UsageLogService usageLogService;

	 @Autowired
	 private TenantQueryService tenantQueryService;

	 @Autowired
	 private DomainServiceQueryService domainServiceQueryService;

	 @Autowired
	 private BizIdentifierQueryService bizIdentifierQueryService;
	 
	 /**
	  * 按完成日期分组统计调用次数
	  * @param isFail 成功/失败标识
	  * @param response
	  * @return
	  */
	  @GetMapping(value = "/findUsageTimesGroupbyDoneDate/{isFail}", produces = { "application/json;charset=utf-8" })
	     @ResponseBody  
		 public List<Map> findUsageTimesGroupbyDoneDate(@PathVariable String isFail, HttpServletResponse response) {
		try {
			// Status 200 is set before the query, so it stays set even when the query throws and
			// null is returned.
			response.setStatus(HttpServletResponse.SC_OK);
			// isFail is the raw path segment; the query service decides which values it accepts.
			List<Map> data = usageLogQueryService.findUsageCountGroupByDonedate(isFail);
			return data;
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		// Reached only after an exception, and only the exception's message is logged, without the
		// stack trace.
		return null;
	  }
	  
	  /**
	   * 按能力和租户统计每天的调用次数
	   * @param abilityId
	   * @param tenantId
	   * @param isFail 成功/失败标识
	   * @param response
	   * @return
	   */
		@GetMapping(value = "/findUsageCountByAbilityIdAndRTenantIdGroupByDonedate", produces = { "application/json;charset=utf-8" })
		@ResponseBody
		public List<Map> findUsageCountByAbilityIdAndRTenantIdGroupByDonedate(
				@RequestParam String abilityId, @RequestParam String tenantId, @RequestParam String isFail,
				HttpServletResponse response) {
			try {
				// Each @RequestParam here is required by default, so Spring rejects a request
				// missing any of the three before this body runs.
				response.setStatus(HttpServletResponse.SC_OK);
				List<Map> data = usageLogQueryService.findUsageCountByAbilityIdAndRTenantIdGroupByDonedate(abilityId,
						tenantId, isFail);
				return data;
			} catch (Exception e) {
				log.error(e.getMessage());
			}
			return null;
		}
	   
	   /**
	    * 从redis中获取指定能力、指定租户的运行日志分析数据
	    * @param abilityId
	    * @param tenantId
	    * @param response
	    * @return
	    */
		@GetMapping(value = "/getUsageLogAnalyzeByAbilityIdAndTenantIdRedis", produces = { "application/json;charset=utf-8" })
		@ResponseBody
		public Map getUsageLogAnalyzeByAbilityIdAndTenantIdRedis(@RequestParam String abilityId,
				@RequestParam String tenantId, HttpServletResponse response) {
			try {
			response.setStatus(HttpServletResponse.SC_OK);
			// Reads from Redis only; this method has no database fallback when the returned map is
			// empty or null.
			Map data = usageLogRedisService.getUsageLogAnalyzeByAbilityIdAndTenantId(abilityId,tenantId);
			return data;
			}catch(Exception e) {
				log.error(e.getMessage());
				}
			return null;
		}

		/**
		 * 根据能力编码和租户编码生成一批运行日志并写入数据库
		 * @param code 商业能力编码
		 * @param tenantCode 租户编码
		 * @param response
		 */
		@GetMapping(value = "/loadUsageLog", produces = { "application/json;charset=utf-8" })
		@ResponseBody
		public String loadUsageLog(@RequestParam String code, @RequestParam String tenantCode,
				HttpServletResponse response) {
			try {
				// Collects every generated log so the batch can be saved in one call at the end.
				List<UsageLog> usageLogs = new ArrayList<UsageLog>();
				UsageLog usageLog = null;
				//根据code查询商业能力
				Ability ability = abilityQueryService.findAbilityByCode(code);
				// An unknown ability code returns a fixed message containing the code; no logs are
				// written and no status is set here.
				if (null == ability) {
					return "\u5546\u4e1a\u80fd\u529b\u7f16\u7801<" + code + ">\u4fe1\u606f\u4e3a\u7a7a!";
				}
				//获取能力ID和能力名称
				Long abilityId = ability.getAbilityId();
				String abilityName = ability.getName();
				//获取活动列表
				List<Activity> activities = ability.getActivityList();
				// Logs are produced per activity, so an ability with no activities yields nothing
				// to generate.
				if (CollectionUtils.isEmpty(activities)) {
					return "\u5546\u4e1a\u80fd\u529b\u7f16\u7801<" + code + ">\u4e0b\u5c5e\u6d3b\u52a8\u5217\u8868\u4e3a\u7a7a\uff0c\u76f4\u63a5\u8fd4\u56de!";
				}
				
				// Only the first tenant matching the code is used; with no match, tenant stays
				// null, the business-identifier lookup is skipped and the logs carry no tenant
				// fields.
				List<Tenant> tenants = tenantQueryService.findByCode(tenantCode);
				Tenant tenant = null;
				//不是租户数据，则查询不到，取不到租户信息，运行日志中的租户为空
				Map<Long, Map<String, Object>> tenantBizMap = new HashMap<Long, Map<String, Object>>();
				//业务标识
				List<BizIdentifier> bizIdentifiers = null;
				//获取租户信息
				if (!CollectionUtils.isEmpty(tenants)) {
					tenant = tenants.get(0);
					//租户ID和租户名称
					Long tenantId = tenant.getTenantId();
					String tenantName = tenant.getName();
					//获取业务标识及扩展实现,根据ABILITY_ID，TENANT_ID查询
					bizIdentifiers = bizIdentifierQueryService.findByTenantIdAndBizAbilityId(tenantId, abilityId);
					//根据业务标识获取扩展实现，获取方法实现类型，方法名称
					if (!CollectionUtils.isEmpty(bizIdentifiers)) {
						Long bizId;
						String bizName;
						List<ExtsionImpl> extImpls;
						for (BizIdentifier bizIdentifier : bizIdentifiers) {
							//获取业务标识及名称
							bizId = bizIdentifier.getBizIdentifierId();
							bizName = bizIdentifier.getName();
							//获取扩展实现
							extImpls = bizIdentifier.getExtsionImplList();
							// Identifiers without extension implementations add nothing to the
							// map.
							if (CollectionUtils.isEmpty(extImpls)) {
								continue;
							}
							Long extId;
							for (ExtsionImpl extImpl : extImpls) {
								//获取扩展点ID
								extId = extImpl.getExtensionId();
								// A fresh map is built per implementation; if two implementations
								// share an extension ID, the one processed later replaces the
								// earlier entry.
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("EXTSION_ID", extId);
								map.put("BIZ_IDENTIFIER_ID", bizId);
								map.put("BIZ_IDENTIFIER_NAME", bizName);
								map.put("TENANT_ID", tenantId);
								map.put("TENANT_NAME", tenantName);
								//Class扩展实现，获取实现方法列表
								if (extImpl instanceof ClassExtImpl) {
									List<ClassImplMethod> classImplMethods = ((ClassExtImpl) extImpl).getImplMethodList();
									// A class implementation with no methods is skipped before the
									// put, so its extension gets no entry at all.
									if (CollectionUtils.isEmpty(classImplMethods)) {
										continue;
									}
									//随机选取一个方法
									int length = classImplMethods.size();
									// nextInt(length) yields 0 to length-1, so with three methods
									// index 0, 1 or 2 may be chosen, and each request picks
									// independently.
									int index = new Random().nextInt(length);
									ClassImplMethod classImplMethod = classImplMethods.get(index);
									// The code of this type is what is later matched against
									// Before, After, Defalut, Replace and Exception.
									ImplMethod.MethodImplType methodImplType = classImplMethod.getMethodImplType();
									//存储方法类型和方法名称
									map.put("METHOD_TYPE", methodImplType.getCode());
									map.put("METHOD_NAME", classImplMethod.getName());
								}
								//Script扩展实现，获取实现方法列表
								else if (extImpl instanceof ScriptExtImpl) {
									List<ScriptImplMethod> scriptImplMethods = ((ScriptExtImpl) extImpl)
											.getImplMethodList();
									if (CollectionUtils.isEmpty(scriptImplMethods)) {
										continue;
									}
									//随机选取一个方法
									int length = scriptImplMethods.size();
									int index = new Random().nextInt(length);
									ScriptImplMethod scriptImplMethod = scriptImplMethods.get(index);
									ImplMethod.MethodImplType methodImplType = scriptImplMethod.getMethodImplType();
									//存储方法类型和方法名称
									map.put("METHOD_TYPE", methodImplType.getCode());
									map.put("METHOD_NAME", scriptImplMethod.getName());
								}
								//枚举扩展实现
								else if (extImpl instanceof EnumExtImpl) {
								} 
								//文本扩展实现
								else if (extImpl instanceof TextExtImpl) {
								}
								tenantBizMap.put(extId, map);
							}
						}
					}
				}
				
				//运行日志的唯一标识
				String uuid = UUID.randomUUID().toString();
				//随机决定本批运行日志是否全部成功
				boolean allSuccess = 1 == new Random().nextInt(2);
				for (Activity activity : activities) {
					Long activityId = activity.getActivityId();
					String activityName = activity.getName();
					//获取服务目录列表
					if (activity instanceof FinalActivity) {
						Long domainServiceId = activity.getDomainServiceId();
						DomainService domainService = domainServiceQueryService.findDomainService(domainServiceId);
						// A missing domain service, or one without extensions, skips just this
						// activity, not the whole request.
						if (null == domainService) {
							continue;
						}
						String domainServiceName = domainService.getName();
						//获取扩展点列表
						List<Extension> extensions = domainService.getExtensionList();
						if (CollectionUtils.isEmpty(extensions)) {
							continue;
						}
						//扩展点属性
						Long extId;
						String extCode, extName;
						for (Extension extension : extensions) {
							extId = extension.getExtensionId();
							extCode = extension.getCode();
							extName = extension.getName();
							// One log is made per extension, so an activity whose service has four
							// extensions adds four logs.
							usageLog = new UsageLog();
							usageLogs.add(usageLog);
							usageLog.setAbilityId(String.valueOf(abilityId));
							usageLog.setAbilityName(abilityName);
							usageLog.setActivityId(String.valueOf(activityId));
							usageLog.setActivityName(activityName);
							usageLog.setServiceId(String.valueOf(domainServiceId));
							usageLog.setServiceName(domainServiceName);
							usageLog.setExtensionCode(extCode);
							usageLog.setExtensionName(extName);
							// Each log gets the current time at its own creation, so timestamps
							// within one batch can differ slightly.
							usageLog.setDoneDate(new Timestamp(new Date().getTime()));
							//设置相同的运行日志id
							usageLog.setAbilityInstanceId(uuid);
							// When allSuccess is false, the outcome is random per log; three logs
							// may come out true, false, true. When allSuccess is true, every log
							// is successful.
							if(!allSuccess){
								usageLog.setIsSuccess(1 == new Random().nextInt(2));
							}else{
								usageLog.setIsSuccess(allSuccess);
							}
							// Tenant fields set here may be overwritten below by the map values,
							// which come from the same tenant.
							if (null != tenant) {
								usageLog.setTenantId(String.valueOf(tenant.getTenantId()));
								usageLog.setTenantName(tenant.getName());
							}
							//根据扩展ID，将扩展实现数据写入运行日志
							if (null != tenantBizMap && !tenantBizMap.isEmpty() && tenantBizMap.containsKey(extId)) {
								Map<String, Object> tenantBizInMap = tenantBizMap.get(extId);
								Long bizId = (Long) tenantBizInMap.get("BIZ_IDENTIFIER_ID");
								String bizName = (String) tenantBizInMap.get("BIZ_IDENTIFIER_NAME");
								Long tenantId = (Long) tenantBizInMap.get("TENANT_ID");
								String tenantName = (String) tenantBizInMap.get("TENANT_NAME");
								String methodType = (String) tenantBizInMap.get("METHOD_TYPE");
								String methodName = (String) tenantBizInMap.get("METHOD_NAME");
								usageLog.setBizIdentifierId(String.valueOf(bizId));
								usageLog.setBizIdentifierName(bizName);
								usageLog.setTenantId(String.valueOf(tenantId));
								usageLog.setTenantName(tenantName);
								usageLog.setMethodName(methodName);
								// The method type string is matched exactly, including the
								// spelling Defalut; any other value, or the null left by enum and
								// text implementations, leaves the method type unset.
								if ("Before".equals(methodType)) {
									usageLog.setMethodType(UsageLog.ServiceType.Before);
								} else if ("After".equals(methodType)) {
									usageLog.setMethodType(UsageLog.ServiceType.After);
								} else if ("Defalut".equals(methodType)) {
									usageLog.setMethodType(UsageLog.ServiceType.Defalut);
								} else if ("Replace".equals(methodType)) {
									usageLog.setMethodType(UsageLog.ServiceType.Replace);
								} else if ("Exception".equals(methodType)) {
									usageLog.setMethodType(UsageLog.ServiceType.Exception);
								}
							}
						}
					}
				}
				// Reached when no activity produced a log; returns a fixed message with status 200
				// and saves nothing.
				if(CollectionUtils.isEmpty(usageLogs)){
					response.setStatus(HttpServletResponse.SC_OK);
					return "\u6570\u636e\u4e3a\u7a7a\uff0c\u76f4\u63a5\u8fd4\u56de!";
				}
				//写入数据库
				usageLogService.saveBatchUsageLog(usageLogs);
			} catch (Exception e) {
				log.error(null != e.getCause() ? e.getCause().getMessage() : e.getMessage());
				// The error body and any status come from ReturnExceptionMsgUtil; the save call is
				// the last statement in the try, so an exception before it means saveBatchUsageLog
				// was never called.
				return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
			}
			// The success path returns the literal ok with status 200.
			response.setStatus(HttpServletResponse.SC_OK);
			return "ok";
		}
		
		/**
		 * 查询时间范围内所有能力总调用次数以及按照后验的成功失败分类总次数
		 * @param dateStart
		 * @param dateEnd
		 * @return
		 */
		@SuppressWarnings("rawtypes")
		@GetMapping(value="/findAbilityInvokeCountInfoBetweenDate", produces = { "application/json;charset=utf-8" })
	    @ResponseBody
		public List<Map> findAbilityInvokeCountInfoBetweenDate(@RequestParam String dateStart,@RequestParam String dateEnd, HttpServletResponse response){
	    	List<Map> list = null;
	    	try{
	    		// The date strings are passed through unparsed, so their format is whatever the
	    		// query service accepts.
	    		list = usageLogQueryService.findAbilityInvokeCountInfoBetweenDate(dateStart,dateEnd);
	    		// Status is set only after the query returns, so on an exception this method
	    		// leaves it unset and returns null.
	    		response.setStatus(HttpServletResponse.SC_OK);
	    	}catch(Exception e){
	    		log.error(null!= e.getCause() ? e.getCause().getMessage(): e.getMessage());
	    	}
	    	return list;
	    }
		
		/**
		 * 获取时间范围内的商业能力及其下属的服务目录以及调用次数范围图
		 * @param dateStart
		 * @param dateEnd
		 * @return
		 */
		@SuppressWarnings("rawtypes")
		@GetMapping(value="/findAbilityServiceCatalogRatioBetweenDate", produces = { "application/json;charset=utf-8" })
	    @ResponseBody
		public List<Map> findAbilityServiceCatalogRatioBetweenDate(@RequestParam String dateStart,@RequestParam String dateEnd, HttpServletResponse response){
	    	List<Map> list = null;
	    	try{
	    		// Same pattern as above: the dates pass through as given, and the status is set
	    		// only on success.
	    		list = usageLogQueryService.findAbilityServiceCatalogRatioBetweenDate(dateStart,dateEnd);
	    		response.setStatus(HttpServletResponse.SC_OK);
	    	}catch(Exception e){
	    		log.error(null!= e.getCause() ? e.getCause().getMessage(): e.getMessage());
	    	}
	    	return list;
	    }
	    
		/**
		 * 用户维度初始图
		 * @param dateStart
		 * @param dateEnd
		 * @return
		 */
		@SuppressWarnings("rawtypes")
		@GetMapping(value="/findTenantServiceCatalogInfoBetweenDate", produces = { "application/json;charset=utf-8" })
	    @ResponseBody
		public List<Map> findTenantServiceCatalogInfoBetweenDate(@RequestParam String dateStart,@RequestParam String dateEnd, HttpServletResponse response){
	    	List<Map> list = null;
	    	try{
	    		// The dates pass through unchanged, and an exception leaves the list null and the
	    		// status untouched.
	    		list = usageLogQueryService.findTenantServiceCatalogInfoBetweenDate(dateStart,dateEnd);
	    		response.setStatus(HttpServletResponse.SC_OK);
	    	}catch(Exception e){
	    		log.error(null!= e.getCause() ? e.getCause().getMessage(): e.getMessage());
	    	}
	    	return list;
	    }
	    
		/**
		 * 查找指定时间内某个能力下租户调用分布情况，并按指定列和方向排序
		 * @param dateStart
		 * @param dateEnd
		 * @return
		 */
		@SuppressWarnings("rawtypes")
		@GetMapping(value="/findAbilityTenantExeInfoBetweenDate", produces = { "application/json;charset=utf-8" })
	    @ResponseBody
		public List<Map> findAbilityTenantExeInfoBetweenDate(@RequestParam String dateStart,@RequestParam String dateEnd,
				 @RequestParam String abilityName,@RequestParam String orderByCol,@RequestParam String ascOrDesc, HttpServletResponse response){
	    	List<Map> list = null;
	    	try{
	    		// abilityName is decoded again after Spring's own parameter decoding, so a client
	    		// sending %2520 ends up with a space; an empty name skips decoding and is passed
	    		// as is.
	    		if(StringUtils.isNotEmpty(abilityName)){
	    			abilityName = URLDecoder.decode(abilityName, "utf-8");
	    		}
	    		// orderByCol and ascOrDesc reach the query service without being checked here.
	    		list = usageLogQueryService.findAbilityTenantExeInfoBetweenDate(abilityName,dateStart,dateEnd,orderByCol,ascOrDesc);
	    		response.setStatus(HttpServletResponse.SC_OK);
	    	}catch(Exception e){
	    		log.error(null!= e.getCause() ? e.getCause().getMessage(): e.getMessage());
	    	}
	    	return list;
	    }
	    
	    /**
	     * 根据日期分别统计每个出错扩展点的出错次数
	     * @param abilityId
	     * @param doneDate
	     * @param tenantIds
	     * @return
	     */
		@SuppressWarnings("rawtypes")
		@GetMapping(value="/getAbilityUsageFailInfos", produces = { "application/json;charset=utf-8" })
	    @ResponseBody
		public List<Map> getAbilityUsageFailInfos(@RequestParam String abilityId,@RequestParam String doneDate, @RequestParam String tenantIds, HttpServletResponse response){
	    	List<Map> list = null;
	    	try{
	    		// tenantIds arrives as a single string; any splitting into separate IDs is left to
	    		// the query service.
	    		list = usageLogQueryService.findUsageFailLogByAbilityIdAndDoneDateGroupByExtensionCode(abilityId,doneDate,tenantIds);
	    		response.setStatus(HttpServletResponse.SC_OK);
	    	}catch(Exception e){
	    		log.error(null!= e.getCause() ? e.getCause().getMessage(): e.getMessage());
	    	}
	    	return list;
	    }
	    
	    /**
	     * 查询一定日期内，指定能力下指定租户某个扩展点的调用失败日志
	     * @param abilityId
	     * @param doneDate
	     * @param extensionCode
	     * @param tenantIds
	     * @return
	     */
		@SuppressWarnings("rawtypes")
		@GetMapping(value="/findUsageFailLogByAbilityIdAndDoneDateAndExtensionCode", produces = { "application/json;charset=utf-8" })
	    @ResponseBody
		public List<Map> findUsageFailLogByAbilityIdAndDoneDateAndExtensionCode(@RequestParam String abilityId,@RequestParam String doneDate, 
				@RequestParam String extensionCode, @RequestParam String tenantIds, HttpServletResponse response){
	    	List<Map> list = null;
	    	try{
	    		// Unlike abilityName, extensionCode is always decoded, and URLDecoder also turns +
	    		// into a space, so a code containing + must be sent as %252B to arrive intact.
	    		extensionCode = URLDecoder.decode(extensionCode, "utf-8");
	    		list = usageLogQueryService.findUsageFailLogByAbilityIdAndDoneDateAndExtensionCode(abilityId,doneDate,extensionCode,tenantIds);
	    		response.setStatus(HttpServletResponse.SC_OK);
	    	}catch(Exception e){
	    		log.error(null!= e.getCause() ? e.getCause().getMessage(): e.getMessage());
	    	}
	    	return list;
	    }
	    
}
