/*
 * Base for DataModel implementations that save values through the PreferenceStore singleton and
 * write settings by reflection into static fields of AppConfig.
 */
package net.garrimex.mvp.base;

import android.content.Context;

import java.lang.reflect.Field;

import net.garrimex.api.AppConfig;
import net.garrimex.util.PreferenceStore;

public abstract class BaseSettingsUpdater implements DataModel {

    protected Context context;
    protected PreferenceStore settings;

    protected BaseSettingsUpdater(Context context) {
        this.context = context;
        this.settings = PreferenceStore.getInstance();
    }

    /**
     * 通过反射设置静态字段值，字段名取 keySpec 中 "." 之后的部分
     */
    private void setStaticField(Class clazz, String keySpec, Object value) {
        // For keySpec "a.b" the field "b" is set. A key without a dot throws inside the try. Like
        // every other failure, that error is only printed.
        try {
            String[] parts = keySpec.split("\\.");
            Field field = clazz.getDeclaredField(parts[1]);
            field.setAccessible(true);
            // A null value clears String fields to "" and leaves fields of any other type
            // unchanged.
            if (value != null) {
                field.set(null, value);
            } else if ("String".equals(field.getType().getSimpleName())) {
                field.set(null, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void saveSetting(String key, Object value) {
        settings.put(key, value);
    }

    protected void updateStaticConfig(String key, Object value) {
        setStaticField(AppConfig.class, key, value);
    }
}
