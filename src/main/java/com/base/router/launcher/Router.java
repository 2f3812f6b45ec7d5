/*
 * Fills an opened activity's fields from its Intent extras by reflection, walking from the
 * activity's own class up to, but not including, Activity so inherited fields are filled too. One
 * shared instance comes from getInstance, and inject reads getIntent, so it needs the activity's
 * Intent to be set, as it is from onCreate on.
 */
package com.base.router.launcher;

import android.app.Activity;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Hands a launching Intent's extras to the opened activity: inject copies each extra into the
 * activity's field of the same name (String fields get the extra as text).
 */
public class Router {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile Router instance;

    public static Router getInstance() {
        if (instance == null) {
            synchronized (Router.class) {
                if (instance == null) {
                    instance = new Router();
                }
            }
        }
        return instance;
    }

    public void inject(Activity activity) {
        Bundle extras = activity.getIntent() == null ? null : activity.getIntent().getExtras();
        if (extras == null) {
            return;
        }
        // Subclass fields are filled before superclass ones; a name declared in both gets the same
        // extra twice.
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !extras.containsKey(field.getName())) {
                    continue;
                }
                Object value = extras.get(field.getName());
                // A non-String extra for a String field becomes its text, e.g. an int 42 becomes
                // "42"; a null extra is written as null.
                if (field.getType() == String.class && value != null) {
                    value = String.valueOf(value);
                } else if (value != null && !field.getType().isInstance(value)) {
                    continue;
                }
                try {
                    // Allows private fields to be written.
                    field.setAccessible(true);
                    field.set(activity, value);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
