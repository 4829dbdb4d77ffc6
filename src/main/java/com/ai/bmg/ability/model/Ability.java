/*
 * Maps an ability together with the activities and contents that belong to it. Both lists own
 * their rows: the cascade saves and deletes them with the ability, and removing an item from a
 * list deletes its row. Neither list writes the join column, so each child's own abilityId must be
 * set before it is stored, which AbilityService does.
 */
package com.ai.bmg.ability.model;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

import com.ai.bmg.common.model.BaseEntity;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class Ability extends BaseEntity {

	/** Stored as ordinal: the controllers' status codes "0", "1", "2". */
	public enum Status {
		/**
		 * Because the value is stored as an ordinal, a new constant must go at the end, or stored
		 * rows change meaning.
		 */
		Inactive, Active, Release
	}

	/** Stored as ordinal: the controllers' source codes 0, 1, 2. */
	public enum Source {
		Create, Vob, Scan
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long abilityId;

	private String name;

	private String code;

	private String description;

	private Status status;

	private Source source;

	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "abilityId", insertable = false, updatable = false)
	private List<Activity> activityList = new ArrayList<>();

	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "abilityId", insertable = false, updatable = false)
	private List<AbilityContent> contentList = new ArrayList<>();

}
