/*
 * Keeps one AES-256 key per install in its own shared-preferences file and uses it for AES-GCM
 * with a fresh 12-byte random IV per value. The constructor loads or creates the key; encrypt and
 * decrypt then share it, and both turn any exception into an empty string. Example: 5 bytes of
 * text become 12 IV bytes, 5 cipher bytes and a 16-byte tag, 33 bytes in all, or 44 Base64
 * characters.
 */
package com.elsadex.libs.spa;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the data the ordering screen keeps in shared preferences (addresses, stores, flags) with
 * AES-GCM under a random key made once per install. Output is Base64 of IV + ciphertext.
 */
public class Security {
    private static final String TAG = "fujifilm.spa.security";
    private static final String KEY_PREFS = "com.elsadex.libs.spa.security";
    private static final String KEY_NAME = "dataKey";
    private static final int IV_LENGTH = 12;

    private final SecretKey key;

    public Security(Context context) {
        key = loadKey(context.getApplicationContext());
    }

    /**
     * Static and synchronized so two instances created at once cannot both generate and store
     * different keys.
     */
    private static synchronized SecretKey loadKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_NAME, null);
        if (stored != null) {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey newKey = generator.generateKey();
            // commit writes synchronously, so the key is on disk before anything is sealed with
            // it; if this entry is lost, values sealed under the old key decrypt to "".
            prefs.edit().putString(KEY_NAME, Base64.encodeToString(newKey.getEncoded(), Base64.NO_WRAP)).commit();
            return newKey;
        } catch (Exception e) {
            throw new IllegalStateException("No AES key generator", e);
        }
    }

    public String encrypt(String plainText) {
        // A null input is stored as "", which decrypt also gives back for "", so null and empty
        // text look the same after a round trip.
        if (plainText == null) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // GCM needs a new IV for every value sealed under the same key, hence a random one per
            // call.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encrypt failed", e);
            return "";
        }
    }

    /** Gives "" for an empty, foreign or damaged value. */
    public String decrypt(String cipherText) {
        if (cipherText == null || cipherText.isEmpty()) {
            return "";
        }
        try {
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            // A value no longer than the IV holds no ciphertext or tag to open.
            if (in.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, IV_LENGTH));
            // doFinal checks the 128-bit tag, so an altered byte or a different key throws and
            // yields "".
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.w(TAG, "decrypt failed: " + e.getMessage());
            return "";
        }
    }
}
