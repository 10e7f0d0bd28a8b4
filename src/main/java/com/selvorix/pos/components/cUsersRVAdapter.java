/*
 * A RecyclerView adapter that shows users as cUsersAdapterItem cards. The constructor reads every
 * user row once and builds the items list: rows matching the given code come first, then the
 * others, filtered by training and fiscal rules. Binding copies an item into the card, works out
 * its in/out state and calls ConstructView. Clicks find the item again by the identity of its
 * shared object and pass it to OnElementSelected.
 */
package com.selvorix.pos.components;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pImage;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.pos.R;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.database.cDBInOut;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.licensemgr.cLicenseManager;

import java.util.ArrayList;

public class cUsersRVAdapter extends RecyclerView.Adapter<cUsersRVAdapter.UsersRVViewHolder> {

    /**
     * The callback receives the clicked view, its code, the full user row, and the item's index in
     * items, which is -1 if the list no longer holds that object.
     */
    public interface OnElementSelected {
        public void onClick(Object instance, Object selectedItem, ContentValues selected, int position);
        public void onLongClick(Object instance, Object selectedItem, ContentValues selected, int position);
    }

    public boolean imagesVisible = true;

    public void setOnElementSelected(OnElementSelected onElementSelected) {
        this.onElementSelected = onElementSelected;
    }

    public ArrayList<cUsersAdapterItemSimple> items = new ArrayList<cUsersAdapterItemSimple>();
    public OnElementSelected onElementSelected;
    public String userCode;
    public boolean fiscalFilter;
    public boolean trainingFilter;

