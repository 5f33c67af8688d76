/*
 * Stand-in for the companion apps' broadcast protocol library (not served by any registry):
 * an event is a broadcast whose action is the intent filter, carrying the event id, its name
 * and string parameters. Written from how this app calls it.
 */
package eu.fundacionvf.communication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CommunicationIntent {
    private static final String EXTRA_ID_EVENT = "idEvent";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_PARAMS = "params";

    private final String intentFilter;
    private final int idEvent;
    private final String name;
    private final Bundle params = new Bundle();

    public CommunicationIntent(Context context, String intentFilter, int idEvent, String name) {
        this.intentFilter = intentFilter;
        this.idEvent = idEvent;
        this.name = name;
    }

    public void setParams(String key, String value) {
        params.putString(key, value);
    }

    public void sendEvent(Context context) {
        Intent intent = new Intent(intentFilter);
        intent.putExtra(EXTRA_ID_EVENT, idEvent);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_PARAMS, params);
        context.sendBroadcast(intent);
    }

    public static CommunicationIntent intentToCommunicationIntent(Context context, Intent intent) {
        CommunicationIntent ci = new CommunicationIntent(context, intent.getAction(),
                intent.getIntExtra(EXTRA_ID_EVENT, 0), intent.getStringExtra(EXTRA_NAME));
        Bundle received = intent.getBundleExtra(EXTRA_PARAMS);
        if (received != null) ci.params.putAll(received);
        return ci;
    }

    public int getIdEvent() {
        return idEvent;
    }

    public String[] getArrayIds() {
        return params.keySet().toArray(new String[0]);
    }

    public String getValue(String key) {
        return params.getString(key);
    }
}
