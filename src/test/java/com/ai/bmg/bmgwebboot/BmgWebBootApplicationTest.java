/*
 * Boots the whole application with the test profile on a real server and checks that the service
 * catalog listing answers 200 with a JSON array.
 */
package com.ai.bmg.bmgwebboot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

class BmgWebBootApplicationTest {

	@Test
	void startsAndAnswersOnPort8080() throws Exception {
		// Try-with-resources closes the context, which stops the server and frees its port.
		try (ConfigurableApplicationContext context = SpringApplication.run(BmgWebBootApplication.class,
				"--spring.profiles.active=test")) {
			// A real HTTP client is used instead of MockMvc, so the request passes through the
			// running server on port 8080.
			HttpResponse<String> response = HttpClient.newHttpClient().send(
					HttpRequest.newBuilder(URI.create("http://localhost:8080/bmgWebBoot/serviceCatalog/findServiceCatalog")).build(),
					HttpResponse.BodyHandlers.ofString());
			assertEquals(200, response.statusCode());
			assertEquals('[', response.body().charAt(0));
		}
	}

}
