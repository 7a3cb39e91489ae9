package net.garrimex.common.json.mapping;

import org.json.JSONObject;

/**
 * A model that writes itself as JSON (JsonUtils.toJson uses it).
 */
public interface JsonSerializable {
    JSONObject toJson();
}
