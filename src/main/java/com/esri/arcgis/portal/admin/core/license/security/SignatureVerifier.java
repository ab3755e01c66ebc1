package com.esri.arcgis.portal.admin.core.license.security;

/**
 * Holds the signer's name, password and the key with which it verifies license signatures with a public key.
 */
public class SignatureVerifier {
	private final String signerName;
	private final String signerPassword;
	private final byte[] key;

	public SignatureVerifier(String signerName, String signerPassword, byte[] key) {
		this.signerName = signerName;
		this.signerPassword = signerPassword;
		this.key = key;
	}
}
