/*
 * Holds an integer id and a name, and writes them as an object with "id" and "name" keys through
 * JsonSerializable.
 */
package net.garrimex.model2;

import org.json.JSONObject;

import net.garrimex.common.json.mapping.JsonSerializable;

public class ChoiceItem implements JsonSerializable {

    private int id;
    private String name;

    public ChoiceItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Any exception from put is printed and swallowed, so the caller still gets an object
        // holding whatever keys were added before the failure.
        try {
            json.put("id", id);
            json.put("name", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
