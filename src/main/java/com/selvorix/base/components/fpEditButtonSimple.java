/*
 * Builds one full-size Button for a form control and styles it from the editor's web class. A
 * first switch either styles the thin action classes directly (mixed-case caption) and leaves kind
 * empty, or maps a class to a short kind code; a second switch turns the code into a background,
 * an upper-case caption and a text colour. Without an editor the button only gets a green
 * background and no text. Clicks report this control and its editor to onControlClickListener, and
 * setCaption keeps the button text in step. The control holds no value: GetValue returns null and
 * SetValue does nothing.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import androidx.appcompat.content.res.AppCompatResources;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.components.ui.UiFunctions;
import com.selvorix.pos.themes.api.cInterface;

public class fpEditButtonSimple extends fpEditBaseControl {
    /**
     * Null until CreateVisualComponent runs, which is why setCaption checks it before writing
     * text.
     */
    public Button button;

    public fpEditButtonSimple(Context context) {
        super(context);
    }

    @Override
    public void CreateVisualComponent() {
        super.CreateVisualComponent();

        button = new Button(context);

        button.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // Both screen sizes get 14sp; only the kiosk kinds below change the size.
        if (!pBasics.isPlus8Inch())
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        else
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        contentView.addView(button);

        button.setOnClickListener(new DebounceClickListener(view-> onButtonClick(view)));

        button.setTypeface(psCommon.INSTANCE.getTf_Bold());

        if (this.getEditor() != null) {

            // Stays empty for unlisted web classes, so neither switch styles them: the button
            // keeps its default look and gets no text here.
            String kind = "";

            // getWebClass() must not be null here, since a switch on a null String throws
            // NullPointerException.
            switch (this.getEditor().getWebClass()){
                case "INSERT": {
                    kind = "B";
                    break;
                }
                case "MODIFY": {
                    kind = "G";
                    break;
                }
                case "SELECT": {
                    kind = "O";
                    break;
                }
                case "PURPLE": {
                    kind = "PP";
                    break;
                }
                case "CANCEL": {
                    kind = "R";
                    break;
                }
                case "DUMMY":{
                    kind = "D";
                    break;
                }
                case "KIOSK_OK":{
                    kind = "KO";
                    break;
                }
                case "KIOSK_CANCEL":{
                    kind = "KC";
                    break;
                }
                case "KIOSK_NEUTRAL":{
                    kind = "KN";
                    break;
                }
                // The three cancel classes share a red outlined style; removing the state list
                // animator drops the pressed elevation change, and kind is cleared so the second
                // switch leaves this styling alone.
                case "INSERT_CANCEL":case "EDIT_CANCEL":case "UNBOUND_CANCEL":{
                    button.setBackgroundResource(com.selvorix.components.messages.R.drawable.btn_fpos_thin_secondary_red);
                    button.setText(getCaption());
                    button.setStateListAnimator(null);
                    button.setAllCaps(false);
                    button.setTextColor(AppCompatResources.getColorStateList(getContext(),com.selvorix.components.messages.R.color.textcolor));

                    kind = "";
                    break;
                }
                case "INSERT_OK":{
                    button.setBackgroundResource(com.selvorix.components.messages.R.drawable.btn_fpos_thin_blue);
                    button.setText(getCaption());
                    button.setTextColor(Color.WHITE);
                    button.setAllCaps(false);

                    kind = "";
                    break;
                }
                case "EDIT_DELETE":{
                    button.setBackgroundResource(com.selvorix.components.messages.R.drawable.btn_fpos_thin_secondary_orange);
                    button.setText(getCaption());
                    button.setStateListAnimator(null);
                    button.setAllCaps(false);
                    button.setTextColor(AppCompatResources.getColorStateList(getContext(),com.selvorix.components.messages.R.color.textcolor));

                    kind = "";
                    break;
                }
                case "EDIT_OK":{
                    button.setBackgroundResource(com.selvorix.components.messages.R.drawable.btn_fpos_thin_green);
                    button.setText(getCaption());
                    button.setTextColor(Color.WHITE);
                    button.setAllCaps(false);

                    kind = "";
                    break;
                }
                // UNBOUND_OK takes its background from UiFunctions rather than a fixed drawable,
                // keeping the caption in its own case.
                case "UNBOUND_OK":{
                    button.setBackgroundResource(UiFunctions.Companion.getResourceForRegularButtons());
                    button.setText(getCaption());
                    button.setTextColor(Color.WHITE);
                    button.setAllCaps(false);

                    kind = "";
                    break;
                }

                default:break;
            }

            // Every kind here upper-cases the caption; for example, web class MODIFY maps to G and
            // a caption of "save" shows as "SAVE" on the thin green background.
            switch (kind){
                case "B":
                    button.setBackgroundResource(com.selvorix.components.messages.R.drawable.btn_fpos_thin_blue);
                    button.setText(getCaption().toUpperCase());
                    button.setTextColor(Color.WHITE);
                    break;
                case "G":
                    button.setBackgroundResource(com.selvorix.components.messages.R.drawable.btn_fpos_thin_green);
                    button.setText(getCaption().toUpperCase());
                    button.setTextColor(Color.WHITE);
                    break;
                case "PP":
                    button.setBackgroundResource(R.drawable.btn_components_fpos_purple);
                    button.setText(getCaption().toUpperCase());
                    button.setTextColor(Color.WHITE);
                    break;
                case "R":
                    button.setBackgroundResource(com.selvorix.components.messages.R.drawable.btn_fpos_thin_red);
                    button.setText(getCaption().toUpperCase());
                    button.setTextColor(Color.WHITE);
                    break;
                case "O":
                    button.setBackgroundResource(com.selvorix.components.messages.R.drawable.btn_fpos_thin_orange);
                    button.setText(getCaption().toUpperCase());
                    button.setTextColor(Color.WHITE);
                    break;
                // The dummy kind sets the text but colours it transparent, so the button keeps its
                // size without showing a label.
                case "D":
                    button.setBackgroundResource(R.drawable.btn_components_dummy);
                    button.setText(getCaption().toUpperCase());
                    button.setTextColor(Color.TRANSPARENT);
                    break;
                // KIOSK_OK and KIOSK_NEUTRAL both take the ok selector and only KIOSK_CANCEL takes
                // the cancel one; the kiosk size checks then replace the 14sp size with 16, 19 or
                // 23sp, after which control falls into default, which only breaks.
                case "KO":case "KC":case "KN":
                    if (pBasics.isEquals(this.getEditor().getWebClass(),"KIOSK_OK"))
                        button.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "kiosk_button_selector_ok", ""));
                    else
                    if (pBasics.isEquals(this.getEditor().getWebClass(),"KIOSK_CANCEL"))
                        button.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "kiosk_button_selector_cancel", ""));
                    else
                        button.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "kiosk_button_selector_ok", ""));
                    button.setText(getCaption().toUpperCase());
                    button.setTextColor(Color.WHITE);
                    if (pBasics.isMiniKiosk())
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    else
                    if (pBasics.isMediumKiosk())
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    else
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);


                default:
                    break;
            }
        } else button.setBackgroundResource(R.drawable.btn_components_green);
    }

    @Override
    public Object GetValue() {
        return null;
    }

    @Override
    public void SetValue(Object objValue) {

    }

    /**
     * Ignores the tapped view and reports this control and its editor to the listener if one is
     * set.
     */
    public final void onButtonClick(View v){
        if (onControlClickListener!=null)
            onControlClickListener.onClick(this,getEditor());
    }

    /**
     * Returns null if called before CreateVisualComponent.
     */
    public Button getButtonComponent() {
        return button;
    }

    @Override
    public void setCaption(String caption){
        super.setCaption(caption);
        if (button!=null)
            button.setText(caption);
    }
}
