package com.ai.bmg.common.model;

import java.util.Date;

import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import lombok.Getter;
import lombok.Setter;

/** The record fields of the BMG entities: a new row is valid ("1") and dated now unless given; every save dates it. */
@MappedSuperclass
@Getter
@Setter
public abstract class BaseEntity {

	private String dataStatus;

	private Date createDate;

	private Date doneDate;

	@PrePersist
	@PreUpdate
	void stamp() {
		Date now = new Date();
		if (null == dataStatus) {
			dataStatus = "1";
		}
		if (null == createDate) {
			createDate = now;
		}
		doneDate = now;
	}

}
