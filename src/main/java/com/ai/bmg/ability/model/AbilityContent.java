/*
 * Maps a named block of text belonging to an ability, stored as a large object; its abilityId is
 * the column Ability.contentList reads, and the caller must set it.
 */
package com.ai.bmg.ability.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class AbilityContent {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long abilityContentId;

	private Long abilityId;

	private String name;

	@Lob
	private String content;

}
