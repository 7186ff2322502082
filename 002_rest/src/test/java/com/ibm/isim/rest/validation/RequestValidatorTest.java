/*
 * Checks RequestValidator.validate against fake requests that answer only getPathInfo. Plain paths
 * and an absent path pass. Whole "." or ".." segments are rejected at the start, middle or end,
 * and a NUL is reported before any segment problem.
 */
package com.ibm.isim.rest.validation;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The check of every request path: no NUL character, no "." or ".." segment.
 */
class RequestValidatorTest {

	@ParameterizedTest
	@ValueSource(strings = { "/people/ZXJnbG9iYWxpZD0x/accounts", "/systemusers/me", "people" })
	void plainPathPasses(String path) {
		assertDoesNotThrow(() -> RequestValidator.validate(request(path)));
	}

	@Test
	void absentPathPasses() {
		// A null path info is accepted as it is.
		assertDoesNotThrow(() -> RequestValidator.validate(request(null)));
	}

	@ParameterizedTest
	@ValueSource(strings = { "/people/../systemusers", "/people/./x", "/people/..", "../etc/passwd" })
	void traversalIsRejected(String path) {
		assertThrows(ValidationException.class, () -> RequestValidator.validate(request(path)));
	}

	@Test
	void nulIsRejectedFirst() {
		// The path has both a NUL and "..", and the message names character code 0, so the NUL
		// check runs first.
		assertEquals("Bad char: 0", assertThrows(ValidationException.class, () -> RequestValidator.validate(request("/people/a\0/../b"))).getMessage());
	}

	private static HttpServletRequest request(String pathInfo) {
		// Every method except getPathInfo returns null, so validate may rely on nothing else; a
		// primitive-returning call would fail unboxing null.
		return (HttpServletRequest) Proxy.newProxyInstance(RequestValidatorTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> method.getName().equals("getPathInfo") ? pathInfo : null);
	}
}
