/*
 * Builds a labelled toggle: a horizontal row holding a SwitchCompat followed by a TextView whose
 * text follows the switch, showing textOn while checked and textOff otherwise. Every change of the
 * inner switch, whether tapped or set through isChecked, passes through one CompoundButton
 * listener that refreshes the label and then forwards the new state to onCheckedValueListener. The
 * thumb is grey when off and takes the checked colour of the current dominant UI colour when on,
 * while the track stays light grey in both states. enabledComponent disables and fades both child
 * views together.
 */
package com.selvorix.components.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.Gravity
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.selvorix.components.core.CommonFunctions
import com.selvorix.components.core.CommonVariables
import com.selvorix.components.core.FontManager

class FposSwitch(context: Context?) : LinearLayout(context) {

    interface ICheckedValueListener {
        fun onCheckedChanged(v: FposSwitch, isChecked: Boolean)
    }

    /**
     * Called after the label has been updated, for user taps and programmatic changes of isChecked
     * alike; when it is null, nobody is notified.
     */
    var onCheckedValueListener: ICheckedValueListener? = null

    private val switchView: SwitchCompat
    private val label: TextView

    var textOn: String? = ""
        set(value) {
            field = value
            // Only touches the label when this text belongs to the current state; otherwise the
            // new text appears at the next toggle.
            if (isChecked) {
                label.text = value
            }
        }

    var textOff: String? = ""
        set(value) {
            field = value
            if (!isChecked) {
                label.text = value
            }
        }

    init {
        // 1. Configurar el contenedor principal (el LinearLayout que heredamos)
        orientation = HORIZONTAL;
        gravity = Gravity.CENTER_VERTICAL;

        // 2. Inicializar el SwitchCompat
        switchView = SwitchCompat(context!!).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }

        val _colors = getColorStateListForDominant(CommonVariables.getCurrentColor());
        val thumbColorStates = arrayOf(
            intArrayOf(-android.R.attr.state_checked), // Estado UNCHECKED
            intArrayOf(android.R.attr.state_checked)   // Estado CHECKED
        )
        // ColorStateList picks the first spec that matches, so a checked switch skips the
        // unchecked spec and gets the second colour; 0xFFC0C0C0 is the fallback if the dominant
        // list has no checked colour.
        val thumbColors = intArrayOf(
            0xFFC0C0C0.toInt(),   // Color para Apagado
            _colors.getColorForState(intArrayOf(android.R.attr.state_checked), 0xFFC0C0C0.toInt())   // Color para Encendido
        )
        val _thumbTintList = ColorStateList(thumbColorStates, thumbColors)

// --- PISTA (TRACK) ---
// Define los colores para la pista (fondo) en cada estado
        val trackColorStates = arrayOf(
            intArrayOf(-android.R.attr.state_checked), // Estado UNCHECKED
            intArrayOf(android.R.attr.state_checked)   // Estado CHECKED
        )
        // Both entries are the same, so the track does not change colour with the state.
        val trackColors = intArrayOf(
            0xFFE0E0E0.toInt(),
            0xFFE0E0E0.toInt()
        )
        val _trackTintList = ColorStateList(trackColorStates, trackColors)

// --- APLICAR LOS COLORES AL SWITCH ---
        switchView.thumbTintList = _thumbTintList;
        switchView.trackTintList = _trackTintList;
        switchView.typeface = FontManager.getFontBold();

        // CompoundButton only calls this when the value really changes, so assigning the same
        // value back through isChecked does not recurse; it only refreshes the label before the
        // external listener runs.
        switchView.setOnCheckedChangeListener { button: CompoundButton, isChecked: Boolean ->
        this.isChecked = isChecked

            if (onCheckedValueListener != null) {
                onCheckedValueListener!!.onCheckedChanged(this, isChecked)
            }
        }

        addView(switchView)

        // 3. Inicializar el TextView
        label = TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            typeface = FontManager.getFontBold()
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            setPadding(CommonFunctions.dpToPx(2, this@FposSwitch.context), 0, 0, 0)
        }
        // Ponemos el valor por defecto a falso (what the isChecked setter does; the property is
        // declared after this block, so it cannot be assigned here)
        switchView.isChecked = false
        addView(label)
        // The switch starts unchecked and no change event fires, so the initial text must be set
        // directly; textOff is already "" here because its initialiser runs before this block.
        setText(textOff)
    }

    // --- MÉTODOS PÚBLICOS PARA EMULAR LA API DE SWITCHCOMPAT ---

    var isChecked: Boolean
        get() = switchView.isChecked
        set(value) {
            // If the value differs, the switch listener has already updated the label and notified
            // onCheckedValueListener; the text is set again so that an unchanged value still
            // refreshes the label.
            switchView.isChecked = value;
            if (switchView.isChecked)
                this.setText(this.textOn);
            else
                this.setText(this.textOff);
        }

    fun setText(text: String?) {
        label.text = text
    }

    fun setTextColor(color: Int) {
        label.setTextColor(color)
    }

    /**
     * Without a unit, TextView treats the size as sp.
     */
    fun setTextSize(size: Float) {
        label.textSize = size
    }

    fun setTextSize(unit: Int, size: Float) {
        label.setTextSize(unit, size)
    }

    /**
     * Starts as true without running the setter, so the view stays enabled at full alpha until
     * this is first assigned.
     */
    var enabledComponent: Boolean = true
        set(value) {
            field = value
            switchView.isEnabled = value;
            switchView.isClickable = value;
            label.isEnabled = value;
            label.isClickable = value;
            // Alpha is applied to the whole row, so the switch and the label fade together.
            if (value ) {
                this.setAlpha(1f); // Ponemos el Alpha a 100%
            } else {
                this.setAlpha(0.4f); // Ponemos el Alpha a 40%
            }
        }

}
