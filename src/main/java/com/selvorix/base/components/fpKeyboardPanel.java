/*
 * Builds an on-screen keypad from named regions of key definitions and shows the region selected
 * with setPage as a grid of button views under a one-line visor that collects typed text. Callers
 * register regions and keys through AddKeyRegion and KeyRegion.addKey, may set one special key
 * with AddSpecialKey, then call CreateVisualComponent, which builds the visor and attaches the
 * panel. Each page switch runs constructPage: it rebuilds the shared buttons list from the
 * region's definitions, then lays them out row by row in keyTable. Key clicks update the visor and
 * are forwarded to up to two OnKeyboardPanelListener instances. A long press cycles how keys are
 * drawn, and that choice is saved per prefsKey in SharedPreferences.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.components.core.DebounceClickListener;

import java.util.ArrayList;

public abstract class fpKeyboardPanel extends LinearLayout {
  /**
   * When true, the saved button mode is ignored and FIXED_KEYBOARD_MODE is applied by both
   * RecoverSavedButtonMode and SelectNextButtonMode; only the three-argument constructor sets it.
   */
  protected boolean IS_FIXED_KEYBOARDMODE = false;
  public String prefsKey;

  /**
   * Optional per-row weights for buildButtons; when set it must hold at least rowCount entries,
   * because it is indexed by row number.
   */
  protected float[] ROWS_HEIGHTS;

  public boolean RESIZE_VISTA_SUPERIOR = true;

  public boolean isMaxi = false;

  public enum gsKeyboardPanelKeyButtonKindEnum {
    Key,
    Delete,
    Enter,
    Custom,
    Dummy,
    Empty;

    /**
     * Returns a new array holding the six kinds in declaration order.
     */
    public static gsKeyboardPanelKeyButtonKindEnum[] getAll() {
      gsKeyboardPanelKeyButtonKindEnum[] values = {Key, Delete, Enter, Custom, Dummy, Empty};
      return values;
    }
  }

  /**
   * Holds the text of the last clicked key, not the visor contents; the click listeners set it and
   * then pass it to onKeyPress as pressedValue.
   */
  public String visorValue;
  public TextView visorText;

  /**
   * Stores the data for one key; the live fpKeyboardPanelKey views are built from it by
   * transferInternalTable, so edits here only show after a page rebuild or a refresh call.
   */
  public class KeyDefinition {
    public String code;
    public String text;

    public boolean enabled = true;
    public boolean fillState = false;
    public boolean hasStates = false;
    public Drawable image;

    public gsKeyboardPanelKeyButtonKindEnum buttonKind;
    public boolean doubleSize = false;

    public pEnum.gsKeyboardPanelKeyButtonColorEnum buttonColor = pEnum.gsKeyboardPanelKeyButtonColorEnum.Common;
    public int colspan = 1;

    /**
     * The alt fields describe the key's second state and are only used when hasStates is true.
     */
    public String altCode;
    public String altText;
    public Drawable altImage;

    public boolean altEnabled = true;

    public gsKeyboardPanelKeyButtonKindEnum altButtonKind;
    public int altColspan = 1;
    public pEnum.gsKeyboardPanelKeyButtonColorEnum altButtonColor = pEnum.gsKeyboardPanelKeyButtonColorEnum.Common;

    public String readableText = null;
    public String readableAltText = null;

    public boolean debounceClickEnabled = false;

    /**
     * Turns on the second state and fills its code, text, image and kind; altButtonColor and
     * altColspan keep their defaults of Common and 1 unless they are set directly.
     */
    public KeyDefinition addKeyOnFill(String altCode, String altText, Drawable altImage, gsKeyboardPanelKeyButtonKindEnum gsKeyBoardPanelKeyButtonKindEnum) {
      this.hasStates = true;
      this.altCode = altCode;
      this.altText = altText;
      this.altImage = altImage;

      this.altButtonKind = gsKeyBoardPanelKeyButtonKindEnum;

      return this;
    }

    public KeyDefinition enableDebouncedClick() {
      this.debounceClickEnabled = true;

      return this;
    }

    public KeyDefinition setButtonColor(pEnum.gsKeyboardPanelKeyButtonColorEnum gsKeyboardPanelKeyButtonColorEnum) {
      this.buttonColor = gsKeyboardPanelKeyButtonColorEnum;
      return this;
    }

    public KeyDefinition setReadableText(String readableText) {
      this.readableText = readableText;
      return this;
    }

    public KeyDefinition setReadableAltText(String readableText) {
      this.readableAltText = readableText;
      return this;
    }
  }

  public interface OnKeyboardPanelListener {
    public void onKeyPress(String pressedValue, fpKeyboardPanelKey key);
    public void onPageSelected(String lastOption, String selectedOption);
  }
  public interface OnKeyboardClearListener {
    public void onKeyboardClear();
  }

  public interface OnVisorChangedListener {
    public void onVisorChanged(String newValue);
  }

  public OnVisorChangedListener visorChangedListener;
  public OnKeyboardClearListener keyboardClearListener;

  /**
   * Describes one page of keys: an id and name for lookup, grid dimensions, and keys in row-major
   * order, where index = row * columns + column.
   */
  public class KeyRegion {
    public String name;
    public int id;

    public boolean mVisorVisible = true;
    public boolean mTextoAdaptivo = false;
    public boolean mSimulateVisor = false;

    public ArrayList<KeyDefinition> keys;
    /**
     * Both dimensions default to 5, so a region that never calls setNumColumns or setNumRows needs
     * 25 keys to fill its grid.
     */
    public int columns = 5;
    public int rows = 5;

    public KeyRegion() {
      keys = new ArrayList<KeyDefinition>();
    }

    public int getNumColumns() {
      return this.columns;
    }

    public int getNumRows() {
      return this.rows;
    }

    public void setNumColumns(int columnCount) {
      this.columns = columnCount;
    }

    public void setNumRows(int rowCount) {
      this.rows = rowCount;
    }

    /**
     * Each overload appends to keys, so the order of calls sets each key's grid slot; the returned
     * definition can be chained, for example with addKeyOnFill.
     */
    public KeyDefinition addKey(String code, String text, Drawable image, gsKeyboardPanelKeyButtonKindEnum gsKeyboardPanelKeyButtonKindEnum) {
      KeyDefinition ret = new KeyDefinition();

      ret.code = code;
      ret.text = text;
      ret.image = image;
      ret.buttonKind = gsKeyboardPanelKeyButtonKindEnum;

      keys.add(ret);

      return ret;
    }

    public KeyDefinition addKey(String code, String text, Drawable image, gsKeyboardPanelKeyButtonKindEnum gsKeyboardPanelKeyButtonKindEnum, pEnum.gsKeyboardPanelKeyButtonColorEnum gsKeyBoardPanelKeyButtonColorEnum) {
      KeyDefinition ret = new KeyDefinition();

      ret.code = code;
      ret.text = text;
      ret.image = image;
      ret.buttonKind = gsKeyboardPanelKeyButtonKindEnum;
      ret.buttonColor = gsKeyBoardPanelKeyButtonColorEnum;

      keys.add(ret);

      return ret;
    }

    public KeyDefinition addKey(String code, String text, Drawable image, gsKeyboardPanelKeyButtonKindEnum gsKeyboardPanelKeyButtonKindEnum, pEnum.gsKeyboardPanelKeyButtonColorEnum gsKeyBoardPanelKeyButtonColorEnum, int colspan) {
      KeyDefinition ret = new KeyDefinition();

      ret.code = code;
      ret.text = text;
      ret.image = image;
      ret.buttonKind = gsKeyboardPanelKeyButtonKindEnum;
      ret.buttonColor = gsKeyBoardPanelKeyButtonColorEnum;
      ret.colspan = colspan;

      keys.add(ret);

      return ret;
    }
  }

  public ArrayList<KeyRegion> regions;
  /**
   * Only one special key is kept, and a later AddSpecialKey call replaces it; it is turned into a
   * view only by CreateVisualComponent, so it must be set before that call.
   */
  protected KeyDefinition SpecialKey = null;
  protected fpKeyboardPanelKey SpecialKeyComponent = null;

  public TableLayout rowsTable;
  public ViewGroup holder;
  public ViewGroup parentGroup;
  public LinearLayout visorLayout;

  /**
   * Holds the key views of the current page in the same order as the region's keys;
   * transferInternalTable clears and refills it on every page build.
   */
  public ArrayList<fpKeyboardPanelKey> buttons = new ArrayList<fpKeyboardPanelKey>();
  public LinearLayout[] buttonRows;

  protected boolean UPPER_HAS_PARENT = true;

  public fpKeyboardPanelKey.gsKeyboardPanelKeyButtonMode buttonMode = fpKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Icon;

  /**
   * Row height in pixels: 50dp on a landscape cash register or a screen over six inches, and 40dp
   * otherwise; constructPage and buildButtons both use it.
   */
  private int getRowHeight() {
    if (pBasics.isLandscapeCashRegister()) {
      return pBasics.DPtoPixels(50);
    } else {
      if (pBasics.isPlus6Inch()) {
        return pBasics.DPtoPixels(50);
      } else
        return pBasics.DPtoPixels(40);
    }
  }

  public LinearLayout buttonsContainer;
  public TableLayout keyTable;

  public LinearLayout specialKeyContainer;

  public boolean compactLayout = true;
  public abstract String getDefaultKeyboard();
  public Boolean falseValue = false;

  protected fpKeyboardPanelKey.gsKeyboardPanelKeyButtonMode FIXED_KEYBOARD_MODE;

  /**
   * Fixed-mode constructor: the flag and mode are set before RecoverSavedButtonMode, so the stored
   * preference is skipped and the given mode is applied.
   */
  public fpKeyboardPanel(Context context, String prefsKey, fpKeyboardPanelKey.gsKeyboardPanelKeyButtonMode keyboardButtonMode) {
    super(context);

    this.context = context;
    this.prefsKey = prefsKey;
    this.IS_FIXED_KEYBOARDMODE = true;
    this.FIXED_KEYBOARD_MODE = keyboardButtonMode;

    regions = new ArrayList<KeyRegion>();

    // Runs after the field initializers, so buttons is an empty list here and setKeyMode has no
    // keys to update yet.
    RecoverSavedButtonMode();
    setOrientation(VERTICAL);

    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    LinearLayout.LayoutParams params;

    // Height starts at 0 and stays there until constructPage sizes the panel for the selected
    // region.
    params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        0);
    setLayoutParams(params);
  }

  public fpKeyboardPanel(Context context, String prefsKey) {
    super(context);

    this.context = context;
    this.prefsKey = prefsKey;

    regions = new ArrayList<KeyRegion>();

    RecoverSavedButtonMode();
    setOrientation(VERTICAL);

    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    LinearLayout.LayoutParams params;

    params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        0);
    setLayoutParams(params);
  }

  /**
   * Call order matters: regions and the special key must already be registered, because this
   * method ends by calling setPage, which builds the page straight away.
   */
  public void CreateVisualComponent(ViewGroup parentGroup, AppCompatActivity activity, String currentKeyboard, ViewGroup holder) {

    this.holder = holder;
    this.parentGroup = parentGroup;

    LinearLayout temp;
    LinearLayout.LayoutParams params;

    visorLayout = new LinearLayout(this.context);

    visorLayout.setPadding(0, 2, 0, 2);
    visorLayout.setGravity(Gravity.CENTER_VERTICAL);
    visorLayout.setOrientation(LinearLayout.HORIZONTAL);
    // The visor row is split into columnCount weight units, so it lines up with the key columns of
    // a grid that has the same width.
    visorLayout.setWeightSum(this.columnCount);

    params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        getRowHeight()
    );
    params.setMargins(0, 0, 0, 0);
    visorLayout.setLayoutParams(params);

    specialKeyContainer = null;
    if (SpecialKey != null) {
        specialKeyContainer = new LinearLayout(this.context);
        specialKeyContainer.setId(View.generateViewId());

        // This overload adds the view to buttons, but the setPage call at the end of this method
        // clears that list in transferInternalTable, so the special key is afterwards reached only
        // through SpecialKeyComponent.
        SpecialKeyComponent = this.addKey(SpecialKey.code, SpecialKey.text, SpecialKey.image, SpecialKey.buttonKind, SpecialKey.readableText, SpecialKey.readableAltText, false);
        SpecialKeyComponent.setRoundness(true, true, true, true);
        SpecialKeyComponent.setButtonColor(SpecialKey.buttonColor);
        SpecialKeyComponent.setColspan(SpecialKey.colspan);
        SpecialKeyComponent.setEnabled(SpecialKey.enabled);
        SpecialKeyComponent.setClickable(SpecialKey.enabled);
        SpecialKeyComponent.setKeyboardButtonMode(getKeyboardButtonMode());
        if (SpecialKey.enabled)
          SpecialKeyComponent.setAlpha(1.0f);
        else
          SpecialKeyComponent.setAlpha(0.2f);

        if (SpecialKey.hasStates) {
          fpKeyboardPanelKey altKey = SpecialKeyComponent.AddKeyOnFill(SpecialKey.altCode, SpecialKey.altText, SpecialKey.altImage, SpecialKey.altButtonKind);
          altKey.setButtonColor(SpecialKey.altButtonColor);
          altKey.setColspan(SpecialKey.altColspan);
        }

        params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1
                );
        specialKeyContainer.setLayoutParams(params);
        specialKeyContainer.addView(SpecialKeyComponent);
    }
    else
      SpecialKeyComponent = null;

    temp = new LinearLayout(this.context);
    temp.setBackgroundResource(cComponentsCommon.INSTANCE.getMasterDrawableThemeResource("my_closedborderbuttonbotonera_editor"));
    // With a special key the visor box takes columnCount - 1 weight units and the key's container
    // takes 1; for example, with 5 columns the visor gets 4/5 of the width.
    if (SpecialKey != null)
      params = new LinearLayout.LayoutParams(
        0,
        LinearLayout.LayoutParams.WRAP_CONTENT,
        this.columnCount - 1);
    else
      params = new LinearLayout.LayoutParams(
              0,
              LinearLayout.LayoutParams.WRAP_CONTENT,
              this.columnCount);

    if (SpecialKey != null)
      params.setMargins(2, 2, 5, 2);
    else
      params.setMargins(2, 2, 2, 2);

    temp.setLayoutParams(params);
    this.visorText = new TextView(this.context);
    params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    );
    // On other devices the one-argument setTextSize is used, which Android measures in scaled
    // pixels.
    if (pBasics.isLandscapeCashRegister())
      this.visorText.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
    else this.visorText.setTextSize(25);
    this.visorText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    this.visorText.setTextColor(Color.BLACK);
    this.visorText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    this.visorText.setLines(1);
    this.visorText.setSingleLine();
    this.visorText.setText("");
    this.visorText.setLayoutParams(params);
    temp.addView(this.visorText);
    visorLayout.addView(temp);

    if (SpecialKey != null)
      visorLayout.addView(specialKeyContainer);

    this.addView(visorLayout);
    // Hidden at first; constructPage shows it when the selected region has mVisorVisible set.
    visorLayout.setVisibility(View.GONE);


    if (!this.compactLayout) {
      params = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);
    } else {
      params = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    params.setMargins(0, 0, 0, 0);

    keyTable = new TableLayout(this.context);

    keyTable.setLayoutParams(params);
    this.addView(keyTable);
    // The panel attaches itself to parentGroup here, so this method must be called only once per
    // panel.
    parentGroup.addView(this);

    // "*" selects the default keyboard; a name that matches no region leaves the page unbuilt.
    this.setPage(currentKeyboard);
  }

  public KeyRegion AddKeyRegion(int id, String name) {
    KeyRegion ret = new KeyRegion();

    ret.id = id;
    ret.name = name;

    regions.add(ret);

    return ret;
  }

  /**
   * Id 0 is redirected to the region named by getDefaultKeyboard, so the starting currentPage of 0
   * resolves to the default region; other ids return the first match or null.
   */
  public KeyRegion GetRegionById(int id) {
    if (id == 0)
      return GetRegionByName(this.getDefaultKeyboard());

    for (KeyRegion r: regions) {
      if (r.id == id)
        return r;
    }

    return null;
  }

  public KeyRegion GetRegionByName(String name) {
    for (KeyRegion r: regions) {
      if (pBasics.isEquals(r.name, name))
        return r;
    }

    return null;
  }

  public ArrayList<fpKeyboardPanelKey> getButtons() {
    return buttons;
  }

  public void setButtons(ArrayList<fpKeyboardPanelKey> buttons) {
    this.buttons = buttons;
  }

  public int columnCount = 5;
  public int rowCount = 5;
  public LayoutInflater inflater;

  /**
   * Sets the grid size used by buildButtons; rowsTable is the table that buildButtons fills.
   */
  public void setDimensions(int columns, int rows, TableLayout table) {
    columnCount = columns;
    rowCount = rows;

    rowsTable = table;
  }

  public boolean built = false;
  /**
   * Shared by every key, so a long press on any key cycles the display mode of the whole panel.
   */
  public View.OnLongClickListener longClickListener= new View.OnLongClickListener() {
    @Override
    public boolean onLongClick(View v) {
      SelectNextButtonMode();
      return true;
    }
  };

  /**
   * Handles clicks the same way as clickListener, but through a DebounceClickListener built with
   * the argument 1000; only keys whose definition called enableDebouncedClick get it.
   */
  public DebounceClickListener debouncedClickListener = new DebounceClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      fpKeyboardPanel.setVisorValue(fpKeyboardPanel.this, ((fpKeyboardPanelKey) v).getText());
      if (((fpKeyboardPanelKey) v).getButtonKind() != gsKeyboardPanelKeyButtonKindEnum.Custom)
        appendToVisor(visorValue);
      if (((fpKeyboardPanelKey) v).getButtonKind() == gsKeyboardPanelKeyButtonKindEnum.Delete)
        clearValue();

      if (keyPressListener != null)
        keyPressListener.onKeyPress(visorValue, (fpKeyboardPanelKey) v);

      if (keyPressListener2 != null)
        keyPressListener2.onKeyPress(visorValue, (fpKeyboardPanelKey) v);
    }
  }, 1000);

  public View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The key's display text becomes visorValue; for a non-Custom key it is also appended, so
      // pressing a key with text "7" when the visor shows "1" gives "17".
      fpKeyboardPanel.setVisorValue(fpKeyboardPanel.this, ((fpKeyboardPanelKey) v).getText());
      if (((fpKeyboardPanelKey) v).getButtonKind() != gsKeyboardPanelKeyButtonKindEnum.Custom)
        appendToVisor(visorValue);
      // Delete keys clear the visor after the append step; Custom keys skip the append and only
      // reach the listeners.
      if (((fpKeyboardPanelKey) v).getButtonKind() == gsKeyboardPanelKeyButtonKindEnum.Delete)
        clearValue();

      // Both listeners get visorValue, which is the pressed key's text, not the whole visor
      // string.
      if (keyPressListener != null)
        keyPressListener.onKeyPress(visorValue, (fpKeyboardPanelKey) v);

      if (keyPressListener2 != null)
        keyPressListener2.onKeyPress(visorValue, (fpKeyboardPanelKey) v);
    }
  };

  public OnKeyboardPanelListener keyPressListener = null;
  public OnKeyboardPanelListener keyPressListener2 = null;

  public void setOnKeyboardClearListener(OnKeyboardClearListener mKeyboardClearListener) {
    keyboardClearListener = mKeyboardClearListener;
  }

  public void setOnVisorChangeListener(OnVisorChangedListener mVisorChangedListener) {
    visorChangedListener = mVisorChangedListener;
  }

  public void setOnKeyboardPanelListener(OnKeyboardPanelListener mKeyPressListener) {
    keyPressListener = mKeyPressListener;
  }

  public void setOnKeyboardPanelListener2(OnKeyboardPanelListener mKeyPressListener) {
    keyPressListener2 = mKeyPressListener;
  }

  public static String getVisorValue(fpKeyboardPanel keyboardPanel) {
    return keyboardPanel.visorValue;
  }

  public static TextView getVisorText(fpKeyboardPanel keyboardPanel) {
    return keyboardPanel.visorText;
  }

  public static void setVisorValue(fpKeyboardPanel keyboardPanel, String newValue) {
    keyboardPanel.visorValue = newValue;
  }

  /**
   * Appends code with the same rules as a typed key, including the "del" and "enter" handling in
   * appendToVisor, but no key listener is notified.
   */
  public static void pressKey(fpKeyboardPanel keyboardPanel, String code) {
    keyboardPanel.appendToVisor(code);
  }

  /**
   * Returns false before CreateVisualComponent has created the visor.
   */
  public boolean isTextEntered() {
    if (visorText != null) {
      return pBasics.isNotNullAndEmpty((String) visorText.getText());
    } else
      return false;
  }

  /**
   * Any failure, such as empty or non-numeric text or a missing visor, returns 0; for example,
   * "12.5" gives 12.5 and "" gives 0.
   */
  public double getValueAsDouble() {
    try {
      return Double.valueOf((String) visorText.getText());
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * "del" in any case clears the visor and "enter" in any case adds nothing; other text is
   * appended and the change listener gets the full new visor text.
   */
  public final void appendToVisor(String str) {
    if (str.equalsIgnoreCase("del")) {
      clearValue();
      fireOnVisorChangeListener("");
      return;
    }

    if (str.equalsIgnoreCase("enter"))
      return;

    visorText.setText(visorText.getText() + str);
    fireOnVisorChangeListener(visorText.getText().toString());

    // Once the visor has content every key switches to its fill state, and it switches back when
    // the visor is empty.
    if (pBasics.isNotNullAndEmpty(getValueAsString()))
      setModeAlt();
    else
      setModeNormal();
  }

  /**
   * Listeners are notified first and the text is cleared by a Handler post, so the visor still
   * shows its old text until the posted task runs on the looper.
   */
  public void clearValue() {
    if (keyboardClearListener != null)
      keyboardClearListener.onKeyboardClear();

    fireOnVisorChangeListener("");

    if (visorText != null) {
      Handler handler = new Handler();
      handler.post(new Runnable() {
        @Override
        public void run() {
          getVisorText(fpKeyboardPanel.this).setText("");
          visorText.setVisibility(View.GONE);
          visorText.setVisibility(View.VISIBLE);
        }
      });
    }

    setModeNormal();
  }

  /**
   * All three special-key variants build a fresh definition and replace SpecialKey; this one keeps
   * the default color and a colspan of 1.
   */
  public KeyDefinition AddSpecialKey(String code, String text, Drawable image, gsKeyboardPanelKeyButtonKindEnum gsKeyboardPanelKeyButtonKindEnum) {
    KeyDefinition ret = new KeyDefinition();

    ret.code = code;
    ret.text = text;
    ret.image = image;
    ret.buttonKind = gsKeyboardPanelKeyButtonKindEnum;

    SpecialKey = ret;

    return ret;
  }

  public KeyDefinition AddSpecialKey(String code, String text, Drawable image, gsKeyboardPanelKeyButtonKindEnum gsKeyboardPanelKeyButtonKindEnum, pEnum.gsKeyboardPanelKeyButtonColorEnum gsKeyboardPanelKeyButtonColorEnum) {
    KeyDefinition ret = new KeyDefinition();

    ret.code = code;
    ret.text = text;
    ret.image = image;
    ret.buttonKind = gsKeyboardPanelKeyButtonKindEnum;
    ret.buttonColor = gsKeyboardPanelKeyButtonColorEnum;

    SpecialKey = ret;

    return ret;
  }

  /**
   * Same as AddSpecialKey but also sets colspan, which CreateVisualComponent copies to the special
   * key view.
   */
  public KeyDefinition AddspecialKey(String code, String text, Drawable image, gsKeyboardPanelKeyButtonKindEnum gsKeyboardPanelKeyButtonKindEnum, pEnum.gsKeyboardPanelKeyButtonColorEnum gsKeyboardPanelKeyButtonColorEnum, int colspan) {
    KeyDefinition ret = new KeyDefinition();

    ret.code = code;
    ret.text = text;
    ret.image = image;
    ret.buttonKind = gsKeyboardPanelKeyButtonKindEnum;
    ret.buttonColor = gsKeyboardPanelKeyButtonColorEnum;
    ret.colspan = colspan;

    SpecialKey = ret;

    return ret;
  }

  /**
   * Copies enabled state, image and readable text from the current region's definitions onto the
   * existing views, matching by code, and leaves layout untouched; use it after setKeyState,
   * setKeyIcon or setKeyReadableText.
   */
  public void refreshCurrentKeyboard() {
    KeyRegion region = GetRegionById(currentPage);
    if (region == null)
      return;

    for (fpKeyboardPanelKey ks: buttons) {
      // Every definition is compared with every view, so if codes repeat, each matching view takes
      // the values of the last matching definition.
      for (KeyDefinition kd: region.keys) {
        if (pBasics.isEquals(ks.getCode(), kd.code)) {
          ks.setEnabled(kd.enabled);
          ks.setClickable(kd.enabled);
          if (kd.enabled)
            ks.setAlpha(1.0f);
          else
            ks.setAlpha(0.2f);
          ks.setImage(kd.image);
          ks.setReadableText(kd.readableText);
        }
      }
    }
  }

  /**
   * Like refreshCurrentKeyboard, but it leaves the image alone and calls redrawButton on each
   * matched key after updating it.
   */
  public void refreshCurrentKeyboardWithReadableText() {
    KeyRegion region = GetRegionById(currentPage);
    if (region == null)
      return;

    for (fpKeyboardPanelKey ks: buttons) {
      for (KeyDefinition kd: region.keys) {
        if (pBasics.isEquals(ks.getCode(), kd.code)) {
          ks.setEnabled(kd.enabled);
          ks.setClickable(kd.enabled);
          ks.setReadableText(kd.readableText);
          if (kd.enabled)
            ks.setAlpha(1.0f);
          else
            ks.setAlpha(0.2f);
          ks.redrawButton();
        }
      }
    }
  }

  /**
   * Rebuilds the visible page: sizes the panel, toggles the visor, empties the old cells,
   * recreates the key views, then lays them out.
   */
  public void constructPage() {
    int actualtotalrows=0;
    KeyRegion region = GetRegionById(currentPage);
    if (region!=null) {
      actualtotalrows = region.getNumRows();
      if (region.mVisorVisible)
        actualtotalrows++;
      // Panel height is row height times rows, plus one row for the visor; for example, 4 key rows
      // with a visor at 40dp give 5 × 40dp.
      int minutes = getRowHeight() * actualtotalrows;
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
              LayoutParams.MATCH_PARENT,
              minutes
      );
      setLayoutParams(params);
      if (region.mVisorVisible)
        visorLayout.setVisibility(View.VISIBLE);
      else
        visorLayout.setVisibility(View.GONE);
    }

    // This runs before setDimensions, so the loop uses the old dimensions, which match the length
    // buttonRows was given in buildButtons.
    if (buttonRows != null) {
      for (int x = 0; x < columnCount * rowCount; x++) {
        if (buttonRows[x] != null) {
          buttonRows[x].removeAllViews();
        }
      }
    }

    // If no region matches currentPage, buttons is left empty and the grid is set to 0 by 0.
    transferInternalTable();

    if (region != null)
      setDimensions(region.getNumColumns(), region.getNumRows(), keyTable);
    else
      setDimensions(0, 0, keyTable);

    // buildButtons does nothing while built is true, so the flag must be reset before it is
    // called.
    built = false;
    buildButtons();

    if (this.buttons == null)
      return;

    int iCount = this.buttons.size();
  }
  /**
   * Creates one view per definition of the current region, in order, and sets its corners, color,
   * span, enabled look, display mode and optional alt state.
   */
  public void transferInternalTable() {
    buttons.clear();

    if (GetRegionById(currentPage) != null) {
      int numRows = GetRegionById(currentPage).getNumRows();
      int numColumns = GetRegionById(currentPage).getNumColumns();

      boolean roundTL, roundTR, roundBL, roundBR;

      for (KeyDefinition t : GetRegionById(currentPage).keys) {

        int index = GetRegionById(currentPage).keys.indexOf(t);

        roundTL = false;
        roundTR = false;
        roundBL = false;
        roundBR = false;

        // Corners are chosen by list index: on a 5-column, 4-row grid, index 0 is top-left, 4
        // top-right, 15 bottom-left and 19 bottom-right, with single-row or single-column grids
        // rounding both ends.
        if (index == 0) {
          roundTL = true;
          if (numRows <= 1)
            roundBL = true;

          if (numColumns == 1) {
            roundTR = true;
            roundBR = true;
          }
        } else if (index == numColumns - 1) {
          if (numRows > 1)
            roundTR = true;
          else {
            roundTR = true;
            roundBR = true;
          }
        } else if (index == ((numRows -  1) * numColumns)) {
          roundBL = true;
        } else if (index == ((numRows * numColumns) -1)) {
          roundBR = true;
        }

        // The seven-argument addKey appends each view to buttons, which keeps the list index equal
        // to the definition index.
        fpKeyboardPanelKey keyb = this.addKey(t.code, t.text, t.image, t.buttonKind, t.readableText, t.readableAltText, t.debounceClickEnabled);
        keyb.setRoundness(roundTL, roundTR, roundBL, roundBR);
        keyb.setButtonColor(t.buttonColor);
        keyb.setColspan(t.colspan);
        keyb.setEnabled(t.enabled);
        keyb.setClickable(t.enabled);
        keyb.setKeyboardButtonMode(getKeyboardButtonMode());

        if (t.enabled)
          keyb.setAlpha(1.0f);
        else
          keyb.setAlpha(0.2f);

        // The alt view is created through the key's AddKeyOnFill and then gets the alt color and
        // colspan from the definition.
        if (t.hasStates) {
          fpKeyboardPanelKey kxf = keyb.AddKeyOnFill(t.altCode, t.altText, t.altImage, t.altButtonKind);
          kxf.setButtonColor(t.altButtonColor);
          kxf.setColspan(t.altColspan);
        }
      }
    }
  }

  /**
   * Fills rowsTable with rowCount rows of columnCount cells; buttons needs at least columnCount ×
   * rowCount entries, because getView reads them by index.
   */
  public final void buildButtons() {
    if (!built) {
      this.buttonRows = new LinearLayout[rowCount * columnCount];

      rowsTable.removeAllViews();

      if (this.ROWS_HEIGHTS != null) {
        for (int currentRow = 0; currentRow < this.rowCount; currentRow++)
          this.ROWS_HEIGHTS[currentRow] = this.ROWS_HEIGHTS[currentRow];
      }

      for (int currentRow = 0; currentRow < this.rowCount; currentRow++) {
        TableRow row = new TableRow(context);

        TableLayout.LayoutParams params = null;
        // Without ROWS_HEIGHTS every row has weight 1, so rows share any extra height equally;
        // otherwise each row takes its own weight.
        if (this.ROWS_HEIGHTS == null) {
          params = new TableLayout.LayoutParams(
              LayoutParams.MATCH_PARENT,
              LayoutParams.WRAP_CONTENT
          );
          params.weight = 1;
        } else {
          params = new TableLayout.LayoutParams(
              LayoutParams.MATCH_PARENT,
              LayoutParams.WRAP_CONTENT
          );
          params.weight = this.ROWS_HEIGHTS[currentRow];
        }

        row.setWeightSum(columnCount);
        row.setOrientation(LinearLayout.HORIZONTAL);

        for (int currentColumn = 0; currentColumn < columnCount; currentColumn++) {
          // Each cell is a padded LinearLayout that wraps one key; its slot in buttonRows matches
          // the key's index in buttons.
          buttonRows[currentColumn + (currentRow * columnCount)] = new LinearLayout(this.context);
          buttonRows[currentColumn + (currentRow * columnCount)].setPadding(2, 2, 2, 2);
          View v = getView(currentColumn + (currentRow * columnCount), null, null);
          // Every cell has the same fixed height and weight 1; a key with colspan above 1 also
          // spans that many table columns.
          TableRow.LayoutParams params2 = new TableRow.LayoutParams(0, getRowHeight(), 1.0f);
          params2.weight = 1;

          if (v != null) {
            if (((fpKeyboardPanelKey) v).getColspan() > 1)
              params2.span = ((fpKeyboardPanelKey) v).getColspan();
          }

          // Dummy keys take a slot in the index but add no cell, so a row can hold fewer cells
          // than columnCount, for example next to a key that spans several columns.
          if (v != null) {
            if (((fpKeyboardPanelKey) v).getButtonKind() != fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Dummy) {
              this.buttonRows[currentColumn + (currentRow * columnCount)].addView(v);
              row.addView(this.buttonRows[currentColumn + (currentRow * columnCount)], params2);
            }
          } else {
            this.buttonRows[currentColumn + (currentRow * columnCount)].addView(v);
            row.addView(this.buttonRows[currentColumn + (currentRow * columnCount)], params2);
          }
        }

        if (this.ROWS_HEIGHTS == null) {
          this.rowsTable.addView(row, params);
        } else {
          this.rowsTable.addView(row, params);
        }
      }
    }

    this.built = true;
  }

  public void fireOnVisorChangeListener(String valorPasado) {
    if (visorChangedListener != null)
      visorChangedListener.onVisorChanged(valorPasado);
  }

  /**
   * Returns 1 when all buttons fit on one grid, otherwise the count from countPages, and 0 when
   * buttons is null.
   */
  public int getNumPages() {
    int items = columnCount * rowCount;

    if (buttons != null) {
      if (buttons.size() <= items)
        return 1;
      else
        return countPages(items, buttons.size());
    } else return 0;
  }

  /**
   * Counts pages with the first page holding itemsPage - 1 items and later pages itemsPage - 2;
   * for example, 25 and 60 step 0→24→47→70, which gives 3 pages.
   */
  public final int countPages(int itemsPage, int totalItems) {
    int pages = 0;

    int currentItem = 0;

    while (currentItem < totalItems - 1) {

      if (currentItem == 0) {
        currentItem += (itemsPage - 1);
      }  else currentItem += (itemsPage - 1) - 1;

      pages++;
    }

    return pages;
  }

  public int currentPage = 0;

  public fpKeyboardPanelKey.gsKeyboardPanelKeyButtonMode getKeyboardButtonMode() {
    return this.buttonMode;
  }

  /**
   * Saves and applies only when the mode changes, so setting the current mode again writes
   * nothing.
   */
  public void setKeyboardButtonMode(fpKeyboardPanelKey.gsKeyboardPanelKeyButtonMode mode) {
    if (buttonMode != mode) {
      buttonMode = mode;
      SaveCurrentButtonMode();
      setKeyMode();
    }
  }

  /**
   * Reads the "keyboardmode" preferences with mode 0 under prefsKey; stored 1, 2 and 3 mean Icon,
   * Text and IconText, and a missing value (-1) or any other number gives Icon.
   */
  public void RecoverSavedButtonMode() {
    int mode = context.getSharedPreferences("keyboardmode",0).getInt(prefsKey, -1);

    if (!IS_FIXED_KEYBOARDMODE) {
      switch (mode) {
        case 1:
          setKeyboardButtonMode(fpKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Icon);
          break;
        case 2:
          setKeyboardButtonMode(fpKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Text);
          break;
        case 3:
          setKeyboardButtonMode(fpKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.IconText);
          break;
        default:
          setKeyboardButtonMode(fpKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Icon);
          break;
      }
    } else setKeyboardButtonMode(FIXED_KEYBOARD_MODE);
  }

  /**
   * Writes the same 1, 2 or 3 codes that RecoverSavedButtonMode reads; commit writes them
   * synchronously.
   */
  public void SaveCurrentButtonMode() {
    SharedPreferences.Editor editor = context.getSharedPreferences("keyboardmode",0).edit();

    switch (this.getKeyboardButtonMode()) {
      case Icon:
        editor.putInt(prefsKey, 1);
        break;
      case Text:
        editor.putInt(prefsKey, 2);
        break;
      case IconText:
        editor.putInt(prefsKey, 3);
        break;
    }
    editor.commit();
  }

  /**
   * Cycles Icon to Text and back to Icon, and moves IconText to Icon; in fixed mode it applies
   * FIXED_KEYBOARD_MODE again, which changes nothing once that mode is set.
   */
  public void SelectNextButtonMode() {
    if (!IS_FIXED_KEYBOARDMODE) {
      switch (this.getKeyboardButtonMode()) {
        case Icon:
          setKeyboardButtonMode(fpKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Text);
          break;
        case Text:
          if (pBasics.isPlus8Inch()) {
            setKeyboardButtonMode(fpKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Icon);
          } else
            setKeyboardButtonMode(fpKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Icon);
          break;
        case IconText:
          setKeyboardButtonMode(fpKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Icon);
          break;
      }
    } else setKeyboardButtonMode(FIXED_KEYBOARD_MODE);
  }

  /**
   * Applies the current mode to every page key and to the special key, which is not in buttons
   * after a page build.
   */
  public void setKeyMode() {
    if (buttons != null) {
      for (fpKeyboardPanelKey k: buttons) {
        k.setKeyboardButtonMode(getKeyboardButtonMode());
      }
    }

    if (SpecialKeyComponent != null) {
      SpecialKeyComponent.setKeyboardButtonMode(getKeyboardButtonMode());
    }
  }

  /**
   * Switches to the region with this name and rebuilds it; an unknown name changes nothing and no
   * listener is called.
   */
  public void setPage(String regionName) {
    if (pBasics.isEquals("*", regionName))
      regionName = this.getDefaultKeyboard();

    int lastId = currentPage;

    if (GetRegionByName(regionName)!= null) {
      currentPage = GetRegionByName(regionName).id;
      constructPage();

      String lastOption = null;
      String selectedOption = null;

      // The previous name is looked up by the old id, so on the first switch from page 0 it is the
      // default keyboard's name when that region exists.
      KeyRegion temp = GetRegionById(lastId);
      if (temp != null)
        lastOption = GetRegionById(lastId).name;

      temp = GetRegionById(currentPage);
      if (temp != null)
        selectedOption = GetRegionById(currentPage).name;

      if (keyPressListener != null)
        this.keyPressListener.onPageSelected(lastOption, selectedOption);

      if (keyPressListener2 != null)
        this.keyPressListener2.onPageSelected(lastOption, selectedOption);
    }
  }

  /**
   * Unlike the name overload, this switches even when no region has the id; constructPage then
   * builds an empty 0 by 0 grid and both listeners get null as the new name.
   */
  public void setPage(int region) {
    int lastId = currentPage;

    currentPage = region;

    constructPage();

    String lastOption = null;
    String selectedOption = null;

    KeyRegion temp = GetRegionById(lastId);
    if (temp != null)
      lastOption = GetRegionById(lastId).name;

    temp = GetRegionById(currentPage);
    if (temp != null)
      selectedOption = GetRegionById(currentPage).name;

    if (keyPressListener != null)
      this.keyPressListener.onPageSelected(lastOption, selectedOption);

    if (keyPressListener2 != null)
      this.keyPressListener2.onPageSelected(lastOption, selectedOption);
  }

  /**
   * Creates a key view that is not added to buttons, with plain clicks.
   */
  public fpKeyboardPanelKey addKey(String key, String value, Drawable image, gsKeyboardPanelKeyButtonKindEnum et, String readableText, String readableAltText) {
    return addKey(key, value, image, et, readableText, readableAltText, false, false);
  }

  /**
   * Creates a key view and appends it to buttons; transferInternalTable and CreateVisualComponent
   * use this overload.
   */
  public fpKeyboardPanelKey addKey(String key, String value, Drawable image, gsKeyboardPanelKeyButtonKindEnum et, String readableText, String readableAltText, boolean debounceClickleEnabled) {
    return addKey(key, value, image, et, readableText, readableAltText, debounceClickleEnabled, true);
  }

  public fpKeyboardPanelKey addKey(String key, String value, Drawable image, gsKeyboardPanelKeyButtonKindEnum et, String readableText, String readableAltText, boolean debounceClickleEnabled, boolean addToButtons) {
    // The root of the button_botonera layout must be an fpKeyboardPanelKey, or this cast fails.
    fpKeyboardPanelKey button = (fpKeyboardPanelKey) inflater.inflate(R.layout.button_botonera, null, false);

    button.setCode(key);
    button.setText(value);
    button.setImage(image);
    button.setButtonKind(et);
    button.setReadableText(readableText);
    button.setReadableAltText(readableAltText);

    // The debounced and plain listeners are shared by all keys; SimulateKeyPress always calls the
    // plain one directly.
    if (debounceClickleEnabled)
      button.setOnClickListener(debouncedClickListener);
    else
      button.setOnClickListener(clickListener);

    button.setOnLongClickListener(longClickListener);

    if (addToButtons)
      buttons.add(button);

    return button;
  }

  /**
   * Changes only the first definition with this code in the named region; the view changes after
   * refreshCurrentKeyboard or a page rebuild, and setKeyIcon and setKeyReadableText follow the
   * same rules.
   */
  public void setKeyState(String regionName, String keyName, boolean enabled) {
    KeyRegion region = GetRegionByName(regionName);
    if (region != null) {
      for (KeyDefinition key: region.keys) {
        if (pBasics.isEquals(key.code, keyName)) {
          key.enabled = enabled;
          break;
        }
      }
    }
  }

  public void setKeyIcon(String regionName, String keyName, Drawable image) {
    KeyRegion region = GetRegionByName(regionName);
    if (region != null) {
      for (KeyDefinition key: region.keys) {
        if (pBasics.isEquals(key.code, keyName)) {
          key.image = image;
          break;
        }
      }
    }
  }

  public void setKeyReadableText(String regionName, String keyName, String readableText) {
    KeyRegion region = GetRegionByName(regionName);
    if (region != null) {
      for (KeyDefinition key: region.keys) {
        if (pBasics.isEquals(key.code, keyName)) {
          key.readableText = readableText;
          break;
        }
      }
    }
  }

  /**
   * Replaces the visor text, notifies the change listener and sets the fill state of the keys to
   * match.
   */
  public void setValue(String value) {
    if (visorText != null) {
      visorText.setText(value);
    }

    fireOnVisorChangeListener(value);

    if (pBasics.isNotNullAndEmpty(value))
      setModeAlt();
    else
      setModeNormal();
  }

  /**
   * Unlike the String overload, this does not call the visor change listener.
   */
  public void setValue(Float value) {
    if (visorText != null) {
      visorText.setText(String.valueOf(value));
    }

    // String.valueOf never yields an empty string here: 2.5f becomes "2.5" and a null Float
    // becomes "null", so this always switches to the alt state.
    if (pBasics.isNotNullAndEmpty(String.valueOf(value)))
      setModeAlt();
    else
      setModeNormal();
  }

  /**
   * Maps a page, row and column to a position when pages keep one connector slot on the first page
   * and two on later pages.
   */
  public int getElementPosition(int page, int row, int col) {
    if (page == 1)
      return (row * this.columnCount) + col;
    else {
      // Example on a 5×5 grid: page 2, row 0, column 1 gives 1 + 24 - 1 = 24, and page 3, row 0,
      // column 0 gives 0 + 24 + 23 - 1 = 46.
      int lastpage = (page-1);
      int maxelems = (this.columnCount * this.rowCount);
      int maxelemswithconnector = maxelems - 1;
      int maxelemswithconnectors = maxelems - 2;
      int position = (row * this.columnCount) + col;
      int passedpages = lastpage -1;
      int passedelements = maxelemswithconnector + (maxelemswithconnectors * passedpages);
      int ret = position + passedelements;
      return ret-1;
    }
  }

  /**
   * Visor text containing "ARBEIDIN" or "ARBEIDUIT" in any case counts as empty, and so does a
   * missing visor; appendToVisor relies on this to choose the fill state.
   */
  public String getValueAsString() {
    if (visorText != null) {
      if(visorText.getText().toString().toUpperCase().contains("ARBEIDIN")){
        return "";
      }
      else if (visorText.getText().toString().toUpperCase().contains("ARBEIDUIT")){
        return "";
      }
      else {
        return visorText.getText().toString();
      }
    }
    else
      return "";
  }

  /**
   * Builds a transparent placeholder key that cannot be clicked or focused and is not added to
   * buttons, so mode and fill changes never reach it.
   */
  public View getEmptyView() {
    fpKeyboardPanelKey emptyKey = (fpKeyboardPanelKey) inflater.inflate(R.layout.button_botonera, null, false);

    emptyKey.findViewById(R.id.RelativeLayout1).setBackgroundColor(Color.TRANSPARENT);
    // Heights here are raw pixels, not dp: 42 when pBasics.isYarvik() returns true, 60 in a
    // non-compact layout, and otherwise the row height.
    if (pBasics.isYarvik())
      emptyKey.setLayoutParams(new TableRow.LayoutParams(
            0,
            42,
            1));
    else {
      if (!compactLayout)
        emptyKey.setLayoutParams(new TableRow.LayoutParams(
                0,
                60,
                1));
      else
        emptyKey.setLayoutParams(new TableRow.LayoutParams(
              0,
              ViewGroup.LayoutParams.MATCH_PARENT,
              1));

    }

    emptyKey.setCode(null);
    emptyKey.setText("");
    emptyKey.setImage(null);
    emptyKey.setButtonKind(gsKeyboardPanelKeyButtonKindEnum.Custom);

    emptyKey.setOnClickListener(null);
    emptyKey.setClickable(false);
    emptyKey.setFocusable(false);

    return emptyKey;
  }

  /**
   * Empty keys are drawn as a new placeholder each time, while the original view stays in buttons;
   * positions beyond the list size throw.
   */
  public View getView(int pos, View convertView, ViewGroup parent) {
    if (buttons.get(pos) != null) {
      if (buttons.get(pos).getButtonKind() == gsKeyboardPanelKeyButtonKindEnum.Empty)
        return getEmptyView();
    }
    return buttons.get(pos);
  }

  public Context context;

  /**
   * Only keys in buttons change; the special key keeps its fill state.
   */
  public void setModeNormal() {
    for (fpKeyboardPanelKey b: buttons) {
      b.setFillState(false);
    }
  }

  public void setModeAlt() {
    for (fpKeyboardPanelKey b: buttons) {
      b.setFillState(true);
    }
  }

  /**
   * Returns the current region's name, or "" when no region matches.
   */
  public String getRegionActual() {
    try {
      String myRegion = "";
      if (GetRegionById(currentPage)!=null) {
        myRegion = GetRegionById(currentPage).name;
      }
      return myRegion;
    }catch (Exception e){
      return "";
    }
  }

  /**
   * Clicks the first key on the current page with this code through clickListener, so the visor
   * and both listeners react as for a real tap, even for debounced keys.
   */
  public void SimulateKeyPress(String keycode) {
    boolean actionExecuted = false;

    for (fpKeyboardPanelKey k: this.buttons) {
      if (pBasics.isEquals(k.getCode(), keycode)) {
        clickListener.onClick(k);
        actionExecuted = true;
        break;
      }
    }

    // "Enter" without a matching key on the page is sent straight to the listeners
    if (!actionExecuted && pBasics.isEquals(keycode, "Enter")) {
      // The temporary Enter view is never shown; listeners get the current visorValue and the
      // visor is left unchanged.
      fpKeyboardPanelKey v = (fpKeyboardPanelKey) inflater.inflate(R.layout.button_botonera, null, false);
      v.setCode("Enter");
      v.setAltCode("Enter");
      v.setButtonKind(gsKeyboardPanelKeyButtonKindEnum.Enter);
      v.setAltButtonKind(gsKeyboardPanelKeyButtonKindEnum.Enter);

      if (this.keyPressListener != null)
        this.keyPressListener.onKeyPress(visorValue, v);

      if (this.keyPressListener2 != null)
        this.keyPressListener2.onKeyPress(visorValue, v);
    }
  }

  // simulación de teclas virtuales
  public void SimulateKeyPressWithoutKey(String keycode) {
    // Digits and the listed symbols are appended to the visor without notifying key listeners or
    // changing visorValue; codes not listed, "del" among them, are ignored.
    switch (keycode) {
      case "0":
      case "1":
      case "2":
      case "3":
      case "4":
      case "5":
      case "6":
      case "7":
      case "8":
      case "9":
      case ".":
      case ",":
      case "*":
      case "%":
      case "-":
      {
        appendToVisor(keycode);
        break;
      }
      // Builds the same temporary Enter view as SimulateKeyPress, but without first looking for an
      // Enter key on the page.
      case "Enter": {
        fpKeyboardPanelKey v = (fpKeyboardPanelKey) inflater.inflate(R.layout.button_botonera, null, false);
        v.setCode("Enter");
        v.setAltCode("Enter");
        v.setButtonKind(gsKeyboardPanelKeyButtonKindEnum.Enter);
        v.setAltButtonKind(gsKeyboardPanelKeyButtonKindEnum.Enter);

        if (this.keyPressListener != null)
          this.keyPressListener.onKeyPress(visorValue, v);

        if (this.keyPressListener2 != null)
          this.keyPressListener2.onKeyPress(visorValue, v);

        break;
      }
    }

  }
}
