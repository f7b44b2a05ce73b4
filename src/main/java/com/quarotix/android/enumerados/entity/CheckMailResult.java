package com.quarotix.android.enumerados.entity;

public class CheckMailResult {

	/** Resultado de la comprobación del correo. */
	private boolean result = false;

	/**
	 * No setter exists, so result stays false unless the field is written directly.
	 */
	public boolean getResult() {
		return this.result;
	}
}
