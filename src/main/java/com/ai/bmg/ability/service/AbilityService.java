/*
 * Changes abilities and their child activities and contents, in one transaction per call. Edits to
 * a loaded ability's lists are written when the transaction commits, and the orphanRemoval lists
 * on Ability turn a removal into a row delete. An unknown id raises IllegalArgumentException, and
 * as an unchecked exception it rolls the call back.
 */
package com.ai.bmg.ability.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.model.AbilityContent;
import com.ai.bmg.ability.model.Activity;
import com.ai.bmg.ability.repository.AbilityRepository;
import com.ai.bmg.ability.repository.ActivityRepository;

@Service
@Transactional
public class AbilityService {

	@Autowired
	private AbilityRepository abilityRepository;

	@Autowired
	private ActivityRepository activityRepository;

	private Ability getAbility(Long abilityId) {
		return abilityRepository.findById(abilityId)
				.orElseThrow(() -> new IllegalArgumentException("Ability " + abilityId + " does not exist"));
	}

	/**
	 * A new ability starts Inactive with source Create; BaseEntity fills in dataStatus and the
	 * dates on insert.
	 */
	public Ability createAbility(String name, String code, String description) {
		Ability ability = new Ability();
		ability.setName(name);
		ability.setCode(code);
		ability.setDescription(description);
		ability.setStatus(Ability.Status.Inactive);
		ability.setSource(Ability.Source.Create);
		return abilityRepository.save(ability);
	}

	/** Saves the ability with its activities and contents, which get its id. */
	public Ability saveAbility(Ability ability) {
		// Ability's lists do not write the children's join column, so each child gets the saved id
		// here, and the change is flushed at commit.
		Ability saved = abilityRepository.save(ability);
		saved.getActivityList().forEach(activity -> activity.setAbilityId(saved.getAbilityId()));
		saved.getContentList().forEach(content -> content.setAbilityId(saved.getAbilityId()));
		return saved;
	}

	public void saveBatchAbility(List<Ability> abilities) {
		// All abilities share one transaction, so a failure on one rolls back every ability saved
		// before it.
		abilities.forEach(this::saveAbility);
	}

	public Activity addActivity(Long abilityId, Activity activity) {
		// getAbility only proves the ability exists; the id stored is the one given.
		activity.setAbilityId(getAbility(abilityId).getAbilityId());
		return activityRepository.save(activity);
	}

	/** Adds the activity to the ability that holds the activity with this id. */
	public Activity addActivityByActivityId(Long activityId, Activity activity) {
		Activity held = activityRepository.findById(activityId)
				.orElseThrow(() -> new IllegalArgumentException("Activity " + activityId + " does not exist"));
		// The new activity joins the same ability as the existing one.
		return addActivity(held.getAbilityId(), activity);
	}

	public Activity saveActivity(Activity activity) {
		return activityRepository.save(activity);
	}

	public List<Activity> saveBatchActivity(List<Activity> activities) {
		return activityRepository.saveAll(activities);
	}

	public void deleteActivity(Long abilityId, Long activityId) {
		// removeIf drops matching entries from the managed list, and orphanRemoval deletes them at
		// commit; no match means the activity belongs to another ability or to none.
		if (!getAbility(abilityId).getActivityList().removeIf(activity -> activityId.equals(activity.getActivityId()))) {
			throw new IllegalArgumentException("Ability " + abilityId + " has no activity " + activityId);
		}
	}

	public void deleteActivityByActivityId(Long activityId) {
		activityRepository.deleteById(activityId);
	}

	public void addContent(Long abilityId, AbilityContent abilityContent) {
		abilityContent.setAbilityId(abilityId);
		// abilityId is set first because the list does not write the join column; the cascade
		// inserts the content at commit.
		getAbility(abilityId).getContentList().add(abilityContent);
	}

	public void deleteAbilityContent(Long abilityId, Long abilityContentId) {
		if (!getAbility(abilityId).getContentList()
				.removeIf(content -> abilityContentId.equals(content.getAbilityContentId()))) {
			throw new IllegalArgumentException("Ability " + abilityId + " has no content " + abilityContentId);
		}
	}

	public void deleteAbility(Long abilityId) {
		// The cascade on both lists deletes the ability's activities and contents as well.
		abilityRepository.deleteById(abilityId);
	}

}
