package com.selvorix.base.components;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainWrapper;
import com.selvorix.base.persistence.fpEditor;
import java.util.ArrayList;

public class fpEditGridView extends fpEditBaseControl {

    /**
     * Entries shown by orderAdapter, in list order.
     */
    public ArrayList<itemUnit> itemUnits;

    /**
     * Holds the label of one row.
     */
    public class LabelHolder {
        public TextView label;
    }

    /**
     * Receives the codes in their new order.
     */
    public interface OnReordenaListener {
        void onReordena(ArrayList<String> orden);
    }
    public interface OnControlSelectListener {
        /**
         * value carries the selected state for the item at position; onLongSelect reports a long
         * press with no state.
         */
        void onSelect(Object sender,Object SelectedCode,boolean value,int position);
        void onLongSelect(Object sender,Object SelectedCode,int position);
    }

    public interface OnItemMultiSelectChange {
        /**
         * Reports a change of one item's multi-select state, together with its editor and
         * position.
         */
        void onChange(fpEditor editor,int position,boolean value);
    }

    public interface IEditGridViewBindingCallback {
        /**
         * Called once binding has completed.
         */
        void bindCompleted();
    }

    //region EDITGRIDVIEW
    public class fpEditGridViewParameterAdapter extends RecyclerView.Adapter<fpEditGridViewParameterAdapter.DataObjectHolder> {

        public Context context = null;
        public LayoutInflater inflater;
        /**
         * Parameters are shown in list order; the constructor replaces this list with the caller's
         * list rather than copying it.
         */
        public ArrayList<pCommonClases.ParameterButton> parameters = new ArrayList<>();

