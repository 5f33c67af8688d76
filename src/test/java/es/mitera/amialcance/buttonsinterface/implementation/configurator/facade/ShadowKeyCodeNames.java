package es.mitera.amialcance.buttonsinterface.implementation.configurator.facade;

import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * KeyEvent.keyCodeToString reads the name from native code, which Robolectric leaves unimplemented
 * (it then returns the bare number). A device gives "KEYCODE_" + the constant's name; so does this.
 */
@Implements(KeyEvent.class)
public class ShadowKeyCodeNames extends ShadowKeyEvent {

    @Implementation
    protected static String nativeKeyCodeToString(int keyCode) {
        for (Field f : KeyEvent.class.getFields()) {
            try {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class
                        && f.getName().startsWith("KEYCODE_") && f.getInt(null) == keyCode) {
                    return f.getName().substring(8);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }
}
