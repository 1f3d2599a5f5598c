/*
 * verifyPurchase decodes the key into an X.509 RSA public key, feeds the signed data's bytes to a
 * SHA1withRSA verifier and checks them against the decoded signature. Empty input, decode errors
 * and crypto exceptions all give false rather than propagate.
 */
package com.evverel.voetbalapp.lib.iab;

import android.text.TextUtils;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's signature of purchase data against the app's Base64-encoded RSA public key.
 * Anything that cannot be checked (no key, no data, no signature, a malformed key or signature)
 * counts as not verified.
 */
public class Security {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // TextUtils.isEmpty treats null and empty text alike, so either ends the check before
        // anything is decoded.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey)));
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(key);
            // getBytes uses the platform's default charset, so these bytes must equal the ones
            // that were signed.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature));
        } catch (GeneralSecurityException e) {
            return false;
        } catch (Base64DecoderException e) {
            return false;
        }
    }
}
