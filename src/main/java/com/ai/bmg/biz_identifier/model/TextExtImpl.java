/*
 * The implementation kind with no fields beyond those of ExtsionImpl.
 */
package com.ai.bmg.biz_identifier.model;

import javax.persistence.Entity;

@Entity
public class TextExtImpl extends ExtsionImpl {
}
