/*
 * Starts the Spring Boot web application over every com.ai.bmg package and finds components, JPA
 * entities and repositories there.
 */
package com.ai.bmg.bmgwebboot;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * Entities and repositories lie outside this class's package, so each scan names com.ai.bmg
 * instead of defaulting to this package.
 */
@SpringBootApplication(scanBasePackages = "com.ai.bmg")
@EntityScan("com.ai.bmg")
@EnableJpaRepositories("com.ai.bmg")
public class BmgWebBootApplication {

	public static void main(String[] args) {
		SpringApplication.run(BmgWebBootApplication.class, args);
	}

}
