package com.ai.bmg.common.repository;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

/** Query criteria of the BMG query services: a null or empty criterion is left out (null). */
public final class Specs {

	private Specs() {
	}

	/**
	 * An empty string counts as absent, so a blank request parameter drops its criterion.
	 */
	private static boolean isEmpty(Object value) {
		return null == value || "".equals(value);
	}

	public static <T> Specification<T> eq(String field, Object value) {
		return isEmpty(value) ? null : (root, query, cb) -> cb.equal(root.get(field), value);
	}

	/** Matches values that contain the text. */
	public static <T> Specification<T> like(String field, String value) {
		// The value is wrapped on both sides. For example, ORD gives the pattern %ORD%.
		return isEmpty(value) ? null : (root, query, cb) -> cb.like(root.get(field), "%" + value + "%");
	}

	/** An empty list finds nothing. */
	public static <T> Specification<T> in(String field, Collection<?> values) {
		// Unlike the other criteria this one is never null. The emptiness check runs at query
		// time, and an empty or null list yields an always-false disjunction.
		return (root, query, cb) -> null == values || values.isEmpty() ? cb.disjunction() : root.get(field).in(values);
	}

	/** An empty list excludes nothing. */
	public static <T> Specification<T> notIn(String field, Collection<?> values) {
		// Returning null makes where() and and() ignore the criterion, so every row passes.
		return null == values || values.isEmpty() ? null : (root, query, cb) -> cb.not(root.get(field).in(values));
	}

	/** A null bound is left out. */
	public static <T> Specification<T> between(String field, Date start, Date end) {
		// Both bounds are inclusive. With both bounds null the result matches every row.
		return Specification.<T>where(null == start ? null : (root, query, cb) -> cb.greaterThanOrEqualTo(root.<Date>get(field), start))
				.and(null == end ? null : (root, query, cb) -> cb.lessThanOrEqualTo(root.<Date>get(field), end));
	}

	public static <T> Specification<T> isNull(String field) {
		return (root, query, cb) -> cb.isNull(root.get(field));
	}

	public static <T> Specification<T> isNotNull(String field) {
		return (root, query, cb) -> cb.isNotNull(root.get(field));
	}

	/** The first match, or null. */
	public static <T> T first(JpaSpecificationExecutor<T> repository, Specification<T> spec) {
		// Only one row is fetched. With no sort given, the database decides which match comes
		// first.
		List<T> found = repository.findAll(spec, PageRequest.of(0, 1)).getContent();
		return found.isEmpty() ? null : found.get(0);
	}

}
