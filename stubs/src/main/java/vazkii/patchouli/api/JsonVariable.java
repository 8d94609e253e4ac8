// Stand-in for Patchouli's variable implementation (Patchouli 1.20.1): an IVariable holding a JSON value.
package vazkii.patchouli.api;

import com.google.gson.JsonElement;

public record JsonVariable(JsonElement value) implements IVariable {
    @Override
    public JsonElement unwrap() {
        return value;
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
