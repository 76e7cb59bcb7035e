// Stand-in for the FenteNix SDK's RSAHelper: SHA1withRSA signing and verification with Base64 keys
// (public key X.509, private key PKCS#8) and Base64 signatures, over UTF-8 content.
package com.fentenix.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RSAHelper {
    private static final String ALGORITHM = "SHA1withRSA";

    /** True if sign (Base64) is a valid signature of content under pubKey; false on any bad input. */
    public static boolean verify(String content, String pubKey, String sign) {
        if (content == null || pubKey == null || sign == null) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(pubKey, Base64.DEFAULT)));
            Signature s = Signature.getInstance(ALGORITHM);
            s.initVerify(key);
            s.update(content.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Base64 signature of content with privKey. A bad key throws GeneralSecurityException rather
     * than returning null, so the one caller (RechargeActivity.genUrl, which catches Exception)
     * keeps its "" fallback instead of passing null to URLEncoder.encode.
     */
    public static String signForPKCS1(String content, String privKey) throws GeneralSecurityException {
        if (content == null || privKey == null) {
            throw new GeneralSecurityException("no content or key");
        }
        byte[] keyBytes;
        try {
            keyBytes = Base64.decode(privKey, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("private key is not Base64", e);
        }
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        Signature s = Signature.getInstance(ALGORITHM);
        s.initSign(key);
        s.update(content.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }
}
