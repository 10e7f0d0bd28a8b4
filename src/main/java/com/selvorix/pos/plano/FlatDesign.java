/*
 * An Android layout that edits a floor plan by placing a drawing canvas (FlatDesignView) next to a
 * grid of furnishing images (ImageAdapter), all inflated into the given parent view. Stored rows
 * are loaded into the canvas at construction, and getContentValues reads them back out. Tapping a
 * grid image opens a list with "new element" first and then the hidden furnishings of that kind. A
 * new element is handed to OnFlatDesignListener, while an existing one is re-placed on the canvas
 * and made active. openContextMenu copies, deletes, edits or pastes whichever element the canvas
 * reports as active. When pBasics.isPlus8Inch() is false, a button switches between showing the
 * grid and showing the canvas.
 */
package com.selvorix.pos.plano;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

import java.util.ArrayList;

public class FlatDesign extends LinearLayout {
	public class Holder<T> {
		public Holder(T value){
			this.value = value;
		}
	    public T value;
	}
	
	private LinearLayout mainCanvasLayout;
	/**
	 * Created once in initialize; onConfigurationChanged detaches it and initializeView
	 * re-attaches the same instance, so placed elements survive rotation.
	 */
	private FlatDesignView canvasLayout;
	private ImageAdapter imageAdapterLayout;
	private GridView gridElementos;
	private View theViewParent;
	private AlertDialog createDialog;
	/**
	 * Built once and reused on every edit, so its EditTexts are refilled by setDialogValues each
	 * time.
	 */
	private AlertDialog menuDialog;
	/**
	 * True while the image grid is showing instead of the canvas in the one-at-a-time mode; it
	 * decides the button label and what the next tap does.
	 */
	private boolean isMenu;
	private Button menuButton;
	/**
	 * Element saved by copy() and read by paste(); it persists across context-menu openings until
	 * the next copy.
	 */
	private Furnishing current;
	private OnFlatDesignListener onFlatDesignListener;
	
	private View contextMenuView;
	View viewInflated;
	private EditText width, height, x, y;

	private Context context;

	/**
	 * initialize must run first because initializeView uses canvasLayout and imageAdapterLayout,
	 * and loadFurnishing needs the canvas to exist.
	 */
	public FlatDesign(Context context, View parentView, ArrayList<ContentValues> values) {
		super(context);

		theViewParent = parentView;
		this.context = context;
		
		initialize();
		initializeView();
		loadFurnishing(values);
		
	}
	
	private void initialize(){
		current = null;
		isMenu = false;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent because it becomes the body of menuDialog; the four EditTexts
		// below are read when OK is pressed.
		contextMenuView = inflater.inflate(R.layout.edit_dialog, null);
		height = (EditText)contextMenuView.findViewById(R.id.set_height);
		width = (EditText)contextMenuView.findViewById(R.id.set_width);
		x = (EditText)contextMenuView.findViewById(R.id.set_x);
		y = (EditText)contextMenuView.findViewById(R.id.set_y);
		// Requires contextMenuView to be inflated already, since the dialog embeds it.
		menuDialog = getMenuAlert();
		
		canvasLayout = new FlatDesignView(context, this);
		imageAdapterLayout = new ImageAdapter(context);
	}
	
