package com.selvorix.pos.database;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;

import java.util.ArrayList;

/**
 * Class to fill a spinner with a list of available document kinds.
 */

public class cDocumentKindFiller {
    public interface iSpinnerCallback
    {
        void onValueSelected(String id);
    }

    public Context context;
    public Spinner spinner;
    public String selectedId;
    public iSpinnerCallback callback;
    public ArrayList<DocumentKind> documentKinds = new ArrayList<DocumentKind>();

    /**
     * Class constructor.
     */
    public cDocumentKindFiller(Context context,Spinner spinner, String selectedId, iSpinnerCallback callback) {
        this.spinner = spinner;
        this.context = context;
        this.selectedId = selectedId;
        this.callback = callback;
    }

    /**
     * Method called when data must be bind to control
     */
    public void Bind()
    {
        FillDocumentKindSpinner();
        // The adapter is built on the app-wide context from cMainObject, not on the context field.
        // Its item order comes from documentKinds, so a spinner position maps to a list index.
        android.widget.ArrayAdapter<DocumentKind> sad = new android.widget.ArrayAdapter<DocumentKind>(cMainObject.INSTANCE.getContext(),android.R.layout.simple_spinner_dropdown_item, documentKinds);
        spinner.setAdapter(sad);
        // A blank selectedId, or one matching no kind, selects position 0. That is the first entry
        // added, "NIF".
        if (pBasics.isNotNullAndEmpty(selectedId))
        {
            DocumentKind dc = findDocumentKind(selectedId);
            // getPosition finds dc through DocumentKind.equals. dc is the same instance held by
            // the adapter, so it matches itself.
            if (dc!=null)
                spinner.setSelection(sad.getPosition(dc));
            else
                spinner.setSelection(0);
        }
        else
            spinner.setSelection(0);
        // The listener is set after the initial selection. Android spinners usually still deliver
        // an onItemSelected for the current item once laid out, so the callback can fire without
        // user input.
        spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                DocumentKind selectedItem = (DocumentKind) parent.getSelectedItem();
                // The field is read into a local before the null check. Setting callback to null
                // then silences the notifications.
                iSpinnerCallback _cb = callback;
                if (_cb!=null)
                    _cb.onValueSelected(selectedItem.getId());
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {

            }
        });
    }


    /**
     * Method to add the values to the array of document kind objects.
     */
    public void FillDocumentKindSpinner() {

        // Clearing first keeps repeated Bind calls from adding the five kinds again.
        documentKinds.clear();
        // The ids are the stable codes handed to the callback. The names come from language
        // strings, so the displayed text can change while the ids stay fixed.
        documentKinds.add(new DocumentKind("NIF", cCommon.getLanguageString("DK_NIF")));
        documentKinds.add(new DocumentKind("PAS", cCommon.getLanguageString("DK_PAS")));
        documentKinds.add(new DocumentKind("DOC", cCommon.getLanguageString("DK_DOC")));
        documentKinds.add(new DocumentKind("CER", cCommon.getLanguageString("DK_CER")));
        documentKinds.add(new DocumentKind("OTH", cCommon.getLanguageString("DK_OTH")));
    }

    /**
     * Method to find a document kind by id.
     * @param id The id of document kind to find
     * @return The DocumentKind object found, null otherwise.
     */
    public final DocumentKind findDocumentKind(String id)
    {
        // This is a linear search returning the first kind whose id matches. It returns null when
        // none matches or when the list has not been filled yet.
        for (DocumentKind dc : documentKinds)
        {
            if (pBasics.isEquals(dc.getId(),id))
                return dc;
        }
        return null;
    }
    /**
     * Class to wrap the data of a document kind.
     */
    public class DocumentKind
    {
        public String documentId;
        public String documentName;

        /**
         * Class constructor.
         * @param id Id of documentKind
         * @param documentName Name of document kind.
         */
        public DocumentKind(String id, String documentName)
        {
            this.documentId = id;
            this.documentName = documentName;
        }

        /**
         * Overrided method.
         * Compares two objects and return true if are the same. False otherwise.
         * @param obj Object to compare
         * @return true if are the same, false otherwise.
         */
        @Override
        public boolean equals (Object obj)
        {
            // Two kinds are equal only when both name and id match.
            if (obj instanceof DocumentKind)
            {
                DocumentKind other = (DocumentKind)obj;
                if (other.getName().equals(this.documentName) && other.getId() == this.documentId)
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * Method to return the document id.
         * @return The document id.
         */
        public  String getId()
        {
            return documentId;
        }

        /**
         * Method to return the name of document kind.
         * @return The name of document kind.
         */
        public String getName()
        {
            return documentName;
        }

        /**
         * Method to set the id of document.
         * @param value The id of document.
         */
        public void setId(String value)
        {
            this.documentId = value;
        }

        /**
         * Method to set the name of document.
         * @param value The name of document.
         */
        public void setName(String value)
        {
            this.documentName = value;
        }

        /**
         * Method overrided to return the name in a String object.
         * @return The name of document kind.
         */
        @Override
        public String toString()
        {
            // ArrayAdapter shows this text in the spinner, so each row displays the localized
            // name.
            return documentName;
        }


    }
}
