/*
 * Maps one method of an extension implementation, together with the way it applies.
 */
package com.ai.bmg.biz_identifier.model;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/** A method of an extension implementation; its kinds share one table (column dtype). */
@Entity
@Getter
@Setter
public abstract class ImplMethod {

	/**
	 * Stored by name, so constants may be reordered freely, but renaming one stops it matching
	 * stored rows; getCode returns that same name, for example "Replace".
	 */
	public enum MethodImplType {
		Before, After, Defalut, Replace, Exception;

		public String getCode() {
			return name();
		}
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long implMethodId;

	private Long extsionImplId;

	private String name;

	@Enumerated(EnumType.STRING)
	private MethodImplType methodImplType;

}
