package com.ai.bmg.ability.model;

import javax.persistence.Entity;

/** An activity carried out by its domain service. */
@Entity
public class FinalActivity extends Activity {
}
