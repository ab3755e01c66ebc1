package com.esri.arcgis.portal.admin.core.license.security;

import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.util.PathLocator;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.portal.util.StreamUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class SignatureManager {
	private static String signerName;
	private static String signerPassword;
	
	private static Logger logger;
	
	static {
		// Decodes the encoded constants chunk by chunk with a rotating XOR mask
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0003';
		int offset = -1;
		decode: while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int remaining = chars.length;
			int index = 0;
			char[] buffer = chars;
			int key = 25;
			int state;
			if (remaining <= 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state == 0) {
					int currentKey = key;
					char[] target = buffer;
					int position = index;
					while (true) {
						char current = target[position];
						int mask;
						switch (index % 7) {
							case 0:
								mask = 32;
								break;
							case 1:
								mask = 17;
								break;
							case 2:
								mask = 94;
								break;
							case 3:
								mask = 91;
								break;
							case 4:
								mask = 70;
								break;
							case 5:
								mask = 50;
								break;
							default:
								mask = 99;
								break;
						}
						target[position] = (char) (current ^ (currentKey ^ mask));
						index++;
						if (key != 0) {
							break;
						}
						currentKey = key;
						target = buffer;
						position = key;
					}
					state = 1;
					continue;
				}
				if (remaining <= index) {
					decoded[count++] = new String(buffer).intern();
					if ((offset += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(offset);
						break;
					}
					signerName = decoded[0];
					signerPassword = decoded[1];
					logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
					break decode;
				}
				state = 0;
			}
		}
	}
	
	public Signer getSigner(String privateKeyFileName) throws Exception {
		byte[] privateKey = readKeyFile(privateKeyFileName);
		try {
			if (privateKey == null || privateKey.length == 0){
				logger.log(Level.SEVERE, AdminLogCode.LICENSE_PRIVATE_KEY_NULL);
				throw new PortalException(AdminLogCode.LICENSE_PRIVATE_KEY_NULL);
			}
			return new Signer(signerName, signerPassword, privateKey);
		} catch(Exception ex){
			throw ex;
		}
	}
	
	public SignatureVerifier getSignatureVerifier(String publicKeyFileName) throws Exception {
		byte[] publicKey = readKeyFile(publicKeyFileName);
		try {
			if (publicKey == null || publicKey.length == 0){
				logger.log(Level.SEVERE, AdminLogCode.LICENSE_PUBLIC_KEY_NULL);
				throw new PortalException(AdminLogCode.LICENSE_PUBLIC_KEY_NULL);
			}
			return new SignatureVerifier(signerName, signerPassword, publicKey);
		} catch(Exception ex){
			throw ex;
		}
	}
	
	private byte[] readKeyFile(String fileName) throws Exception {
		InputStream is = FileUtil.getFileResourceAsStream(this.getClass(), fileName);
		try {
			if (is == null)
				throw new FileNotFoundException(AdminLogCode.FILE_NOT_EXISTS.params(fileName).message());
		} catch(Exception ex){
			throw ex;
		}
		return StreamUtil.readBytesFromStream(is);
	}
}
