/*
 * Maps the implementation kind that lists its methods, which are loaded read-only by their
 * extsionImplId and stored separately.
 */
package com.ai.bmg.biz_identifier.model;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class ClassExtImpl extends ExtsionImpl {

	@OneToMany
	@JoinColumn(name = "extsionImplId", insertable = false, updatable = false)
	private List<ClassImplMethod> implMethodList = new ArrayList<>();

}
