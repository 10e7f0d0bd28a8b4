/*
 * Renders a single welcome page as a fragment. create stores the page index in the arguments
 * bundle, onCreate reads it back, and onCreateView inflates the shared page layout and fills in
 * the background color, message and image for that index. Keeping the index in the arguments lets
 * the framework recreate the fragment with the same page.
 */
package com.selvorix.pos.cloud;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.themes.api.cInterface;

public class pWelcomePageActivity extends Fragment {
    public static final String ARG_PAGE = "page";

    public static final String TAG = "pWelcomeActivity";

    public View overlayView;
    public View contentView;

    public int pageNumber;

    public AutoCompleteTextView autoCompleteInput;
    public EditText editInput;

    /**
     * This factory is how the pager builds pages. Creating the fragment any other way leaves the
     * arguments null, and onCreate would then fail.
     */
    public static pWelcomePageActivity create(int pageNumber) {
        pWelcomePageActivity fragment = new pWelcomePageActivity();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNumber=getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing false for attachToRoot leaves adding the view to the container to the pager.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.cloud_activitypage_welcome, container, false);

        // Page 0 uses colorWelcome0, WELCOME_MESSAGE_P and welcomep. Pages 1 to 3 use the message
        // and image numbered one lower than the color key; for example, page 2 uses colorWelcome2,
        // WELCOME_MESSAGE_1 and welcome1. Any other index leaves the inflated layout unchanged.
        switch(pageNumber) {
            case 0:{
                        layout.findViewById(R.id.layoutPageInside).setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"colorWelcome0",""));
                        ((TextView)layout.findViewById(R.id.textviewWelcomeMessage)).setText(cCommon.getLanguageString(R.string.WELCOME_MESSAGE_P));
                        ((ImageView)layout.findViewById(R.id.imageWelcome)).setImageResource(R.drawable.welcomep);
                        break;
                   }
             case 1:{
                        layout.findViewById(R.id.layoutPageInside).setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"colorWelcome1",""));
                        ((TextView)layout.findViewById(R.id.textviewWelcomeMessage)).setText(cCommon.getLanguageString(R.string.WELCOME_MESSAGE_0));
                        ((ImageView)layout.findViewById(R.id.imageWelcome)).setImageResource(R.drawable.welcome0);
                        break;
                   }
            case 2:{
                        layout.findViewById(R.id.layoutPageInside).setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"colorWelcome2",""));
                        ((TextView)layout.findViewById(R.id.textviewWelcomeMessage)).setText(cCommon.getLanguageString(R.string.WELCOME_MESSAGE_1));
                        ((ImageView)layout.findViewById(R.id.imageWelcome)).setImageResource(R.drawable.welcome1);
                        break;
                   }
            case 3:{
                        layout.findViewById(R.id.layoutPageInside).setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"colorWelcome3",""));
                        ((TextView)layout.findViewById(R.id.textviewWelcomeMessage)).setText(cCommon.getLanguageString(R.string.WELCOME_MESSAGE_2));
                        ((ImageView)layout.findViewById(R.id.imageWelcome)).setImageResource(R.drawable.welcome2);
                        break;
                   }
        }
        return(layout);
    }

    /**
     * Returns the index read from the arguments, which is 0 until onCreate has run.
     */
    public int getPageNumber() {
        return(pageNumber);
    }

}
