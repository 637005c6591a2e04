package com.oblarel.alipay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {
	
	/**
     * Signs the content with SHA1WithRSA using a Base64 encoded PKCS#8 private key.
     *
     * @param content
     *            content to sign
     * @return the Base64 encoded signature, or null on failure
     */
    public static String rsaSign(String content, String key) {
	        // Any failure, such as a key that is not Base64 PKCS#8 or a missing algorithm, is
	        // caught here, and null is returned.
	        try {
	            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
	                    Base64.decode(key));
	            KeyFactory keyf = KeyFactory.getInstance("RSA");
	            PrivateKey priKey = keyf.generatePrivate(priPKCS8);
	
	            Signature signature = Signature.getInstance("SHA1WithRSA");
	
	            signature.initSign(priKey);
	            // Content is signed as UTF-8 bytes, so the verifier must hash the same encoding.
	            signature.update(content.getBytes("UTF-8"));
	
	            byte[] signed = signature.sign();
	
	            return Base64.encode(signed);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        
	        return null;
    }

}