    /**
     * The list is fixed here: users added to or removed from the database afterwards do not appear
     * until a new adapter is built.
     */
    public cUsersRVAdapter(String DESKTOP, boolean fiscalFilter, boolean trainingFilter) {

        this.userCode = DESKTOP;
        this.fiscalFilter = fiscalFilter;
        this.trainingFilter = trainingFilter;

        ArrayList<ContentValues> usuarios;
        usuarios = cDBUsers.getUsers();

        // The given user always comes first
        for (ContentValues USUARIO : usuarios) {
            // Every row whose Codigo equals DESKTOP is added, in database order, and none of the
            // training or fiscal filters apply to it.
            if (pBasics.isEquals(USUARIO.getAsString("Codigo"), DESKTOP)) {
                cUsersAdapterItemSimple libre = AddUsuario(USUARIO);
                items.add(libre);
            }
        }

        for (ContentValues USUARIO : usuarios) {
            if (!pBasics.isEquals(USUARIO.getAsString("Codigo"), DESKTOP)) {
                // With NO_TRAINING set, users with access type "T" are dropped before the fiscal
                // rules are checked.
                if ((fpRegionData.getConfigBoolean("NO_TRAINING")) && (pBasics.isEquals(USUARIO.getAsString("TipoAcceso"), "T"))) {
                    continue;
                }
                if (!fiscalFilter) {
                    cUsersAdapterItemSimple libre = AddUsuario(USUARIO);
                    items.add(libre);
                } else {
                    // The Belgium engine also drops "ADMIN". Apart from that, its branch matches
                    // the other engines. With trainingFilter, "T" users appear only in training
                    // mode and "N" users only outside it, and any other access type is dropped.
                    // Example: in training mode, users of type T, N and X give only T.
                    if (cTicket.getFiscalEngineInternal()== cCore.FISCAL_ENGINES.Belgium) {
                        if (pBasics.isEquals(USUARIO.getAsString("Codigo"), "ADMIN")) continue;
                        if (trainingFilter) {
                            if (pBasics.isEquals(USUARIO.getAsString("TipoAcceso"), "T")) {
                                if (cMainObject.INSTANCE.getTRAINING()) {
                                    cUsersAdapterItemSimple libre = AddUsuario(USUARIO);
                                    items.add(libre);
                                }
                            }
                            if (pBasics.isEquals(USUARIO.getAsString("TipoAcceso"), "N")) {
                                if (!cMainObject.INSTANCE.getTRAINING()) {
                                    cUsersAdapterItemSimple libre = AddUsuario(USUARIO);
                                    items.add(libre);
                                }
                            }
                        } else {
                            cUsersAdapterItemSimple libre = AddUsuario(USUARIO);
                            items.add(libre);
                        }
                    } else {
                        if (trainingFilter) {
                            if (pBasics.isEquals(USUARIO.getAsString("TipoAcceso"), "T")) {
                                if (cMainObject.INSTANCE.getTRAINING()) {
                                    cUsersAdapterItemSimple libre = AddUsuario(USUARIO);
                                    items.add(libre);
                                }
                            }
                            if (pBasics.isEquals(USUARIO.getAsString("TipoAcceso"), "N")) {
                                if (!cMainObject.INSTANCE.getTRAINING()) {
                                    cUsersAdapterItemSimple libre = AddUsuario(USUARIO);
                                    items.add(libre);
                                }
                            }
                        } else {
                            cUsersAdapterItemSimple libre = AddUsuario(USUARIO);
                            items.add(libre);
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the four columns and decodes the picture once here, so binding never decodes. The
     * bitmap stays null when the row has no image.
     */
    public cUsersAdapterItemSimple AddUsuario(ContentValues USUARIO) {
        cUsersAdapterItemSimple linea = new cUsersAdapterItemSimple();
        linea.setCodigo(USUARIO.getAsString("Codigo"));
        linea.setNombre(USUARIO.getAsString("Nombre"));
        linea.setImagen(USUARIO.getAsByteArray("Imagen"));
        linea.setType(USUARIO.getAsString("TipoAcceso"));

        if (USUARIO.getAsByteArray("Imagen")!=null) {
            linea.setBITMAP(pImage.getImageFromBytesNew(USUARIO.getAsByteArray("Imagen")));
        }

        linea.USUARIO=USUARIO;
        return linea;
    }


    @Override
    public UsersRVViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout root must be a cUsersAdapterItem, or the cast throws ClassCastException. All
        // cards share the two listener instances.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fpos_login_item, parent, false);
        cUsersAdapterItem view = (cUsersAdapterItem)v;
        view.setOnClickListener(clickListener);
        view.setOnLongClickListener(longClickListener);
        return new UsersRVViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UsersRVViewHolder holder, int position) {
        // The fields and the shared item must be set before ConstructView, which reads all of
        // them.
        holder.itemView.setCodigo(items.get(position).getCodigo());
        holder.itemView.setNombre(items.get(position).getNombre());
        holder.itemView.setImagen(items.get(position).getImagen());
        holder.itemView.setType(items.get(position).getType());
        holder.itemView.setSimple(items.get(position));
        holder.itemView.setImagesVisibility(imagesVisible);

        // With trainingFilter, the state stays 0 unless USE_MARCAJES is "A" and the core database
        // upgrade check passes. Example: without trainingFilter, on a local connection, a last
        // record of "O" gives state 2.
        if (this.trainingFilter) {
            if ((!pBasics.isEquals(fpConfigData.getConfig("CLNT", "USE_MARCAJES"), "A")) || (!cLicenseManager.isCoreDatabaseUpgrade())) {
                holder.itemView.setItemState(0);
            } else {
                holder.itemView.setItemState(getLastInOutState(items.get(position).getCodigo()));
            }
        } else {
            holder.itemView.setItemState(getLastInOutState(items.get(position).getCodigo()));
        }
        // Any connection that is not local forces state 0, overriding the value set above.
        if (cCore.INSTANCE.getConnectionKind()!= cCore.ConnectionKindEnum.local) {
            holder.itemView.setItemState(0);
        }
        holder.itemView.ConstructView(true);
    }

    // 2 when the last clocking was an exit ("O"), 1 otherwise
    public final int getLastInOutState(String Codigo) {
        if (pBasics.isEquals("O", cDBInOut.GetLastInOut(Codigo))) return 2; else return 1;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The position comes from indexOf on the shared item. cUsersAdapterItemSimple does not
     * override equals, so this finds the first index of the same instance, not the adapter
     * position of the holder.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cUsersAdapterItem tmp = (cUsersAdapterItem)view;
            doOnClick(view, tmp.getCodigo(), tmp.getSimple().USUARIO,items.indexOf(tmp.getSimple()));
        }
    };

    /**
     * Without a listener, the click is ignored.
     */
    public void doOnClick(Object itemSelected, Object value, ContentValues complete, int position) {
        if (onElementSelected!=null) onElementSelected.onClick(itemSelected,value,complete,position);
    }

    public void doOnLongClick(Object itemSelected, Object value, ContentValues complete, int position) {
        if (onElementSelected!=null) onElementSelected.onLongClick(itemSelected,value,complete,position);
    }

    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            cUsersAdapterItem tmp = (cUsersAdapterItem)view;
            doOnLongClick(view, tmp.getCodigo(), tmp.getSimple().USUARIO, items.indexOf(tmp.getSimple()));
            // Returning true consumes the long press, so it is not also treated as a normal click.
            return true;
        }
    };



    /**
     * Keeps a typed reference to the card, so binding can call its setters without casting.
     */
    public static class UsersRVViewHolder extends RecyclerView.ViewHolder {
        public cUsersAdapterItem itemView;
        public UsersRVViewHolder(cUsersAdapterItem itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

}
