/*
 * A React Native module registered under the name "Gzip". Each method does its whole conversion in
 * memory and settles the JS promise once, resolving with the result or rejecting with code "-1"
 * and the exception message.
 */
package com.reactlibrary;

import android.util.Base64;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip for JS: deflate turns a string into base64 of its gzip'ed UTF-8 bytes, inflate turns such
 * base64 back into the string.
 */
public class GzipModule extends ReactContextBaseJavaModule {

  public GzipModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "Gzip";
  }

  @ReactMethod
  public void deflate(String data, Promise promise) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      GZIPOutputStream gzip = new GZIPOutputStream(out);
      // A null string throws here, and that is reported through the rejection.
      gzip.write(data.getBytes(StandardCharsets.UTF_8));
      // close writes the remaining compressed data and the gzip trailer, so it has to come before
      // toByteArray or the output is cut short.
      gzip.close();
      // NO_WRAP keeps the base64 on one line, with no line breaks.
      promise.resolve(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
    } catch (Exception e) {
      promise.reject("-1", e.getMessage());
    }
  }

  @ReactMethod
  public void inflate(String base64, Promise promise) {
    try {
      // Malformed base64, or bytes that are not gzip, throw here and reject the promise.
      GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int len;
      // read returns -1 at the end of the data, which ends the loop.
      while ((len = gzip.read(buffer)) > 0) {
        out.write(buffer, 0, len);
      }
      gzip.close();
      promise.resolve(new String(out.toByteArray(), StandardCharsets.UTF_8));
    } catch (Exception e) {
      promise.reject("-1", e.getMessage());
    }
  }
}
