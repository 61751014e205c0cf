/*
 * Serializes and deserializes AbstractElement values through Gson as a wrapper object with two
 * properties: "type" holds the fully qualified name of the runtime class, and "properties" holds
 * that class's own fields. Reading looks the class up by that name with Class.forName and hands
 * the inner object back to Gson to build an instance of that exact class.
 */
package aer;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * Writes an AbstractElement with the name of its concrete class, so that a saved query reads its
 * conditions and operands back as what they were.
 */
public class AbstractElementAdapter implements JsonSerializer<AbstractElement>, JsonDeserializer<AbstractElement>
{
    @Override
    public JsonElement serialize(AbstractElement src, Type typeOfSrc, JsonSerializationContext context)
    {
        JsonObject result = new JsonObject();
        result.addProperty("type", src.getClass().getName());
        // Serializing against the runtime class rather than the declared type writes the fields
        // the subclass itself declares.
        result.add("properties", context.serialize(src, src.getClass()));
        return result;
    }

    @Override
    public AbstractElement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        JsonObject object = json.getAsJsonObject();
        String type = object.get("type").getAsString();
        try
        {
            return context.deserialize(object.get("properties"), Class.forName(type));
        }
        catch (ClassNotFoundException ex)
        {
            // If no class can be loaded under the stored name, the result is a JsonParseException
            // that names the type and keeps the cause.
            throw new JsonParseException("Unknown element type: " + type, ex);
        }
    }
}
