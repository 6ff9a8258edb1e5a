/*
 * Turns a string-keyed map into a JSON string and back, using one shared Gson instance built once
 * when the class loads. Reading goes through a MapDeserializer registered for this map type.
 */
package com.brirotro.sdk.repository.local.database.convert;

import com.google.gson.reflect.TypeToken;
import com.brirotro.sdk.model.common.MapDeserializer;

import java.lang.reflect.Type;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class BaseMapConverter {


  private static Type mapType = new TypeToken<Map<String, Object>>() {
  }.getType();
  private static Gson gson;

  static {
    GsonBuilder gsonBuilder = new GsonBuilder();
    // Without this adapter, Gson would read the JSON into its default map form instead of going
    // through MapDeserializer.
    gsonBuilder.registerTypeAdapter(mapType, new MapDeserializer());
    gson = gsonBuilder.create();
  }

  public String convertToDatabaseValue(Map<String, Object> mList) {
    // Gson writes a null map as the text "null".
    return gson.toJson(mList, mapType);
  }

  public Map<String, Object> convertToEntityProperty(String databaseValue) {
    // A null column stays null and never reaches Gson.
    if (databaseValue == null) {
      return null;
    }
    return (Map<String, Object>)gson.fromJson(databaseValue, mapType);
  }
}
