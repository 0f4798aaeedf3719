package cz.obranix.embedded.core;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;

/**
 * Converts DTOs to and from JSON with the Jackson mapper of JacksonMapperFactory. DTO fields of
 * minimal-json's JsonObject (TerminalMessage.message) are written and read as plain JSON; org.json's
 * JSONObject results (dialogs such as release options) are read from it too, and JSONObject bodies
 * (a submitted dialog such as the user's profile) are written as plain JSON.
 */
public class JsonConverter {

    private static ObjectMapper mapper;

    private static synchronized ObjectMapper getMapper() {
        if (mapper == null) {
            SimpleModule module = new SimpleModule("minimal-json");
            module.addSerializer(JsonValue.class, new JsonSerializer<JsonValue>() {
                @Override
                public void serialize(JsonValue value, JsonGenerator gen, SerializerProvider provider) throws IOException {
                    gen.writeRawValue(value.toString());
                }
            });
            module.addSerializer(org.json.JSONObject.class, new JsonSerializer<org.json.JSONObject>() {
                @Override
                public void serialize(org.json.JSONObject value, JsonGenerator gen, SerializerProvider provider) throws IOException {
                    gen.writeRawValue(value.toString());
                }
            });
            module.addDeserializer(JsonObject.class, new JsonDeserializer<JsonObject>() {
                @Override
                public JsonObject deserialize(JsonParser parser, DeserializationContext context) throws IOException {
                    return Json.parse(parser.readValueAsTree().toString()).asObject();
                }
            });
            module.addDeserializer(org.json.JSONObject.class, new JsonDeserializer<org.json.JSONObject>() {
                @Override
                public org.json.JSONObject deserialize(JsonParser parser, DeserializationContext context) throws IOException {
                    try {
                        return new org.json.JSONObject(parser.readValueAsTree().toString());
                    } catch (org.json.JSONException e) {
                        throw new IOException(e);
                    }
                }
            });
            mapper = JacksonMapperFactory.getInstance().getMapper().copy().registerModule(module)
                    .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        }
        return mapper;
    }

    /**
     * Decodes json into an instance of type; arrays such as Delegate[].class work too.
     */
    public static <T> T fromJson(String json, Class<T> type) throws JsonParseException {
        try {
            return getMapper().readValue(json, type);
        } catch (IOException e) {
            throw new JsonParseException("Can't convert JSON to " + type.getName() + ".", e);
        }
    }

    public static <T> T fromJson(JsonObject json, Class<T> type) throws JsonParseException {
        return fromJson(json.toString(), type);
    }

    /**
     * A value Jackson can't write is a programming error, so it is thrown unchecked.
     */
    public static String toJson(Object object) {
        try {
            return getMapper().writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Can't convert " + object.getClass().getName() + " to JSON.", e);
        }
    }

    public static JsonObject toJsonObject(Object object) {
        return Json.parse(toJson(object)).asObject();
    }

    public static class JsonParseException extends Exception {

        public JsonParseException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
