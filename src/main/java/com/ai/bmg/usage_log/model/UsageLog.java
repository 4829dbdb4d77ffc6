/*
 * JPA entity for one extension call. It copies the ids and names of the ability, activity,
 * service, extension, tenant and business identifier as strings, and adds the method, its type,
 * the outcome and the time.
 */
package com.ai.bmg.usage_log.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/** One extension call of an ability's invocation (abilityInstanceId). */
@Entity
@Getter
@Setter
public class UsageLog {

	public enum ServiceType {
		Before, After, Defalut, Replace, Exception
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long usageLogId;

	private String abilityInstanceId;

	private String abilityId;

	private String abilityName;

	private String activityId;

	private String activityName;

	private String serviceId;

	private String serviceName;

	private String extensionCode;

	private String extensionName;

	private String tenantId;

	private String tenantName;

	private String bizIdentifierId;

	private String bizIdentifierName;

	private String methodName;

	/**
	 * Stored as the constant's name, so renaming a ServiceType constant leaves rows that already
	 * hold the old name unreadable.
	 */
	@Enumerated(EnumType.STRING)
	private ServiceType methodType;

	/**
	 * The query service treats is_success = 0 as a failed row.
	 */
	private Boolean isSuccess;

	private Date doneDate;

}
