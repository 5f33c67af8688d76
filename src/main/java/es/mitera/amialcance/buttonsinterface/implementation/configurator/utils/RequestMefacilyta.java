/*
 * Sends one Volley string request to a remote URL and reacts to the reply by which configured URL
 * it was. The constructor only stores method, URL, context and form parameters; execute makes a
 * fresh request queue and queues the request. Both listeners compare mUrl with string resources to
 * choose upload, download-all or single-download handling. When the context is an
 * EditAutomatActivity, downloaded actions and the final save are pushed into that screen.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.utils;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.architecture.utils.TAGS;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ActionBasic;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ProfileAMiAlcance;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.EditAutomatActivity;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 *  RequestMefacilyta, clase encargada de gestionar las peticiones a mEFacilyTa (download o upload
 *  de acciones básicas, download de todas las acciones)
 */


public class RequestMefacilyta {
    /**
     * Volley Request.Method constant passed straight to StringRequest.
     */
    private int method;
    private String mUrl;
    private Map<String, String> mParams;
    /**
     * Used for resources, toasts and the request queue; results reach a screen only when it is an
     * EditAutomatActivity.
     */
    private Context mContext;
    private String TAG = getClass().getSimpleName();

    public RequestMefacilyta(Context mContext, int method,String url, Map<String, String> params) {
        this.mContext = mContext;
        this.mUrl = url;
        this.mParams = params;
        this.method = method;
    }


    /**
     * Returns at once; the listeners run later on the main thread under Volley's default delivery.
     * A URL matching none of the three resources gets only the final save.
     */
    public void execute() {
        RequestQueue queue = Volley.newRequestQueue(mContext);
        StringRequest request = new StringRequest(method, mUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                TAGS.DEBUG(TAG, response);
                if(mUrl.equals(mContext.getString(R.string.mefacilyta_uploadaction_url))){
                    Toast.makeText(mContext.getApplicationContext(),
                            mContext.getString(R.string.toast_upload_ok
                            ), Toast.LENGTH_LONG).show();
                }
                // The success toast shows before parsing, so it appears even if the body is not a
                // JSON array.
                if(mUrl.equals(mContext.getString(R.string.mefacilyta_downloads_all_action_url))){
                    Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.toast_download_ok), Toast.LENGTH_LONG).show();
                    try {
                        ArrayList<ActionBasic> basicActions = new ArrayList<ActionBasic>();
                        JSONArray jArray = new JSONArray(response);
                        // Each element is read back as a string and parsed alone; a two-element
                        // array yields two ActionBasic objects in array order.
                        for (int i = 0; i < jArray.length(); i++) {
                            Gson gson = new Gson();
                            ActionBasic fromJson = gson.fromJson(jArray.getString(i), ActionBasic.class);
                            basicActions.add(fromJson);
                        }
                        // The list replaces the screen's profile actions, then onResume is called
                        // directly so the screen redraws from them.
                        if(mContext instanceof EditAutomatActivity){
                            ((EditAutomatActivity)mContext).updateProfileActions(basicActions);
                            ((EditAutomatActivity) mContext).onResume();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(mUrl.equals(mContext.getString(R.string.mefacilyta_download_action_url))){

                    try {
                        Gson gson = new Gson();
                        ActionBasic downloadedAction = gson.fromJson(response, ActionBasic.class);

                        // Runs the action at once, then stores it in the first saved profile's map
                        // keyed by unique ID, so the same ID downloaded again replaces the stored
                        // copy. Any exception, such as an empty profile list, skips the rest.
                        SwitchAccessService.getInstance().performBasicsAction(downloadedAction);
                        PreferencesModel model = new PreferencesModel(mContext.getApplicationContext());
                        ArrayList<ProfileAMiAlcance> profileList = model.getProfilesFromPreferences();
                        HashMap<String, ActionBasic> actionsProfile = profileList.get(0).getmActionsAutomat();
                        actionsProfile.put(downloadedAction.getUniqueID(),downloadedAction);
                        profileList.get(0).setmActionsAutomat(actionsProfile);
                        model.setProfileList(profileList);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Runs after every successful reply, whichever URL matched.
                if(mContext instanceof EditAutomatActivity){
                    ((EditAutomatActivity)mContext).savePreferencesUser();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                TAGS.DEBUG(TAG, "That's didnt work!!!");
                 // A failed single download gets no toast, only the log lines above.
                 if(mUrl.equals(mContext.getString(R.string.mefacilyta_uploadaction_url))){
                     Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.toast_upload_error), Toast.LENGTH_LONG).show();
                }
                if(mUrl.equals(mContext.getString(R.string.mefacilyta_downloads_all_action_url))){
                    Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.toast_download_error), Toast.LENGTH_LONG).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // mParams is copied after Content-Type, so a caller key of that name wins; Volley
                // sends this map as the encoded form body for methods that carry one.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.putAll(mParams);
                return params;
            }
        };
        queue.add(request);
    }


}
