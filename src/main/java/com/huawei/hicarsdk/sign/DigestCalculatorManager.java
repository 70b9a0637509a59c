/*
 * Holds one lazily created SHA-256 MessageDigest and turns text into an uppercase hexadecimal
 * digest string. getInstance and digestSignatureText are both synchronized, so only one caller at
 * a time uses the shared digest, and it is reset after each use. If the algorithm lookup fails
 * during construction, the field stays null and every later digest call returns null.
 */
package com.huawei.hicarsdk.sign;

import android.text.TextUtils;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest calculator manager.
 */
public class DigestCalculatorManager {
    private static final String TAG = "DigestCalculatorManager ";

    private static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private static final int BUFFER_SIZE = 2048;

    private static final int LEFT_MOVE_FOUR_BITS = 4;

    private static final int BITS_FIFTEEN = 15;

    private static DigestCalculatorManager sDigestCalculatorManager;

    /**
     * Shared across calls; its internal state is only guarded by the synchronized digest method.
     */
    private MessageDigest mMessageDigest = null;

    private DigestCalculatorManager() {
        try {
            mMessageDigest = MessageDigest.getInstance("sha256");
        } catch (NoSuchAlgorithmException exception) {
            Log.e(TAG, "hashCalculator NoSuchAlgorithmException fail");
        }
    }

    /**
     * get DigestCalculatorManager instance.
     *
     * @return DigestCalculatorManager
     */
    public static synchronized DigestCalculatorManager getInstance() {
        if (sDigestCalculatorManager == null) {
            sDigestCalculatorManager = new DigestCalculatorManager();
        }
        return sDigestCalculatorManager;
    }

    /**
     * digest signature text.
     *
     * @param signatureText signature text
     * @return digest
     */
    public synchronized String digestSignatureText(String signatureText) {
        // Null and empty input both return null, which callers such as AuthSignUtil treat as a
        // failed check.
        if (TextUtils.isEmpty(signatureText)) {
            return null;
        }
        if (mMessageDigest == null) {
            Log.w(TAG, "getSignatureTextHash fail, mMessageDigest null");
            return null;
        }
        mMessageDigest.update(signatureText.getBytes(Charset.defaultCharset()));
        byte[] digest = mMessageDigest.digest();
        // digest() already resets the object; this explicit reset keeps the next call starting
        // from a clean state either way.
        mMessageDigest.reset();

        // A SHA-256 digest is 32 bytes, so the result is 64 hex characters.
        return bufferToHex(digest, 0, digest.length);
    }

    private String bufferToHex(byte[] buffer, int offset, int loopCount) {
        final StringBuilder hex = new StringBuilder(BUFFER_SIZE);
        for (int loop = offset; loop < offset + loopCount; loop++) {
            byte bt = buffer[loop];
            // For byte 0xA5 (-91), the unsigned shift of the sign-extended int masked with 15
            // gives 10, so 'A' comes first; the low nibble 5 then gives '5', producing "A5".
            hex.append(HEX_CHARS[(bt >>> LEFT_MOVE_FOUR_BITS) & BITS_FIFTEEN]);
            hex.append(HEX_CHARS[bt & BITS_FIFTEEN]);
        }
        return hex.toString();
    }
}