	private void initializeView(){
		// With attachToRoot true, inflate returns the parent view itself, so later findViewById
		// calls on viewInflated search the whole parent.
		viewInflated = LayoutInflater.from(context).inflate(R.layout.activity_flat_design, (ViewGroup) theViewParent, true);

		LinearLayout mHorizontalContainer = new LinearLayout(context);
		mHorizontalContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Weight sum 6: on larger screens the canvas gets 5/6 of the width and the grid 1/6;
		// otherwise each is given the full 6 and the toggle button sets which one is GONE.
		mHorizontalContainer.setWeightSum(6);

		
		// Layout with the canvas-drawing functionality
		mainCanvasLayout = new LinearLayout(context);
		LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		if (isSmallScreen())
			parametros.weight = 6.0f;
		else
			parametros.weight = 5.0f;	
		
		mainCanvasLayout.setLayoutParams(parametros);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
		canvasLayout.setLayoutParams(params);
		canvasLayout.setBackgroundColor(Color.RED);
		mainCanvasLayout.addView(canvasLayout);
		mHorizontalContainer.addView(mainCanvasLayout);

		// Redraws after the canvas is attached to its container.
		canvasLayout.updateScreen();
		
		
		// Images that can be added to the screen
		gridElementos = new GridView(context);
		LinearLayout.LayoutParams parametros2 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		if (isSmallScreen())
			parametros2.weight = 6.0f;
		else
			parametros2.weight = 1.0f;
		gridElementos.setLayoutParams(parametros2);
		mHorizontalContainer.addView(gridElementos);
		gridElementos.setAdapter(imageAdapterLayout);
		// In one-at-a-time mode the grid shows 4 columns; otherwise it shows 2 in landscape and 1
		// in any other orientation.
		if (isSmallScreen()) {
			gridElementos.setNumColumns(4);
		}
		else {
			if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) || (isSmallScreen()))
				gridElementos.setNumColumns(2);
			else
				gridElementos.setNumColumns(1);
				
		}
		
		// The clicked position is resolved to the adapter's item code and icon scale in
		// addElement.
		gridElementos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				addElement(position);
			}
		});
		((LinearLayout)viewInflated.findViewById(R.id.HorizontalLayout)).addView(mHorizontalContainer);

		// menuButton is created only here, so hideMenu and showMenu may run only when
		// isSmallScreen() is true, as processSelection checks.
		if (isSmallScreen())
			setSmallScreen();
		
	}

	private boolean isSmallScreen() {
		return (!pBasics.isPlus8Inch());
	}
	/**
	 * The label follows isMenu, which can still be true when this runs again after a configuration
	 * change.
	 */
	private void setSmallScreen() {
		LinearLayout mButtonContainer = (LinearLayout) viewInflated.findViewById(R.id.ButtonLayout);

		LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		menuButton = new Button(context);
		if (isMenu)
			menuButton.setText(cCommon.getLanguageString(R.string.hide_menu).toUpperCase());
		else
			menuButton.setText(cCommon.getLanguageString(R.string.show_menu).toUpperCase());
		menuButton.setBackgroundResource(R.drawable.btn_components_blue);
		menuButton.setTextColor(Color.DKGRAY);
		menuButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		menuButton.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				if (isMenu)
					hideMenu();
				else
					showMenu();
			}
		});

		menuButton.setTypeface( psCommon.tf_Bold);
		// This overrides the earlier DKGRAY, so the label is drawn white.
		menuButton.setTextColor(Color.WHITE);
		mButtonContainer.addView(menuButton, parametros);
	}

	/**
	 * hideMenu and showMenu flip grid and canvas visibility as a pair and keep isMenu in step with
	 * the label, so each button tap toggles.
	 */
	private void hideMenu() {
		menuButton.setText(cCommon.getLanguageString(R.string.show_menu).toUpperCase());
		gridElementos.setVisibility(View.GONE);
		mainCanvasLayout.setVisibility(View.VISIBLE);
		isMenu = false;
	}

	private void showMenu() {
		menuButton.setText(cCommon.getLanguageString(R.string.hide_menu).toUpperCase());
		gridElementos.setVisibility(View.VISIBLE);
		mainCanvasLayout.setVisibility(View.GONE);
		isMenu = true;
	}
	
	/**
	 * A row whose "Tipo" equals "FLO" becomes the floor through addFloor, and every other row is
	 * added as an element.
	 */
	private void loadFurnishing(ArrayList<ContentValues> values) {
		for (ContentValues value: values) {
			if (!pBasics.isEquals("FLO",value.getAsString("Tipo")))
				canvasLayout.addElement(value);
			else
				canvasLayout.addFloor(value);
		}
	}
	
	/**
	 * The dialog offers the canvas's invisible furnishings for the tapped item code, along with
	 * that icon's aspect ratio.
	 */
	private void addElement(int position) {
		String key_puesto = imageAdapterLayout.getItemIdCode(position); // nombrePuesto
		ArrayList<Furnishing> altoPuesto = canvasLayout.getInvisible(key_puesto);
		
		
		createDialog = getElementsAlert(altoPuesto, key_puesto, getScale(position));
		createDialog.show();
	}
	
	/**
	 * Returns the height-to-width ratio of the icon's minimum size; for example, 60 high by 120
	 * wide gives 0.5. A zero width gives Infinity, or NaN when both are zero.
	 */
	private float getScale(int position) {
		Drawable icon = imageAdapterLayout.getDrawable(position);
		return ((float)icon.getMinimumHeight() / icon.getMinimumWidth());
	}
	
	/**
	 * Slot 0 is "new element" and slots 1..n follow puestos in list order; for example, two hidden
	 * items give 3 names. getSelected relies on this same offset of one.
	 */
	private AlertDialog getElementsAlert(final ArrayList<Furnishing> puestos, final String id_puesto, final float escala) {
		String[] names = new String[puestos.size()+1];		

		names[0] = cCommon.getLanguageString(R.string.new_element);
		int index = 0;
		for (Furnishing invisible: puestos) {
			names[++index] = invisible.getName();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle());
		builder.setTitle(R.string.select_dialog_tittle)
	           .setItems(names, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	                   processSelection(puestos, id_puesto, escala, which);
	               }
	           });
		return builder.create();
	}
	
	/**
	 * Rows typed "FLO" are ignored; otherwise the element is added with the given scale, its
	 * "Codigo" becomes the active element, and the canvas redraws.
	 */
	public void addNewPuesto(ContentValues values, String key_puesto, float escala){
		if(!pBasics.isEquals(values.getAsString("Tipo"), "FLO")){
			canvasLayout.addElement(values, key_puesto, escala);
			canvasLayout.setActiveElement(values.getAsString("Codigo"));
			canvasLayout.updateScreen();
		}
	}
		
	/**
	 * Choice 0 delegates creation to the listener and ignores its boolean result; other choices
	 * re-place the matching hidden furnishing and activate it by id. In one-at-a-time mode the
	 * grid is then hidden so the canvas is visible.
	 */
	private void processSelection(final ArrayList<Furnishing> puestos, String id_puesto, float escala, int which) {
		if (which == 0) {
			if (onFlatDesignListener != null)
				onFlatDesignListener.onCreateNewElement(id_puesto, escala);
		} else {
			Furnishing furnishing_data = getSelected(puestos, which);
			if (furnishing_data != null) {
				canvasLayout.setSeletedFurnishing(furnishing_data, id_puesto, escala);
				canvasLayout.setActiveElement(furnishing_data.getId());
			}
		}
		if (isSmallScreen())
			hideMenu();
			
		
		canvasLayout.updateScreen();
	}
	
	
	/**
	 * Walks from index 1 to match the names layout, so which equal to k returns puestos.get(k-1);
	 * it returns null when which is past the end.
	 */
	private Furnishing getSelected(final ArrayList<Furnishing> puestos, int which) {
		int index = 1;
		for (Furnishing invisible: puestos) {
			if (which == index)
				return invisible;
			index ++;
		}
		return null;
	}
	
	public ArrayList<ContentValues> getContentValues(){
		return canvasLayout.getContentValues();
	}
	
	/**
	 * The canvas still has its old parent and must be removed before initializeView adds it to a
	 * new container, because Android rejects adding a view that already has a parent.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);	    
	    ((LinearLayout)canvasLayout.getParent()).removeView(canvasLayout);
	    initializeView();
	}

	/**
	 * The order of these labels defines the switch cases 0 to 3 below, so both must change
	 * together.
	 */
	public void openContextMenu(View v) {
		final String[] texts = {
				cCommon.getLanguageString(R.string.context_copy), 
				cCommon.getLanguageString(R.string.context_delete),
				cCommon.getLanguageString(R.string.context_edit),				
				cCommon.getLanguageString(R.string.context_paste), 
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle());
		builder.setTitle(R.string.select_dialog_tittle)
	           .setItems(texts, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
		               switch (which) {
		                case 0: // copy
		                	copy();
		                    break;
		                case 1: // delete 
		                	delete();
		                    break;
		                case 2: // edit
		                	edit();
		                    break;
		                case 3: // paste
		                	paste();
		                    break;
		               }
	               }
	           });
		builder.create().show();
	}
	
	/**
	 * Only the width and height of the saved element are used later, by paste.
	 */
	private void copy(){
		String key_id = canvasLayout.getActiveElement();
		current = canvasLayout.getElements().get(key_id);
	}
	
	/**
	 * The selection is cleared first and the element is hidden rather than removed from the
	 * canvas's elements.
	 */
	private void delete(){
		String key_id = canvasLayout.getActiveElement();
		canvasLayout.setActiveElement(null);
		canvasLayout.setVisibility(key_id, false);
		canvasLayout.updateScreen();
	}
	
	/**
	 * Does nothing without an active element; otherwise it shows the dialog and fills its fields
	 * from that element.
	 */
	private void edit(){
		String key_id = canvasLayout.getActiveElement();
		if(key_id != null){
			menuDialog.show();
			setDialogValues(key_id);
		}
	}
	
	/**
	 * Not cancelable, so the dialog closes only through OK, which applies the fields to the
	 * current active element, or Cancel.
	 */
	private AlertDialog getMenuAlert(){
		AlertDialog.Builder alert = new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle());
		alert.setTitle(R.string.context_tittle)
				.setView(contextMenuView)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {			
					public void onClick(DialogInterface dialog, int which) {
						setFurnishingValues();
					}
				}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {					
						dialog.cancel();
					}
				});
		return alert.create();
	}
	
	/**
	 * Passes the raw field text for x, y, width and height; converting it to numbers is left to
	 * the canvas.
	 */
	private void setFurnishingValues(){
		String key_id = canvasLayout.getActiveElement();
		canvasLayout.setValuesToElement(key_id, x.getText().toString(), y.getText().toString(), width.getText().toString(), height.getText().toString());
		canvasLayout.updateScreen();
	}
	
	/**
	 * The local variable named current shadows the copy buffer field, so editing never changes
	 * what paste uses.
	 */
	private void setDialogValues(String key_id){
		Furnishing current = canvasLayout.getElements().get(key_id);
		x.setText(current.getX() + "");
		y.setText(current.getY() + "");
		width.setText(current.getWidth() + "");
		height.setText(current.getHeight() + "");
	}
	
	/**
	 * Applies only the copied width and height to the active element; it does nothing until copy
	 * has run.
	 */
	private void paste(){
		if(current != null){
			String key_id = canvasLayout.getActiveElement();
			canvasLayout.setValuesToElement(key_id, current.getWidth(), current.getHeight());
			canvasLayout.updateScreen();
		}
	}
	
	/**
	 * processSelection ignores the boolean this returns.
	 */
	public interface OnFlatDesignListener {
		public boolean onCreateNewElement(String key_puesto, float escala);
	}
	public void setOnFlatDesignListener(OnFlatDesignListener listener) {
		onFlatDesignListener = listener;
	}
}
