/*
 * Contract for objects that export to and load from a JSON string.
 */
package com.quarotix.android.enumerados.entity;

public interface JSONInterface {
	public String getJSONString();
	public void setJSONString(String jsonString);
}
