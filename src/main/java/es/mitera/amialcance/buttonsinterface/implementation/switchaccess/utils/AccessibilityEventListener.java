package es.mitera.amialcance.buttonsinterface.implementation.switchaccess.utils;

import android.view.accessibility.AccessibilityEvent;

/**
 * Interfaz para responder a eventos de accesibilidad.
 */
public interface AccessibilityEventListener {
    /**
     * Se llama cuando se recibe un evento de accesibilidad.
     *
     * @param event El evento de accesibilidad recibido.
     */
	public void onAccessibilityEvent(AccessibilityEvent event);
}
