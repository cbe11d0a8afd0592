/*
 * Computes a colon-separated uppercase hex digest of the first signing certificate of a fixed
 * installed package, using the MessageDigest algorithm name the caller passes. On API 28 and above
 * the signers come from SigningInfo's APK content signers, and older releases use the legacy
 * signatures array. Any failure, including a missing package or an unknown algorithm, is logged
 * and yields null, as does an empty signer list.
 */
package app.media;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureUtil {
    public static String getSignatureDigest(Context ctx, String algorithm) {
        try {
            Signature[] signatures;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo pk = ctx.getPackageManager().getPackageInfo("com.videoeffect.slideshow.videomaker.love", PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo signingInfo = pk.signingInfo;
                signatures = signingInfo.getApkContentsSigners();
            } else {
                signatures = ctx.getPackageManager().getPackageInfo("com.videoeffect.slideshow.videomaker.love", PackageManager.GET_SIGNATURES).signatures;
            }

            // Only the first signer is hashed, and any further signers are ignored.
            if (signatures.length > 0) {
                Signature signature = signatures[0];
                MessageDigest md = MessageDigest.getInstance(algorithm);
                md.update(signature.toByteArray());
                byte[] digest = md.digest();

                StringBuilder digestString = new StringBuilder();
                for (int i = 0; i < digest.length; i++) {
                    if (i != 0) {
                        digestString.append(":");
                    }
                    // Masking with 0xFF maps a negative byte into 0..255, so byte -1 gives ff
                    // rather than ffffffff; a single digit such as 0x0a gives a and gets a leading
                    // zero below.
                    String byteString = Integer.toHexString(0xFF & digest[i]);
                    if (byteString.length() == 1) {
                        digestString.append("0");
                    }
                    digestString.append(byteString);
                }
                return digestString.toString().toUpperCase();
            }

            return null;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
        return null;
    }
}