        public fpEditGridViewParameterAdapter(Context context, ArrayList<pCommonClases.ParameterButton> parameters) {
            super();
            this.context = context;
            this.parameters = parameters;
            // The inflater is taken once from the context passed in and reused for every row.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Null when there is no parameter list; otherwise get() follows ArrayList bounds rules.
         */
        public Object getItem(int position) {
            if (parameters!=null) {
                return parameters.get(position);
            } else
                return null;
        }

        /**
         * Returns the index of the first parameter whose code matches via pBasics.isEquals, or -1
         * when none does.
         */
        public int getItemPosition(String codigo) {
            for (pCommonClases.ParameterButton item : parameters) {
                if (pBasics.isEquals(codigo,item.getCodigo())) {
                    return parameters.indexOf(item);
                }
            }
            return -1;
        }

        // Row type per parameter kind; any other kind is shown as a time button
        @Override
        public int getItemViewType(int position) {
            int rowtype = 0;

            switch (parameters.get(position).getKind()) {
                case Edit: {
                        rowtype = 0;
                        break;
                    }

                case Button: {
                        rowtype = 1;
                        break;
                    }

                case Switch: {
                        rowtype = 2;
                        break;
                    }

                case ComboBox: {
                        rowtype = 3;
                        break;
                   }

                default:
                    rowtype = 4;
            }
            return rowtype;
        }

        @Override
        public DataObjectHolder onCreateViewHolder(ViewGroup parent, int col) {
            View v = inflater.inflate(R.layout.gridview_item_parametro, parent, false);
            ((TextView) v.findViewById(R.id.iLabel)).setTypeface(psCommon.INSTANCE.getTf_Normal());
            // Landscape cash register layouts get a taller label, 120 dp, converted to pixels.
            if (pBasics.isLandscapeCashRegister()) {
                ((TextView) v.findViewById(R.id.iLabel)).getLayoutParams().height = pBasics.DPtoPixels(120);
            }


            // Full parent width (-1, MATCH_PARENT) and content height (-2, WRAP_CONTENT).
            v.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
            // Two dp of elevation, converted to pixels for the current density.
            v.setElevation(pBasics.DPtoPixels(2));
            // col is the view type from getItemViewType (0 edit, 1 button, 2 switch, 3 combo,
            // anything else time). Each branch passes its control to the matching DataObjectHolder
            // constructor, which leaves the other control fields null.
            switch (col) {
                case 0: {
                    fpEditText textControl = new fpEditText(context);
                    textControl.setId(View.generateViewId());
                    textControl.setBackgroundResource(R.drawable.fpos_parameters_background_2padding);
                    textControl.setViewWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                    // Each control kind uses the same 60 height, so rows of different kinds line
                    // up.
                    textControl.setViewHeight(60);
                    // The parent is set before CreateVisualComponent, and the control is added to
                    // that same layout right after.
                    textControl.setParentView(((LinearLayout) v.findViewById(R.id.RelativeLayout1)));
                    fpEditor editor = new fpEditor();
                    editor.setEditorBold(true);
                    textControl.setEditor(editor);
                    textControl.setNoCaption(true);
                    // At this point the editor has no domain set from a parameter; the real domain
                    // is applied per row in onBindViewHolder.
                    fpDataDomain flimit = fpCommonDomains.GetDataDomainFindById(editor.getEditorDomain());
                    if ((flimit!=null) && (flimit.getDomain_Kind() != pEnum.DataDomainKind.AsIs)) {
                        fpDataDomain vLenghtDomain = fpDataDomainWrapper.InstanciaDomain(editor.getEditorDomain());
                        editor.setEditorDomainObject(vLenghtDomain);
                    }

                    textControl.CreateVisualComponent();

                    ((LinearLayout) v.findViewById(R.id.RelativeLayout1)).addView(textControl);


                    return new DataObjectHolder(v,textControl);
                }

                case 1: {
                    fpEditButtonSimple button = new fpEditButtonSimple(context);
                    button.setCaption("");
                    button.setDataSource(null);
                    button.setDataCursor(null);
                    button.setEditor(null);
                    button.setParentView((LinearLayout) v.findViewById(R.id.RelativeLayout1));
                    button.setVisible(Boolean.TRUE);
                    button.setNoCaption(true);
                    button.setViewWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                    button.setViewHeight(60);
                    button.CreateVisualComponent();

                    ((LinearLayout) v.findViewById(R.id.RelativeLayout1)).addView(button);
                    return new DataObjectHolder(v,button);
                }

                case 2: {
                    fpEditSwitch control = new fpEditSwitch(context);
                    control.setBackgroundResource(R.drawable.fpos_parameters_background);
                    control.setCaption("");
                    control.setDataSource(null);
                    control.setDataCursor(null);
                    control.setEditor(null);
                    control.setParentView(((LinearLayout) v.findViewById(R.id.RelativeLayout1)));
                    control.setVisible(Boolean.TRUE);
                    control.setNoCaption(true);
                    // Yes and no texts come from the parameter at bind time and are shown without
                    // translation.
                    control.IsTranslationEnabled = false;
                    control.setViewWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                    control.setViewHeight(60);
                    control.CreateVisualComponent();
                    ((LinearLayout) v.findViewById(R.id.RelativeLayout1)).addView(control);
                    return new DataObjectHolder(v, control);
                }

                case 3: {
                    fpEditComboBox comboBox = new fpEditComboBox(context);
                    comboBox.setId(View.generateViewId());
                    comboBox.setBackgroundResource(R.drawable.fpos_parameters_background_padding);
                    comboBox.setViewWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                    comboBox.setViewHeight(60);
                    comboBox.setParentView(((LinearLayout) v.findViewById(R.id.RelativeLayout1)));
                    fpEditor editor = new fpEditor();
                    editor.setEditorBold(true);
                    comboBox.setEditor(editor);
                    comboBox.setNoCaption(true);

                    comboBox.CreateVisualComponent();

                    ((LinearLayout) v.findViewById(R.id.RelativeLayout1)).addView(comboBox);
                    return new DataObjectHolder(v, comboBox);
                }

                default: {
                    fpEditButtonTime timeButton = new fpEditButtonTime(context);
                    timeButton.setCaption("");
                    timeButton.setDataSource(null);
                    timeButton.setDataCursor(null);
                    timeButton.setEditor(null);
                    timeButton.setEnabled(true);
                    timeButton.setOnlyRead(Boolean.FALSE);
                    timeButton.setParentView(((LinearLayout) v.findViewById(R.id.RelativeLayout1)));
                    timeButton.setVisible(Boolean.TRUE);
                    timeButton.setNoCaption(true);
                    timeButton.setViewWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                    timeButton.setViewHeight(60);
                    timeButton.CreateVisualComponent();

                    ((LinearLayout) v.findViewById(R.id.RelativeLayout1)).addView(timeButton);

                    return new DataObjectHolder(v,timeButton);
                }
            }
        }

        @Override
        public void onBindViewHolder(DataObjectHolder holder, int position) {
            // Null only for a holder built with the view-only constructor, which never looks up
            // the label.
            if (holder.labelView!=null)
                holder.labelView.setText(parameters.get(position).getLabelText());

            // The row view mirrors the parameter's enabled flag; each control below repeats it for
            // itself.
            if (!parameters.get(position).isEnabled()) {
                holder.rootView.setEnabled(false);
            } else {
                holder.rootView.setEnabled(true);
            }

            // Same codes as getItemViewType; each case uses only the holder field that
            // onCreateViewHolder filled for that code, so the numbers in the three switches must
            // stay in step.
            switch (getItemViewType(position)) {
                case 0: {
                    fpEditor editor = new fpEditor();
                    editor.setEditorDomain(parameters.get(position).getDomain());
                    editor.setEditorBold(true);
                    holder.textControl.setEditor(editor);

                    if (!parameters.get(position).isEnabled()) {
                        holder.textControl.setEnabled(Boolean.FALSE);
                    } else {
                        holder.textControl.setEnabled(Boolean.TRUE);
                    }

                    fpDataDomain flimit = fpCommonDomains.GetDataDomainFindById(editor.getEditorDomain());
                    // A domain object is built only when the domain id resolves and its kind is
                    // not AsIs; otherwise the editor keeps just the id.
                    if ((flimit != null) && (flimit.getDomain_Kind() != pEnum.DataDomainKind.AsIs)) {
                        fpDataDomain vLenghtDomain = fpDataDomainWrapper.InstanciaDomain(editor.getEditorDomain());
                        editor.setEditorDomainObject(vLenghtDomain);
                    }

                    holder.textControl.SetValue(parameters.get(position).getCurrentValue());
                    holder.textControl.setOnControlChangeValueListener(new OnControlChangeValueListener() {
                        @Override
                        public void onChangeValue(Object Sender, Object NewValue) {
                            fpEditText temp = (fpEditText)Sender;
                            // Look the parameter up by the holder's current binding position, not
                            // the captured position, so an edit lands on the right item after the
                            // list has moved or been rebound.
                            parameters.get(holder.getBindingAdapterPosition()).setCurrentValue((String)NewValue);
                            if (parameters.get(holder.getBindingAdapterPosition()).onControlClickListener != null)
                                parameters.get(holder.getBindingAdapterPosition()).onControlClickListener.onClick(parameters.get(holder.getBindingAdapterPosition()));
                        }
                    });
                    holder.textControl.getComponent().addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Fires on every keystroke, so the parameter value and its click
                            // listener follow the text as it is typed, not only when the control
                            // reports a committed change.
                            parameters.get(holder.getBindingAdapterPosition()).setCurrentValue((String)holder.textControl.GetValue());
                            if (parameters.get(holder.getBindingAdapterPosition()).onControlClickListener != null)
                                parameters.get(holder.getBindingAdapterPosition()).onControlClickListener.onClick(parameters.get(holder.getBindingAdapterPosition()));
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    break;
                }

                case 1: {
                    holder.simpleButton.setOnlyRead(parameters.get(position).getReadOnly());
                    // This enabled state does not last: the isEnabled() check below sets it again,
                    // so read-only here holds only through setOnlyRead.
                    holder.simpleButton.setEnabled(!parameters.get(position).getReadOnly());
                    holder.simpleButton.SetValue(parameters.get(position).getCurrentValue());
                    holder.simpleButton.setOnControlClickListener(new OnControlClickListener() {
                        @Override
                        public void onClick(Object Sender, fpEditor fpEditor) {
                            fpEditSwitch temp = (fpEditSwitch)Sender;
                            parameters.get(holder.getBindingAdapterPosition()).setCurrentValue((String)temp.GetValue());
                            if (parameters.get(holder.getBindingAdapterPosition()).onControlClickListener != null)
                                parameters.get(holder.getBindingAdapterPosition()).onControlClickListener.onClick(parameters.get(holder.getBindingAdapterPosition()));
                        }
                    });
                    if (!parameters.get(position).isEnabled()) {
                        holder.simpleButton.setEnabled(Boolean.FALSE);
                    } else {
                        holder.simpleButton.setEnabled(Boolean.TRUE);
                    }
                    break;
                }

                case 2: {
                    holder.switchControl.setOnlyRead(parameters.get(position).getReadOnly());
                    // This enabled state does not last: the isEnabled() check below sets it again,
                    // so read-only here holds only through setOnlyRead.
                    holder.switchControl.setEnabled(!parameters.get(position).getReadOnly());
                    holder.switchControl.setTextYes(parameters.get(position).getLabelYes());
                    holder.switchControl.setTextNo(parameters.get(position).getLabelNo());
                    holder.switchControl.setValueYes(parameters.get(position).getValueYes());
                    holder.switchControl.setValueNo(parameters.get(position).getValueNo());
                    holder.switchControl.SetValue(parameters.get(position).getCurrentValue());
                    // Yes and no labels and values are all set before the refresh, so the switch
                    // draws with this parameter's texts.
                    holder.switchControl.RefreshContent();
                    holder.switchControl.setOnControlClickListener(new OnControlClickListener() {
                        @Override
                        public void onClick(Object Sender, fpEditor fpEditor) {
                            fpEditSwitch control = (fpEditSwitch)Sender;
                            parameters.get(holder.getBindingAdapterPosition()).setCurrentValue((String)control.GetValue());
                            if (parameters.get(holder.getBindingAdapterPosition()).onControlClickListener != null)
                                parameters.get(holder.getBindingAdapterPosition()).onControlClickListener.onClick(parameters.get(holder.getBindingAdapterPosition()));
                        }
                    });
                    if (!parameters.get(position).isEnabled()) {
                        holder.switchControl.setEnabled(Boolean.FALSE);
                    } else {
                        holder.switchControl.setEnabled(Boolean.TRUE);
                    }
                    break;
                }

                case 3: {
                    fpEditor editor = new fpEditor();
                    editor.setEditorDomain(parameters.get(position).getDomain());
                    editor.setEditorBold(true);
                    // Marked required first, then ForceNotRequired lifts that for parameters that
                    // are not mandatory.
                    holder.comboBox.REQUIRED = true;
                    holder.comboBox.setEditor(editor);
                    holder.comboBox.ForceNotRequired = !parameters.get(position).getMandatory();

                    fpDataDomain flimit = fpCommonDomains.GetDataDomainFindById(editor.getEditorDomain());
                    if ((flimit != null) && (flimit.getDomain_Kind() != pEnum.DataDomainKind.AsIs)) {
                        fpDataDomain vLenghtDomain = fpDataDomainWrapper.InstanciaDomain(editor.getEditorDomain());
                        editor.setEditorDomainObject(vLenghtDomain);
                    }
                    // Runs after the domain object is attached to the editor and before the
                    // current value is set, so SetValue works on the refreshed combo.
                    holder.comboBox.RefreshEditor();
                    holder.comboBox.SetValue(parameters.get(position).getCurrentValue());
                    holder.comboBox.setOnControlChangeValueListener(new OnControlChangeValueListener() {
                        @Override
                        public void onChangeValue(Object Sender, Object NewValue) {
                            fpEditComboBox combobox = (fpEditComboBox)Sender;
                            parameters.get(holder.getBindingAdapterPosition()).setCurrentValue((String)NewValue);
                            if (parameters.get(holder.getBindingAdapterPosition()).onControlClickListener != null)
                                parameters.get(holder.getBindingAdapterPosition()).onControlClickListener.onClick(parameters.get(holder.getBindingAdapterPosition()));
                        }
                    });
                    if (!parameters.get(position).isEnabled()) {
                        holder.comboBox.setEnabled(Boolean.FALSE);
                    } else {
                        holder.comboBox.setEnabled(Boolean.TRUE);
                    }
                    break;
                }

                case 4: {
                    holder.timeButton.setOnlyRead(parameters.get(position).getReadOnly());
                    holder.timeButton.SetValue(parameters.get(position).getCurrentValue());
                    holder.timeButton.setOnControlChangeValueListener(new OnControlChangeValueListener() {
                        @Override
                        public void onChangeValue(Object Sender, Object NewValue) {
                            // Unlike the other kinds, a time change only stores the new value and
                            // never calls the parameter's onControlClickListener.
                            parameters.get(holder.getBindingAdapterPosition()).setCurrentValue((String)NewValue);
                        }
                    });
                    if (!parameters.get(position).isEnabled()) {
                        holder.timeButton.setEnabled(Boolean.FALSE);
                    } else {
                        holder.timeButton.setEnabled(Boolean.TRUE);
                    }
                    break;
                }

                default: {
                    break;
                }
            }
        }

        @Override
        public void onViewRecycled(DataObjectHolder holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // A null parameter list counts as an empty grid.
            int val = 0;
            if (parameters!=null)
                val = parameters.size();
            return val;
        }

        /**
         * Holds one control per row; only the field for the row's view type is non-null.
         */
        public class DataObjectHolder extends RecyclerView.ViewHolder {
            public TextView labelView;
            public View rootView;
            public fpEditButtonSimple simpleButton;
            public fpEditButtonTime timeButton;
            public fpEditText textControl;
            public fpEditSwitch switchControl;
            public fpEditComboBox comboBox;

            /**
             * Leaves labelView null; the other constructors chain here and then look up
             * R.id.iLabel.
             */
            public DataObjectHolder(View itemView) {
                super(itemView);
                rootView = itemView;
            }

            public DataObjectHolder(View itemView, fpEditButtonTime buttonTime) {
                this(itemView);
                timeButton = buttonTime;
                labelView = (TextView) itemView.findViewById(R.id.iLabel);
            }

            public DataObjectHolder(View itemView, fpEditText textControl) {
                this(itemView);
                this.textControl = textControl;
                labelView = (TextView) itemView.findViewById(R.id.iLabel);
            }

            public DataObjectHolder(View itemView, fpEditButtonSimple simpleButton) {
                this(itemView);
                this.simpleButton = simpleButton;
                labelView = (TextView) itemView.findViewById(R.id.iLabel);
            }

            public DataObjectHolder(View itemView, fpEditSwitch switchControl) {
                this(itemView);
                this.switchControl = switchControl;
                labelView = (TextView) itemView.findViewById(R.id.iLabel);
            }

            public DataObjectHolder(View itemView, fpEditComboBox comboBox) {
                this(itemView);
                this.comboBox = comboBox;
                labelView = (TextView) itemView.findViewById(R.id.iLabel);
            }
        }
    }

    //endregion

    public class orderAdapter extends ArrayAdapter<itemUnit> {

        public orderAdapter() {
            // Backed by the list from getItemUnits, with R.id.text as the text view inside
            // order_item.
            super(fpEditGridView.this.context, R.layout.order_item, R.id.text, fpEditGridView.getItemUnits(fpEditGridView.this));
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            // The base adapter inflates or reuses order_item; the text is then set again from
            // itemUnits.
            LinearLayout item = (LinearLayout) super.getView(position, convertView, parent);

            TextView textView = (TextView) item.findViewById(R.id.text);
            try {
                // The size check and the empty catch keep a position past the end, or any lookup
                // error, from breaking the row; the row then keeps the base adapter's text.
                if (fpEditGridView.getItemUnits(fpEditGridView.this).size()>position)
                    textView.setText(fpEditGridView.this.itemUnits.get(position).text);
            } catch (Exception e) {
            }
            // The bold typeface is applied on every call, including rows that are reused.
            textView.setTypeface(psCommon.INSTANCE.getTf_Bold());
            return item;
        }
    }

    /**
     * One ordered entry: code identifies it and text is what orderAdapter shows.
     */
    public class itemUnit {
        public String code;
        public String text;
    }

}
