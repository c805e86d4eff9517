/*
 * Contract for services that handle a JSON string together with a caller-supplied list.
 */
package com.mitevan.core.service;

import java.util.List;

public interface BusinessService {
	
	public void handle(String jsonString, List content) throws Exception;
	
}
