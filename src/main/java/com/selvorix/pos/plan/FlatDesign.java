package com.selvorix.pos.plan;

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
import com.selvorix.pos.commons.persistence.cCore;

import java.util.ArrayList;

/**
 * Class keeps the functionality to show a FlatDesignView and a GridView with it's data
 */
public class FlatDesign extends LinearLayout {

	private boolean menuHidden;
	private Context context;
	private LinearLayout menuLayout;
	private GridView gridView;
	private AlertDialog menuDialog;
	private AlertDialog selectionDialog;
	private Button toggleButton;
	private Furnishing selectedFurnishing;
	private FlatDesignView designView;
	private ImageAdapter imageAdapter;
	private View dialogView;
	private EditText editHeight;
	private EditText editWidth;
	private EditText editX;
	private EditText editY;
	private View parentView;
	private FlatDesign.OnFlatDesignListener flatDesignListener;
	private View inflatedView;

	public interface OnFlatDesignListener {
		public boolean onCreateNewElement(String code, float aspectRatio);
	}

	public class Holder<T> {
		public T value;

		public Holder(T value) {
			this.value = value;
		}

	}

	public FlatDesign(Context context, View parent, ArrayList<ContentValues> planElements) {
		super(context);
		this.parentView = parent;
		this.context = context;
		initViews();
		buildLayout();
		addElements(planElements);
	}

