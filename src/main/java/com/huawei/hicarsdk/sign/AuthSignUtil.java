/*
 * Checks whether the installed package with the fixed name is signed by an expected certificate.
 * It joins the character form of every APK signer, hashes that text through
 * DigestCalculatorManager, and compares the hex result with a fixed list of digests. A null
 * context, a missing package manager or a missing package gives false.
 */
package com.huawei.hicarsdk.sign;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Auth sign util.
 */
public class AuthSignUtil {
    private static final String TAG = "AuthSignUtil ";

    /**
     * Matched by exact string equality, so entries must be uppercase hex in the form bufferToHex
     * produces.
     */
    private static final List<String> HICAR_SIGN_DIGESTS =
            Arrays.asList("3083B58B878E7334E831BFBFE914CFBDA89B19DC0596E62AB4ACAB4E4DD67D7D",
                    "5C088B4AEC8ECD0561A5CDF54D4C345D44C7F8D73371F7E3FF6D86DA7E768085");

    private static final String HICAR_PACKAGE_NAME = "com.huawei.hicar";

    // 2k buffer size
    private static final int SIGN_BUFFER_INIT_SIZE = 2048;

    private AuthSignUtil() {
    }

    /**
     * check hicar sign.
     *
     * @param context context
     * @return success return true, else false.
     */
    public static boolean checkSign(Context context) {
        if (context == null) {
            return false;
        }
        // getSign can return null or an empty string, and both end as false because the digest
        // step returns null for empty text.
        String signatureText = getSign(context, HICAR_PACKAGE_NAME);
        return checkDigest(signatureText);
    }

    private static boolean checkDigest(String signatureText) {
        // check sign
        String digest = DigestCalculatorManager.getInstance().digestSignatureText(signatureText);
        if (TextUtils.isEmpty(digest)) {
            return false;
        }
        return HICAR_SIGN_DIGESTS.contains(digest);
    }

    private static String getSign(@NotNull Context context, String packageName) {
        StringBuffer stringBuffer = new StringBuffer(SIGN_BUFFER_INIT_SIZE);
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return null;
            }
            // The GET_SIGNING_CERTIFICATES flag is what fills signingInfo in the returned
            // PackageInfo.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
            // If signingInfo is null, the buffer stays empty and its empty text later fails the
            // digest check.
            if (packageInfo.signingInfo != null) {
                Signature[] signaturesArray = packageInfo.signingInfo.getApkContentsSigners();
                // Signers are appended in array order with no separator, so the digest covers the
                // whole signer set as one string.
                for (Signature signature : signaturesArray) {
                    stringBuffer.append(signature.toCharsString());
                }
            }
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "getSignatures fail :" + packageName);
            return null;
        }
        return stringBuffer.toString();
    }
}
