package com.ai.bmg.ability.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import com.ai.bmg.common.model.BaseEntity;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import lombok.Getter;
import lombok.Setter;

/** An activity of an ability; it and its FinalActivity kind share one table (column dtype). */
@Entity
@Getter
@Setter
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, defaultImpl = Activity.class)
public class Activity extends BaseEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long activityId;

	private Long abilityId;

	private String name;

	private String code;

	private Long domainServiceId;

	/** An ability that this activity runs as a sub-ability. */
	private Long childAbilityId;

}