	/**
	 * Creates an Dialog to display all possible options and values of the active element
	 * Sets the OK and Cancel options to the dialog
	 */
	private AlertDialog getMenuAlert() {
		AlertDialog.Builder menuAlert = new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle());
		menuAlert.setTitle(R.string.context_tittle)
				.setView(dialogView)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						applyEditedValues();
					}

				})
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}

				});
		return menuAlert.create();
	}

	/**
	 * Sets all relevant values to the Dialog values on edit, uses active element
	 * @param activeElement String with key for element
	 */
	private void setDialogValues(String activeElement) {
		// The cast assumes every entry in getElements() keyed by activeElement is a Furnishing; a
		// missing key gives null and the following getX() call throws.
		selectedFurnishing = designView.getElements().get(activeElement);
		editX.setText(""+selectedFurnishing.getX());
		editY.setText(""+selectedFurnishing.getY());
		editWidth.setText(""+selectedFurnishing.getWidth());
		editHeight.setText(""+selectedFurnishing.getHeight());
	}

	/**
	 * Shows the grid of elements and hides the drawing layout
	 */
	private void hideMenu() {
		toggleButton.setText(cCommon.getLanguageString(R.string.hide_menu).toUpperCase());
		gridView.setVisibility(View.VISIBLE);
		menuLayout.setVisibility(View.GONE);
		menuHidden = true;
	}

	/**
	 * This adds a furnishing to the FlatDesignView, unless it is a floor.
	 * @param puesto ContentValues to add to flat design screen
	 * @param aspectRatio String passed to the FlatDesignView with the element
	 * @param width float passed to the FlatDesignView with the element
	 */
	public void addNewPuesto(ContentValues puesto, String aspectRatio, float width) {
		String type = puesto.getAsString("Tipo");
		// Floors are never added here as furnishings; addElements sends them to addFloor instead.
		if (!pBasics.isEquals(type, "FLO")) {
			designView.addElement(puesto, aspectRatio, width);
			designView.setActiveElement(puesto.getAsString("Codigo"));
			designView.updateScreen();
		}
	}

	/**
	 * Gets all the values from the added puestos and return it as an array
	 * @return ArrayList<ContentValues> with values from all puestos
	 */
	public ArrayList<ContentValues> getContentValues() {
		return designView.getContentValues();
	}

	/**
	 * Gets the specified item dialog with options & values
	 * @param position int with the position in array
	 */
	private void showItemDialog(int position) {
		String puestoCode = imageAdapter.getItemIdCode(position);
		float aspectRatio = getAspectRatio(position);
		ArrayList<Furnishing> furnishingList;
		furnishingList = designView.getInvisible(puestoCode);
		selectionDialog = createItemDialog(furnishingList, puestoCode, aspectRatio);
		selectionDialog.show();
	}

	/**
	 * Stores the active element of the FlatDesignView as the selected furnishing
	 */
	private void loadActiveElement() {
		String activeElement = designView.getActiveElement();
		selectedFurnishing = designView.getElements().get(activeElement);
	}

	/**
	 *  Remove active element from FlatDesignView
	 */
	private void deleteActiveElement() {
		String activeElement = designView.getActiveElement();
		// The key is read into activeElement first because the active element is cleared on the
		// next line and is still needed to hide it afterwards.
		designView.removeActiveElement(designView.getActiveElement());
		designView.setActiveElement(null);
		designView.setVisibility(activeElement, false);
		designView.updateScreen();
	}

	/**
	 * Sets the values and show the Dialog return by getMenuAlert()
	 */
	private void editActiveElement() {
		String activeElement = designView.getActiveElement();
		if (activeElement != null) {
			// The dialog is shown before its fields are filled; both act on the same dialogView,
			// so the order does not change what the user sees.
			menuDialog.show();
			setDialogValues(activeElement);
		}
	}

	/**
	 * Shows a list with a new element option followed by all given elements
	 * @param furnishingList ArrayList<Furnishing> list of furnishing to open
	 * @param puestoCode String with the code of the selected item
	 * @param aspectRatio float with aspect ratio of object
	 * @return AlertDialog with all possible values
	 */
	private AlertDialog createItemDialog(final ArrayList<Furnishing> furnishingList, final String puestoCode, final float aspectRatio) {
		// Slot 0 is reserved for the "new element" entry, so furnishing names start at index 1; an
		// empty furnishingList still yields a one-entry dialog.
		String[] furnishingListNames = new String[furnishingList.size()+1];
		furnishingListNames[0] = cCommon.getLanguageString(R.string.new_element);
		int count = 0;
		for (Furnishing furnishing : furnishingList) {
			furnishingListNames[count+1] = furnishing.getName();
			count++;
		}
		AlertDialog.Builder furnishingDialog =  new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle());
		furnishingDialog.setTitle(R.string.select_dialog_tittle)
				.setItems(furnishingListNames, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int selectedElement) {
						applySelection(furnishingList, puestoCode, aspectRatio, selectedElement);
					}
				});
		return furnishingDialog.create();
	}

	/**
	 * Remove the views and build the view again with new configuration
	 * @param newConfig Configuration the new device configuration
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		((LinearLayout)designView.getParent()).removeView(designView);
		View oldLayout = inflatedView.findViewById(R.id.HorizontalLayout);
		while (oldLayout.getParent() != parentView) {
			oldLayout = (View) oldLayout.getParent();
		}
		((ViewGroup) parentView).removeView(oldLayout);
		// buildLayout inflates activity_flat_design into parentView again and creates a new grid
		// view, so the screen-size dependent weights and column counts are recalculated for the
		// new configuration.
		buildLayout();
	}

	/**
	 * Opens a dialog with the options to interact with the active furnishing
	 * @param v View selected
	 */
	public void openContextMenu(final View v) {
		String[] options = {cCommon.getLanguageString(R.string.context_copy), cCommon.getLanguageString(R.string.context_delete), cCommon.getLanguageString(R.string.context_edit), cCommon.getLanguageString(R.string.context_paste)};
		AlertDialog.Builder inflated =  new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle());
		inflated.setTitle(R.string.select_dialog_tittle)
			.setItems(options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// These indices follow the order of the options array: copy, delete, edit,
					// paste.
					switch (which) {
						case 0:
							loadActiveElement();
							break;
						case 1:
							deleteActiveElement();
							break;
						case 2:
							editActiveElement();
							break;
						case 3:
							applySizeToElement();
							break;
					}
				}
			});
		inflated.create().show();
	}

	/**
	 * Gets the aspectRatio from the specified drawable
	 * @param position int position of selected drawable
	 * @return float with the aspect ratio (height / width)
	 */
	private float getAspectRatio(int position) {
		Drawable drawable = imageAdapter.getDrawable(position);
		// Ratio is height divided by width, so a 100 x 50 drawable gives 0.5. A drawable with
		// minimum width 0 gives Infinity or NaN, because float division does not throw.
		return (float) drawable.getMinimumHeight() / drawable.getMinimumWidth();
	}

	/**
	 * Gets a furnishing object specified by the count (counting from 1)
	 * @param furnishingList ArrayList<Furnishing> list to get a furnishing
	 * @param count int with the wanted object position
	 * @return Furnishing at the specified position, if the list is empty or count does'nt exist returns null
	 */
	private Furnishing findFurnishingAt(ArrayList<Furnishing> furnishingList, int count) {
		// Counting starts at 1 so that the dialog index can be passed straight in; a count of 0, a
		// negative count or one past the list size returns null.
		int temp = 1;
		for (Furnishing item : furnishingList) {
			if (temp == count)
				return item;
			temp++;
		}
		return null;
	}

	/**
	 * Shows the drawing layout and hides the grid of elements
	 */
	private void showMenu() {
		toggleButton.setText(cCommon.getLanguageString(R.string.show_menu).toUpperCase());
		gridView.setVisibility(View.GONE);
		menuLayout.setVisibility(View.VISIBLE);
		menuHidden = false;
	}

	/**
	 * Resets the state and creates the edit dialog, the drawing view and the adapter
	 */
	private void initViews() {
		selectedFurnishing = null;
		menuHidden = false;
		// The edit dialog's view is inflated once and reused by menuDialog, so every edit writes
		// to the same four fields.
		dialogView = LayoutInflater.from(context).inflate(R.layout.edit_dialog, null);
		editHeight = (EditText) dialogView.findViewById(R.id.set_height);
		editWidth = (EditText) dialogView.findViewById(R.id.set_width);
		editX = (EditText) dialogView.findViewById(R.id.set_x);
		editY = (EditText) dialogView.findViewById(R.id.set_y);
		menuDialog = getMenuAlert();
		// The design view is created once here and reused by every later buildLayout call, so
		// elements survive a configuration change.
		designView = new FlatDesignView(context, this);
		imageAdapter = new ImageAdapter(context);
	}


	/**
	 * Sets a listener for the creation of new elements
	 * @param flatDesignListener OnFlatDesignListener to set as new listener
	 */
	public void setOnFlatDesignListener(FlatDesign.OnFlatDesignListener flatDesignListener) {
		this.flatDesignListener = flatDesignListener;
	}

	/**
	 * Builds the layout with the grid view and the drawing view (and the toggle button on standard screens)
	 */
	private void buildLayout() {
		// With attachToRoot true the layout is added to parentView, and the returned view is
		// parentView itself, which later lookups of HorizontalLayout and ButtonLayout search.
		inflatedView = LayoutInflater.from(context).inflate(R.layout.activity_flat_design, (ViewGroup) parentView, true);
		LinearLayout viewLayout = new LinearLayout(context);
		viewLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// With a weight sum of 6, standard screens give both children weight 6, so only one is
		// meant to be visible at a time and the toggle button switches between them. Larger
		// screens split the width 5 to 1 between drawing and grid.
		viewLayout.setWeightSum(6);

		//Creating the menuLayout
		menuLayout = new LinearLayout(context);
		LinearLayout.LayoutParams menuLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		if (isStandardScreen()) {
			menuLayoutParams.weight = 6;
		} else {
			menuLayoutParams.weight = 5;
		}
		menuLayout.setLayoutParams(menuLayoutParams);

		//Adding the picture view
		RelativeLayout.LayoutParams pictureLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		designView.setLayoutParams(pictureLayoutParam);
		designView.setBackgroundColor(Color.RED);
		menuLayout.addView(designView);

		//adding the menuLayout to present
		viewLayout.addView(menuLayout);
		designView.updateScreen();

		//creating the gridView
		gridView = new GridView(context);

		LinearLayout.LayoutParams gridViewLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		if (isStandardScreen()) {
			gridViewLayoutParams.weight = 6;
		} else {
			gridViewLayoutParams.weight = 1;
		}
		gridView.setLayoutParams(gridViewLayoutParams);

		//adding the grid view to present
		viewLayout.addView(gridView);

		//Setting the gridView columns depending on screen size and orientation
		gridView.setAdapter(imageAdapter);
		if (isStandardScreen()) {
			gridView.setNumColumns(4);
		} else {
			//Checks if the orientation is landscape (rotated)
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || isStandardScreen()) {
				gridView.setNumColumns(2);
			} else {
				gridView.setNumColumns(1);
			}
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				showItemDialog(position);
			}
		});

		//Adding all content layouts
		((LinearLayout) inflatedView.findViewById(R.id.HorizontalLayout)).addView(viewLayout);
		// The toggle button exists only on standard screens, so showMenu and hideMenu, which use
		// toggleButton, must only run when isStandardScreen() is true.
		if (isStandardScreen())
			addToggleButton();
	}

	private boolean isStandardScreen() {
		return !pBasics.isPlus8Inch();
	}

	/**
	 * Adds all elements from the array to the FlatDesignView
	 * @param puestoList ArrayList<ContentValues> puestoList array to add
	 */
	private void addElements(ArrayList<ContentValues> puestoList) {
		for (ContentValues puesto: puestoList) {
			if (!pBasics.isEquals("FLO", puesto.getAsString("Tipo"))) {
				designView.addElement(puesto);
			} else {
				designView.addFloor(puesto);
			}
		}
	}

	/**
	 * Sets the size of the selected furnishing to the active element
	 */
	private void applySizeToElement() {
		// Paste needs a furnishing stored earlier by copy (loadActiveElement) or by editing; with
		// none stored, the option does nothing.
		if (selectedFurnishing != null) {
			// Only width and height are copied from the stored furnishing; the position of the
			// active element is kept.
			this.designView.setValuesToElement(this.designView.getActiveElement(), this.selectedFurnishing.getWidth(), this.selectedFurnishing.getHeight());
			this.designView.updateScreen();
		}
	}

	/**
	 * Handles the selection in the item dialog: the first option asks the listener for a new element,
	 * any other option shows the selected furnishing and saves it as active element
	 * @param furnishingList ArrayList<Furnishing> Array to get furnishing element at position
	 * @param puestoCode String with the code of the selected item
	 * @param aspectRatio float for the size
	 * @param selectedElement int with the selected element item
	 */
	private void applySelection(ArrayList<Furnishing> furnishingList, String puestoCode, float aspectRatio, int selectedElement) {
		Furnishing furnishing;
		if (selectedElement == 0) {
			// New elements are only requested from the listener when the data is not cloud
			// managed; the screen is still updated and, on standard screens, the drawing layout is
			// still shown.
			if (!cCore.INSTANCE.isCloudManaged()) {
				if (flatDesignListener != null) {
					flatDesignListener.onCreateNewElement(puestoCode, aspectRatio);
				}
			}
		} else {
			// selectedElement counts from 1 for furnishings because slot 0 is the "new element"
			// entry, which matches the 1-based counting in findFurnishingAt.
			furnishing = findFurnishingAt(furnishingList, selectedElement);
			if (furnishing != null) {
				designView.setSeletedFurnishing(furnishing, puestoCode, aspectRatio);
				designView.setActiveElement(furnishing.getId());
			}
		}
		// On standard screens the grid and the drawing share the whole width, so the drawing
		// layout is brought back to show the selection.
		if (isStandardScreen()) {
			showMenu();
		}

		designView.updateScreen();
	}

	/**
	 * Applies all the values from the Dialog to the active element in the drawing View
	 */
	private void applyEditedValues() {
		// Values are passed as raw text from the edit fields; any parsing of that text is left to
		// FlatDesignView.
		this.designView.setValuesToElement(this.designView.getActiveElement(), editX.getText().toString(), editY.getText().toString(), editWidth.getText().toString(), editHeight.getText().toString());
		this.designView.updateScreen();
	}

	/**
	 * Adds the button that switches between the drawing layout and the grid of elements
	 */
	private void addToggleButton() {
		ViewGroup layout = (LinearLayout) inflatedView.findViewById(R.id.ButtonLayout);
		LinearLayout.LayoutParams buttonParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		toggleButton = new Button(context);
		// menuHidden is false when this first runs, because initViews sets it before buildLayout,
		// so the button starts with the show_menu text.
		if (menuHidden) {
			toggleButton.setText(cCommon.getLanguageString(R.string.hide_menu).toUpperCase());
		} else {
			toggleButton.setText(cCommon.getLanguageString(R.string.show_menu).toUpperCase());
		}
		toggleButton.setBackgroundResource(R.drawable.btn_components_blue);
		toggleButton.setTextColor(Color.DKGRAY);
		toggleButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		toggleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (menuHidden) {
					showMenu();
				} else {
					hideMenu();
				}
			}
		});
		toggleButton.setTypeface(psCommon.INSTANCE.getTf_Bold());
		toggleButton.setTextColor(Color.WHITE);

		layout.addView(toggleButton, buttonParam);
	}

}
