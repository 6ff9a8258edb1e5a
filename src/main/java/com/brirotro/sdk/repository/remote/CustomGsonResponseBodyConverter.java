/*
 * Turns a response body into an object using the factory's TypeAdapter, reading from the body's
 * character stream.
 */
package com.brirotro.sdk.repository.remote;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;

/**
 * Convert a JSON to an object.
 * * @param <T> Object type.
 */
final class CustomGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
  private final Gson gson;
  private final TypeAdapter<T> adapter;

  CustomGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override
  public T convert(ResponseBody value) throws IOException {
    JsonReader jsonReader = gson.newJsonReader(value.charStream());
    try {
      T result = adapter.read(jsonReader);
      // Trailing content after the first JSON value, such as a second object, fails the call with
      // JsonIOException instead of being ignored.
      if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
        throw new JsonIOException("JSON document was not fully consumed.");
      }
      return result;
    } finally {
      // Runs after a successful read and after any read or parse failure, so the body is released
      // either way.
      value.close();
    }
  }
}
