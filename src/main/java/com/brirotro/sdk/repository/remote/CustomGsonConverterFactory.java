package com.brirotro.sdk.repository.remote;

import com.google.gson.reflect.TypeToken;

import com.brirotro.sdk.data.DataJsonConverter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;

/**
 * Retrofit converter factory backed by the Gson built in create(), so request and response bodies
 * go through the same boolean handling.
 */
public class CustomGsonConverterFactory extends Converter.Factory {

  /**
   * Create an instance using a {@link Gson} instance that serializes booleans with
   * {@link DataJsonConverter.BooleanSerializer}. Encoding to JSON and
   * decoding from JSON (when no charset is specified by a header) will use UTF-8.
   */
  public static CustomGsonConverterFactory create() {
    GsonBuilder gsonBuilder = new GsonBuilder();
    DataJsonConverter.BooleanSerializer serializer = new DataJsonConverter.BooleanSerializer();
    // Gson matches adapters by exact type, so both Boolean and boolean are registered. Without the
    // primitive entry, plain boolean fields would bypass the serializer.
    gsonBuilder.registerTypeAdapter(Boolean.class, serializer);
    gsonBuilder.registerTypeAdapter(boolean.class, serializer);
    return create(gsonBuilder.create());
  }

  /**
   * Create an instance using {@code gson} for conversion. Encoding to JSON and decoding from JSON
   * (when no charset is specified by a header) will use UTF-8.
   */
  public static CustomGsonConverterFactory create(Gson gson) {
    // Fails at setup rather than on the first request.
    if (gson == null) throw new NullPointerException("gson == null");
    return new CustomGsonConverterFactory(gson);
  }

  private final Gson gson;

  private CustomGsonConverterFactory(Gson gson) {
    this.gson = gson;
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                        Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    // The adapter is looked up for the exact declared type of the body or return value.
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    // The cast is unchecked; it holds because the adapter was obtained for this same type.
    return new CustomGsonRequestBodyConverter<>(gson, (TypeAdapter<Object>) adapter);
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                          Retrofit retrofit) {
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new CustomGsonResponseBodyConverter<>(gson, (TypeAdapter<Object>) adapter);
  }
}
