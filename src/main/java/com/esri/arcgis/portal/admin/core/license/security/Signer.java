package com.esri.arcgis.portal.admin.core.license.security;

/**
 * Holds the signer's name, password and the key with which it signs licenses with a private key.
 */
public class Signer {
	private final String signerName;
	private final String signerPassword;
	private final byte[] key;

	public Signer(String signerName, String signerPassword, byte[] key) {
		this.signerName = signerName;
		this.signerPassword = signerPassword;
		this.key = key;
	}
}
