/*
 * Builds one square employee tile for a scale sales screen. The tile has a centered label with the
 * employee's short name or code, an optional circular photo in the top-right corner, and a bottom
 * strip showing the line count and formatted amount of that employee's pending ticket.
 * createVisualComponent must run first, because it stores the user row and creates the child views
 * that the other methods read and update. updateEmployeeInformation looks up the pending ticket by
 * the row's "Codigo" and, on the main thread, switches the background and shows or hides the
 * strip. Taps and long presses pass that same code to the registered callback.
 */
package com.selvorix.pos.components.sales;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pColors;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.RelativeLayoutParamsFactory;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.themes.api.cInterface;

import de.hdodenhof.circleimageview.CircleImageView;

public class cScaleUserButton extends RelativeLayout {

    /**
     * Both methods receive the "Codigo" value of the tile's user row.
     */
    public interface IScaleUserButtonCallback {
        void onClick(String code);
        void onLongClick(String code);
    }

    /**
     * Stays null until setScaleUserButtonCallback is called; while it is null, both listeners do
     * nothing.
     */
    public IScaleUserButtonCallback callback;

    /**
     * The constructor picks the tile side and photo size in dp: 80 and 36 when
     * pBasics.isPlus8Inch() is true, otherwise 62 and 28.
     */
    public int buttonSizeDp;
    public int imageSizeDp;
    public RelativeLayout containerLayout;
    public TextView ticketsCountView;
    public TextView amountView;
    public CircleImageView userImage;
    /**
     * Set by createVisualComponent. The ticket lookups, the image load and the listeners read
     * "Codigo" from it without a null check, so they need that call first.
     */
    public ContentValues userRow;
    public LinearLayout infoLayout;

    /**
     * The tile is square, sized from buttonSizeDp. The margins are raw pixels, not dp. Clipping is
     * turned off so children may draw past the tile's bounds.
     */
    public cScaleUserButton(Context context) {
        super(context);

        if (pBasics.isPlus8Inch()) {
            buttonSizeDp = 80;
            imageSizeDp = 36;
        } else {
            buttonSizeDp = 62;
            imageSizeDp = 28;
        }

        LayoutParams layoutParams = new LayoutParams(pBasics.DPtoPixels(buttonSizeDp), pBasics.DPtoPixels(buttonSizeDp));
        layoutParams.setMargins(2, 4, 2, 8);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(layoutParams);
        setBackgroundColor(Color.TRANSPARENT);
        setClipToPadding(false);
        setClipChildren(false);
    }

    /**
     * Looks up the pending ticket using cCore.INSTANCE.getTrainingUsuario() and the row's code,
     * and returns its line count, or 0 when no ticket exists.
     */
    private int getNumberOfProducts() {
        int pValue = 0;

        TicketPending pTicketPending = cTicketsPending.INSTANCE.getPendingTicketForEmployee(cCore.INSTANCE.getTrainingUsuario(), userRow.getAsString("Codigo"));
        if (pTicketPending!=null) {
            pValue = pTicketPending.getLinesCount();
        }

        return pValue;
    }

    /**
     * Uses the same lookup as getNumberOfProducts but returns the ticket amount, or 0 when there
     * is no pending ticket.
     */
    private double getTotalAmount() {
        double pValue = 0;

        TicketPending pTicketPending = cTicketsPending.INSTANCE.getPendingTicketForEmployee(cCore.INSTANCE.getTrainingUsuario(), userRow.getAsString("Codigo"));
        if (pTicketPending!=null) {
            pValue = pTicketPending.getAmount();
        }

        return pValue;
    }

    /**
     * Creates the child views, attaches the listeners, then loads the photo and ticket info, and
     * returns this so the call can chain with setScaleUserButtonCallback. Each call adds a fresh
     * set of children, so calling it twice stacks two sets.
     */
    public cScaleUserButton createVisualComponent(ContentValues pUserRow, boolean pIsFirst, boolean pIsLast) {
        userRow = pUserRow;

        // Crear el RelativeLayout contenedor
        containerLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        containerLayout.setLayoutParams(containerParams);
        addView(containerLayout);

        // Texto
        TextView textView = new TextView(getContext());
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, // Ancho ajustado al contenido
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(textParams);
        // The label shows ShortName when pBasics.isNotNullAndEmpty accepts it, otherwise Codigo.
        // With a null row, the label stays empty.
        if (pUserRow!=null) {
            if (pBasics.isNotNullAndEmpty(pUserRow.getAsString("ShortName"))) {
                textView.setText(pUserRow.getAsString("ShortName"));
            } else {
                textView.setText(pUserRow.getAsString("Codigo"));
            }
        }
        textView.setTextColor(Color.WHITE);

        // The listeners go on the tile itself rather than the container, so a press anywhere in
        // the square triggers them.
        setOnClickListener(clickListener);
        setOnLongClickListener(longClickListener);

        containerLayout.addView(textView);

        // Imagen circular en la esquina superior derecha
        userImage = new CircleImageView(getContext());

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                pBasics.DPtoPixels(imageSizeDp), pBasics.DPtoPixels(imageSizeDp)
        );

