/*
 * Backs the action list in the automat editor. The constructor and updateActionBasic copy a
 * HashMap's values into a list, so row order follows the map's iteration order, not insertion
 * order. Each row shows a 1-based ordinal and the action name. Its three buttons delete the action
 * through the activity after confirmation, upload it as JSON after the activity checks
 * credentials, or replay it through SwitchAccessService. Every dialog and intent uses the hosting
 * EditAutomatActivity, which is captured only when the constructor's context is that activity.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.adapter;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.google.gson.Gson;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.Session;
import es.mitera.amialcance.buttonsinterface.architecture.utils.TAGS;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ActionBasic;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.EditAutomatActivity;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.facade.MainActivityConfigurator;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.utils.RequestMefacilyta;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

import java.util.ArrayList;
import java.util.HashMap;

public class AutomatActionAdapter extends RecyclerView.Adapter<AutomatActionAdapter.ViewHolder> {

    /**
     * Set only when the constructor receives an EditAutomatActivity. Every button handler uses it,
     * so the adapter has to be created from that activity.
     */
    private EditAutomatActivity editAutomatActivity;
    private ArrayList<ActionBasic> actionBasics;
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Turns the chosen ActionBasic into the JSON text sent as the upload's action parameter.
     */
    Gson gson;

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTxtViewNumber;
        TextView mTxtViewName;
        ImageButton mButtonSave;
        ImageButton mButtonDelete;
        ImageButton mButtonPlay;

        ViewHolder(View itemView) {
            super(itemView);
            mTxtViewNumber = (TextView) itemView.findViewById(R.id.txtvwnumber_card_action);
            mTxtViewName = (TextView) itemView.findViewById(R.id.txtviewNambre_card_action);
            mButtonSave = (ImageButton) itemView.findViewById(R.id.btnrow_action_save);
            mButtonDelete = (ImageButton) itemView.findViewById(R.id.btnrow_action_delete);
            mButtonPlay = (ImageButton) itemView.findViewById(R.id.btnrow_action_play);
        }

    }

    public AutomatActionAdapter(Context context, HashMap<String,ActionBasic> actionBasics) {
        if (context instanceof  EditAutomatActivity) {
            this.editAutomatActivity = (EditAutomatActivity) context;
        }
        // The list is filled from the map's contents at this moment; later changes to the map show
        // up only when updateActionBasic is called.
        this.actionBasics=new ArrayList<>();
        this.actionBasics.addAll(actionBasics.values());
        gson = new Gson();
    }

    /**
     * Replaces the whole list and calls notifyDataSetChanged, which rebinds every row so the
     * position each listener captures matches the new list.
     */
    public void updateActionBasic(HashMap<String,ActionBasic> actionBasicHashMap) {
        this.actionBasics=new ArrayList<>();
        this.actionBasics.addAll(actionBasicHashMap.values());
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_action, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The displayed ordinal is the position plus one, e.g. position 0 shows "1º".
        holder.mTxtViewNumber.setText((position+1)+"º");
        holder.mTxtViewName.setText(actionBasics.get(position).getName());
        // Each listener captures the position at bind time and looks up actionBasics only when
        // clicked, so it reads whichever list the adapter holds at that moment.
        holder.mButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With autoDismiss(false), the dialog closes only through the explicit dismiss
                // calls in each callback.
                new MaterialDialog.Builder(editAutomatActivity)
                        .title(R.string.title_dialog_delete_automat)
                        .content(R.string.content_dialog_delete_automat)
                        .positiveText(R.string.positive_dialog_delete_automat)
                        .negativeText(R.string.negative_dialog_delete_automat)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                TAGS.DEBUG(TAG, "Delete pos "+position);
                                // Deletion goes through the activity by the action's unique ID,
                                // not by position; this adapter's own list changes only when
                                // updateActionBasic is called.
                                editAutomatActivity.deleteAction(actionBasics.get(position).getUniqueID());
                                dialog.dismiss();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .autoDismiss(false)
                        .show();
            }
        });

        holder.mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(editAutomatActivity)
                        .title(R.string.title_dialog_upload_automat)
                        .content(R.string.content_dialog_upload_automat)
                        .positiveText(R.string.positive_dialog_upload_positive)
                        .negativeText(R.string.negative_dialog_upload_negative)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Log.d(TAG, "Save pos "+position);
                                dialog.dismiss();
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The upload goes ahead only when the activity accepts its
                                // credential fields, and the dialog is dismissed either way.
                                if (editAutomatActivity.checkMefacilytaParams()) {
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("userid", editAutomatActivity.getmTxtInputNameUserMefacilyta());
                                    params.put("password", editAutomatActivity.getmTxtInputPassUserMefacilyta());
                                    // The whole action is sent in its Gson JSON form, alongside
                                    // the user id and password read from the activity.
                                    params.put("action", gson.toJson(actionBasics.get(position)));
                                    RequestMefacilyta requestMefacilyta = new RequestMefacilyta(editAutomatActivity, Request.Method.POST,
                                            editAutomatActivity.getResources().getString(R.string.mefacilyta_uploadaction_url), params);
                                    // The request is built with the activity, the POST method and
                                    // the upload URL resource, then executed; nothing in this
                                    // adapter reads its result.
                                    requestMefacilyta.execute();
                                    dialog.dismiss();
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        })
                        .autoDismiss(false)
                        .show();

            }
        });

        holder.mButtonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TAGS.DEBUG(TAG, "Play action!!!!!!!!!!!!!!");
                // A null instance means the accessibility service is not running, so the user gets
                // a toast and is sent to the system accessibility settings instead of the action
                // being replayed.
                if(SwitchAccessService.getInstance()==null) {
                    Toast.makeText(editAutomatActivity,R.string.must_active_accessibility_service,Toast.LENGTH_LONG).show();
                    editAutomatActivity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                } else {
                    Log.d(TAG, " "+ Session.getAttribute("ACCESSIBILITY_SERVICE_ENABLED",false));
                    // While the Session flag is true, replay is refused and the configurator is
                    // brought forward with CLEAR_TOP, which finishes any activities above it; the
                    // flag counts as false when absent.
                    if ((Boolean)Session.getAttribute("ACCESSIBILITY_SERVICE_ENABLED",false)) {
                        Toast.makeText(editAutomatActivity,R.string.must_deactivate_scanner,Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(editAutomatActivity, MainActivityConfigurator.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        editAutomatActivity.startActivity(intent);
                    } else {
                        // Only when the service is running and the flag is false is the action
                        // handed to the service to perform.
                        SwitchAccessService.getInstance().performBasicsAction(actionBasics.get(position));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the adapter's copied list, not the map that was passed in.
        return actionBasics.size();
    }

}
