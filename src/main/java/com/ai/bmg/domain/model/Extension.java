package com.ai.bmg.domain.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/** An extension point of a domain service, written by the other BMG programs. */
@Entity
@Getter
@Setter
public class Extension {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long extensionId;

	private Long domainServiceId;

	private String code;

	private String name;

}