        // The photo sits top-right and starts hidden; loadUserImage shows it only when a bitmap is
        // decoded. The 1-pixel padding lets the circular background show as a thin rim around the
        // photo.
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_END); // Esquina derecha
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        userImage.setLayoutParams(imageParams);
        userImage.setVisibility(GONE);
        userImage.setBackground(createUserImageBackground());
        userImage.setPadding(1, 1, 1, 1);

        containerLayout.addView(userImage);

        // Crear el contenedor inferior
        infoLayout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams infoParams = RelativeLayoutParamsFactory.createLayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.ALIGN_PARENT_BOTTOM
        );

        infoLayout.setLayoutParams(infoParams);
        infoLayout.setPadding(pBasics.dpToPx(getContext(),2), pBasics.dpToPx(getContext(),4), pBasics.dpToPx(getContext(),2), pBasics.dpToPx(getContext(),4));
        infoLayout.setGravity(Gravity.CENTER);
        infoLayout.setOrientation(LinearLayout.HORIZONTAL);
        // A weight sum of 5 with zero-width children splits the strip 2:3 between count and
        // amount. For example, 200 px of usable width gives 80 px and 120 px.
        infoLayout.setWeightSum(5f);
        infoLayout.setBackground(createInformationDrawable(-7203306, pIsFirst, pIsLast));

        // TextView para el número de productos
        ticketsCountView = new TextView(getContext());
        LinearLayout.LayoutParams ticketsParams = new LinearLayout.LayoutParams(
                0, // Peso proporcional
                LinearLayout.LayoutParams.WRAP_CONTENT,
                2f // 2 de 5
        );
        ticketsCountView.setLayoutParams(ticketsParams);
        ticketsCountView.setGravity(Gravity.CENTER);
        ticketsCountView.setTextColor(Color.WHITE);
        ticketsCountView.setText("");
        ticketsCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

        infoLayout.addView(ticketsCountView);

        // TextView para el importe total
        amountView = new TextView(getContext());
        LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(
                0, // Peso proporcional
                LinearLayout.LayoutParams.WRAP_CONTENT,
                3f // 3 de 5
        );
        amountView.setLayoutParams(amountParams);
        amountView.setGravity(Gravity.CENTER);
        amountView.setTextColor(Color.WHITE);
        amountView.setText("");
        amountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        infoLayout.addView(amountView);

        // Añadir el contenedor inferior al layout principal
        containerLayout.addView(infoLayout);

        // These run last because both write into views created above.
        loadUserImage();
        updateEmployeeInformation();

        return this;
    }

    private boolean getMiniView() {
        return true;
    }

    // establecer fondo según estado
    public StateListDrawable createInformationDrawable(int backgroundColor, boolean isFirst, boolean isLast) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        // Estado presionado
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, createInformationDrawable(backgroundColor, isFirst, isLast, true));
        // Estado normal
        stateListDrawable.addState(new int[]{}, createInformationDrawable(backgroundColor, isFirst, isLast, false));

        return stateListDrawable;
    }

    /**
     * This follows the same pressed-first ordering as createInformationDrawable but uses the fully
     * rounded product shape.
     */
    public StateListDrawable createProductDrawable(int backgroundColor, boolean isFirst, boolean isLast) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        // Estado presionado
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, createProductDrawable(backgroundColor, isFirst, isLast, true));
        // Estado normal
        stateListDrawable.addState(new int[]{}, createProductDrawable(backgroundColor, isFirst, isLast, false));

        return stateListDrawable;
    }

    public final Drawable createUserImageBackground() {
        GradientDrawable circleDrawable = new GradientDrawable();
        circleDrawable.setColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "employeeIconBackground", ""));
        circleDrawable.setCornerRadius(pBasics.DPtoPixels(100)); // Forma de círculo
        circleDrawable.setStroke(1, cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "employeeIconBorder", ""));
        return new LayerDrawable(new Drawable[]{circleDrawable});
    }

    /**
     * When pressed, the fill is darkened once, and the corners are rounded by 10dp. The stroke
     * width is 0, so the stroke color chosen for either state does not draw.
     */
    public LayerDrawable createInformationDrawable(int backgroundColor, boolean isFirst, boolean isLast, boolean pressed) {
        GradientDrawable background = new GradientDrawable();
        if (!pressed) background.setColor(backgroundColor);
        else background.setColor(pBasics.GetDarkerColor(backgroundColor));
        background.setCornerRadius(pBasics.DPtoPixels(10));

        if (!pressed) background.setStroke(0, pBasics.GetDarkerColor(backgroundColor));
        else background.setStroke(0, pBasics.GetDarkerColor(pBasics.GetDarkerColor(backgroundColor)));

        int textColor = pColors.GetTextColorForSpot(backgroundColor);

        return new LayerDrawable(new Drawable[]{background});
    }

    /**
     * This matches createInformationDrawable except for the 100dp corner radius. On a 62dp or 80dp
     * tile, that radius exceeds half the side, so the background becomes a circle.
     */
    public LayerDrawable createProductDrawable(int backgroundColor, boolean isFirst, boolean isLast, boolean pressed) {
        GradientDrawable background = new GradientDrawable();
        if (!pressed) background.setColor(backgroundColor);
        else background.setColor(pBasics.GetDarkerColor(backgroundColor));
        background.setCornerRadius(pBasics.DPtoPixels(100));

        if (!pressed) background.setStroke(0, pBasics.GetDarkerColor(backgroundColor));
        else background.setStroke(0, pBasics.GetDarkerColor(pBasics.GetDarkerColor(backgroundColor)));

        int textColor = pColors.GetTextColorForSpot(backgroundColor);

        return new LayerDrawable(new Drawable[]{background});
    }

    /**
     * The work is posted to the main looper so this can be called from any thread. The ticket
     * lookup runs inside the posted task, so it reflects the store when the task runs, even when
     * the caller is already on the main thread.
     */
    public void updateEmployeeInformation() {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(() -> {
            if (hasPendingTicket()) {
                setPressedBackground();
                showInformation();
            }
            else {
                setNormalBackground();
                hideInformation();
            }
        });
    }

    /**
     * The null check lets this run safely before createVisualComponent has created the container.
     */
    public final void setNormalBackground() {
        if (containerLayout!=null) {
            containerLayout.setBackground(createProductDrawable(-13070788, false, false));
        }
    }

    public final void setPressedBackground() {
        if (containerLayout!=null) {
            containerLayout.setBackground(createProductDrawable(-2937041, false, false));
        }
    }

    /**
     * Returns true when the store returns a ticket for this employee. This choice drives both the
     * background colour and the strip's visibility.
     */
    public final boolean hasPendingTicket() {
        TicketPending pTicketPending = cTicketsPending.INSTANCE.getPendingTicketForEmployee(cCore.INSTANCE.getTrainingUsuario(), userRow.getAsString("Codigo"));
        return (pTicketPending!=null);
    }

    public cScaleUserButton setScaleUserButtonCallback( IScaleUserButtonCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * An exception while reading or decoding the image is handled like a missing image: the photo
     * is hidden and its bitmap cleared.
     */
    public final void loadUserImage() {
        try {
            Bitmap bitmap = pImage.getImageFromBytesNew(cDBUsers.getUserImage(userRow.getAsString("Codigo")));
            if (bitmap!=null) {
                userImage.setVisibility(VISIBLE);
                userImage.setImageBitmap(bitmap);
            }
            else {
                userImage.setVisibility(GONE);
                userImage.setImageBitmap(null);
            }
        }
        catch (Exception ignored) {
            userImage.setVisibility(GONE);
            userImage.setImageBitmap(null);
        }
    }

    /**
     * The count is prefixed with "+", so 3 lines shows "+3". The amount uses the shared number
     * format from psCommon.
     */
    public final void showInformation() {
        if (infoLayout!=null) infoLayout.setVisibility(VISIBLE);
        if (ticketsCountView!=null) ticketsCountView.setText("+"+String.valueOf(getNumberOfProducts()));
        if (amountView!=null) amountView.setText(psCommon.INSTANCE.getNFormat().format(getTotalAmount()));
    }

    /**
     * Clearing the texts means stale figures never appear if the strip is shown again before
     * showInformation refills it.
     */
    public final void hideInformation() {
        if (infoLayout!=null) infoLayout.setVisibility(GONE);
        if (ticketsCountView!=null) ticketsCountView.setText("");
        if (amountView!=null) amountView.setText("");
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback!=null) {
                callback.onClick(userRow.getAsString("Codigo"));
            }
        }
    };

    /**
     * Returning true consumes the long press, so no click fires when the finger lifts.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (callback!=null) {
                callback.onLongClick(userRow.getAsString("Codigo"));
            }

            return true;
        }
    };

}
