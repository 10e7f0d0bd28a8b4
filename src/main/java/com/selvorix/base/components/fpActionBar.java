/*
 * Holds an ordered list of fpAction entries and presents them as items of the activity's options
 * or drawer menu, as a PopupWindow list placed next to a parent view, or as a button grid inside a
 * ContentBox; actionBarKind picks among these, and showPopupMenu separately shows a PopupMenu
 * supplied by the caller. For the Floating kind, CreateVisualComponent builds the PopupWindow that
 * Show then positions, so it must run first; for the Windowed kind CreateVisualComponent itself
 * builds and opens the ContentBox, and Hide closes it. Menu items take an action's list index as
 * their id and order, and their click handlers map that id back through actions.get, so the list
 * order ties menus to actions. Showing a popup swaps the parent view's background for
 * SelectedBackground and saves the old background and padding in fields that the popup's dismiss
 * listener restores.
 */
package com.selvorix.base.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.components.messages.ContentBox;
import com.selvorix.components.ui.UiFunctions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class fpActionBar {
    /**
     * Single listener notified by fireOnActionItemClickListener before an action runs from the
     * popup list or the button grid; the menu item click handlers call doAction without notifying
     * it.
     */
    protected OnActionItemClickListener actionItemClickListener;
    /**
     * Used to inflate layouts and build views; UpdateMenu and ConstructMenu cast it to
     * AppCompatActivity whenever it is non-null, and showFloating resolves an Activity from it,
     * falling back to the base context of psCommon's main context.
     */
    public Context context;
    /**
     * When set, its onClose is posted to the main thread after the ContentBox built by
     * showFloating reports a result.
     */
    public IActionBarListener actionBarListener;
    /**
     * Built by showFloating; closed by closeContentBox and by grid buttons whose action is set to
     * auto-close.
     */
    public ContentBox contentBox;
    public GridView gridView;
    /**
     * Built by showWindowed and positioned by showAnchored, which reads its width, so showWindowed
     * must have run first.
     */
    public PopupWindow popupWindow;
    /**
     * Chooses the path taken by CreateVisualComponent, Show and Hide; defaults to Floating.
     */
    public gsActionBarKindEnum actionBarKind = gsActionBarKindEnum.Floating;
    /**
     * View that the popup and popup menu are placed against; its background and padding are
     * swapped while a popup is shown and restored on dismissal.
     */
    public View parentView = null;
    /**
     * Pixel offsets added to the final x and y computed by showAnchored.
     */
    public int horizontalOffset = 0;
    public int verticalOffset = 0;
    /**
     * Scale applied to each button icon's intrinsic size in showFloating; 1.0 keeps the icon's own
     * size.
     */
    public double imageZoom = 1.0f;
    public gsActionBarHorizontalAlign horizontalAlign = gsActionBarHorizontalAlign.Left;
    /**
     * Optional area inside the parent, in the parent's own coordinates; when set, showAnchored
     * adds its left and top to the parent's window position and uses its size in place of the
     * parent's.
     */
    public Rect insideRect = null;
    /**
     * When false, showAnchored adds the base width to x in the Left alignment case, so the popup
     * starts past the anchor instead of over it.
     */
    public boolean overrideHorizontal = true;
    /**
     * When false, showAnchored adds the base height to the vertical position, so the popup opens
     * past the anchor's bottom rather than from its top edge.
     */
    public boolean overrideVertical = true;
    /**
     * When non-null it is told its data set is invalid each time the list changes through
     * AddAction, AddActionAtPosition or ClearActions.
     */
    public gsActionBarAdapter adapter = null;
    /**
     * Menu whose items UpdateMenu refreshes and Dispose removes; items are looked up by the
     * action's list index.
     */
    public Menu ActivityMenu = null;
    public Menu DrawerMenu = null;
    /**
     * Columns of the grid in showFloating; it is the divisor of the row-break and filler checks
     * there, so it must be at least 1.
     */
    public int numColumns = 1;
    /**
     * Left puts the button icon before a single line of text, Top puts it above two lines.
     */
    public gsActionBarIconPosition iconPosition = gsActionBarIconPosition.Left;
    /**
     * When true, showFloating places a caption above the grid.
     */
    public boolean showHeaderInfo = true;
    /**
     * Caption text for headers in showFloating; null falls back to the language string keyed
     * standard_popup_header_lite.
     */
    public String headerInfo = null;
    /**
     * Passed through to the ContentBox in showFloating.
     */
    public boolean landscapeEcrExtraWidth = false;
    /**
     * Must be set by the caller before showPopupMenu, which shows it and adjusts its inner popup.
     */
    public PopupMenu popupMenu = null;

    /**
     * Anchored drives the options menu, Floating a PopupWindow list built by showWindowed and
     * placed by showAnchored, Windowed a ContentBox grid from showFloating; FloatingButton takes
     * no action in Show, Hide or CreateVisualComponent.
     */
    public enum gsActionBarKindEnum
    {
        Anchored,
        Floating,
        Windowed,
        FloatingButton
    }

    /**
     * Horizontal placement of the popup relative to the base area in showAnchored.
     */
    public enum gsActionBarHorizontalAlign
    {
        Left,
        Right,
        Center
    }

    public enum gsActionBarIconPosition
    {
        Left,
        Top
    }

    /**
     * Only stores the context; the action list starts empty and no views exist until
     * CreateVisualComponent or a menu method runs.
     */
    public fpActionBar(Context context)
    {
        this.context = context;
    }

    /**
     * Appends the action and hooks its enabledChanged event to UpdateMenu, so menu items follow
     * later changes to its enabled and visible flags; the doAction callback registered here does
     * nothing. Returns the same action for chaining.
     */
    public fpAction AddAction(fpAction Action) {
        actions.add(Action);
        if (adapter != null) adapter.notifyDataSetInvalidated();
        Action.addActionListener(new fpAction.IActionListener() {
            @Override
            public void doAction(fpAction action, String preText, String posText) {

            }

            @Override
            public void enabledChanged(fpAction action) {
                UpdateMenu();
            }
        });
        return Action;
    }

    /**
     * Position must be between 0 and the list size; every later action moves up one index, so menu
     * item ids built earlier from indices point at different actions until the menu is rebuilt.
     */
    public fpAction AddActionAtPosition(fpAction Action, int Position) {
        actions.add(Position, Action);
        if (adapter != null) adapter.notifyDataSetInvalidated();
        Action.addActionListener(new fpAction.IActionListener() {
            @Override
            public void doAction(fpAction action, String preText, String posText) {

            }

            @Override
            public void enabledChanged(fpAction action) {
                UpdateMenu();
            }
        });
        return Action;
    }
    /**
     * Menu items already created are not removed here; Dispose does that by walking the list, so
     * it must run before the list is cleared.
     */
    public void ClearActions()
    {
        if (actions != null) actions.clear();
        if (adapter != null) adapter.notifyDataSetInvalidated();
    }
    /**
     * Linear search returning the first action whose code matches by pBasics.isEquals, or null
     * when none does or the list is empty.
     */
    public fpAction getActionByCode(String Code) {
        if (actions != null) {
            for (fpAction action : actions) {
                if (pBasics.isEquals(Code, action.getCode())) {
                    return action;
                }
            }
        }
        return null;
    }

    public final void doNothing() {

    }

    public final void noOperation() {

    }

    /**
     * Registers OMC so the toolbar interface calls it when a menu is created, then asks the
     * activity to rebuild its options menu.
     */
    public void ConstructMenu(Menu menu) {

        fpToolBarInterface.setOnMenuCreated(OMC);

        // A non-null context must be an AppCompatActivity here, or the cast throws.
        if (this.context != null)
            ((AppCompatActivity) context).supportInvalidateOptionsMenu();
    }

    /**
     * Menu item ids equal list indices, so each action is matched to its item through
     * actions.indexOf; actions with no item in ActivityMenu are skipped, and the enabled and
     * visible flags are copied from the action.
     */
    public void UpdateMenu() {
            if (ActivityMenu != null) {
                for (fpAction action : actions) {
                    if (ActivityMenu.findItem(actions.indexOf(action)) != null) {
                        ActivityMenu.findItem(actions.indexOf(action)).setEnabled(action.getIsEnabled());
                        ActivityMenu.findItem(actions.indexOf(action)).setVisible(action.getIsVisible());
                    }
                }
            }
        // Invalidating makes the activity rebuild its options menu so the changed state is shown.
        if (this.context != null)
            ((AppCompatActivity) context).supportInvalidateOptionsMenu();
    }

    /**
     * Removes each action's item from ActivityMenu by its index, only when pBasics.isPlus8Inch()
     * returns false; on the other branch the items stay.
     */
    public void Dispose() {
        if (!pBasics.isPlus8Inch()) {
            if (ActivityMenu != null) {
                for (fpAction action : actions) {
                    ActivityMenu.removeItem(actions.indexOf(action));
                }
            }
        }
    }
    /**
     * Anchored refreshes the options menu, Floating positions the already built popup when a
     * parent view is set; Windowed and FloatingButton display nothing here, since the Windowed
     * ContentBox is opened by CreateVisualComponent.
     */
    public void Show() {
        switch (getActionBarKind()) {
            case Anchored: {
                showActivityMenu();
                break;
            }

            case Floating: {
                if (getParentView() != null) {
                    showAnchored();
                }
                break;
            }
            case Windowed: {
                getParentView();
                break;
            }

            case FloatingButton: {
                break;
            }
        }
    }

    /**
     * Anchored removes the menu items, Floating dismisses the popup, which runs its dismiss
     * listener and restores the parent's look, and Windowed closes the ContentBox.
     */
    public void Hide() {
        switch (getActionBarKind()) {
            case Anchored: {
                Dispose();

                break;
            }

            case Floating: {
                dismissWindowed();

                break;
            }
            case Windowed: {
                closeContentBox();

                break;
            }

            case FloatingButton: {

                break;
            }
        }

    }

    /**
     * Same effect as Dispose.
     */
    public final void disposeActionBar() {
        Dispose();
    }

    /**
     * Registers the menu builder and then syncs item state; both steps invalidate the options
     * menu.
     */
    public final void showActivityMenu() {
        ConstructMenu(ActivityMenu);
        UpdateMenu();
    }

// Caracteristicas - Property setters/getters

    public gsActionBarKindEnum getActionBarKind() {
        return actionBarKind;
    }

    public void setActionBarKind(gsActionBarKindEnum actionBarKind) {
        this.actionBarKind = actionBarKind;
    }

    /**
     * Returns the live list; edits made through it skip the adapter notification and listener
     * hookup that AddAction performs.
     */
    public ArrayList<fpAction> getActions() {
        return actions;
    }

    public void setActionBarListener(fpActionBar.IActionBarListener actionBarListener) {
        this.actionBarListener = actionBarListener;
    }

    /**
     * Notified when the ContentBox from showFloating reports a result; showFloating posts the call
     * to the main looper.
     */
    public interface IActionBarListener {
        void onClose();
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public void setVerticalOffset(int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public void setHorizontalOffset(int horizontalOffset) {this.horizontalOffset=horizontalOffset; }

    public void setImageZoom(double zoom)
    {
        this.imageZoom = zoom;
    }

    public void setHorizontalAlign(gsActionBarHorizontalAlign horizontalAlign) {
        this.horizontalAlign = horizontalAlign;
    }

    public View getParentView() {
        return parentView;
    }

    /**
     * Height in pixels given to each cell by gsActionBarAdapter; 0 until the caller sets it.
     */
    public int RESOLVEDHEIGHT = 0;
    public int RESOLVEDELEMENTWIDTH = 0;
    public int HORIZONTALSEPARATION = 3;

    public gsActionBarAdapter getAdapter()
    {
        return this.adapter;
    }

    public void setInsideRect(Rect insideRect) { this.insideRect=insideRect; }

    /**
     * Parent background saved when a popup is shown, restored by the dismiss listener in
     * showWindowed.
     */
    public Drawable previousBackground = null;
    /**
     * When non-null, replaces the parent's background while the popup is shown; when null the
     * parent is left as is and the dismiss listener restores nothing.
     */
    public Drawable SelectedBackground = null;

    public void setOverrideHorizontal(boolean overrideHorizontal) { this.overrideHorizontal=overrideHorizontal; }

    public void setOverrideVertical(boolean overrideVertical) { this.overrideVertical=overrideVertical; }

    public void setNumColumns(int numColumns) { this.numColumns=numColumns; }

    public int getNumColumns() { return this.numColumns; }

    public void setIconPosition(gsActionBarIconPosition iconPosition){
        this.iconPosition=iconPosition;
    }

    public gsActionBarIconPosition getIconPosition() {return this.iconPosition; }

    public void setShowHeaderInfo(boolean showHeaderInfo) { this.showHeaderInfo = showHeaderInfo; };

    public boolean isShowHeaderInfo() { return this.showHeaderInfo; };

    public void setHeaderInfo(String headerInfo) { this.headerInfo = headerInfo; };

    public String getHeaderInfo() { return this.headerInfo; };

    public void setLandscapeEcrExtraWidth(boolean landscapeEcrExtraWidth) { this.landscapeEcrExtraWidth = landscapeEcrExtraWidth; };

    public boolean isLandscapeEcrExtraWidth() { return this.landscapeEcrExtraWidth; };

    /**
     * No-op when showFloating has not built a box yet.
     */
    public final void closeContentBox() {
        if (contentBox != null) {
            contentBox.Close();
        }
    }

    /**
     * Computes where to place the PopupWindow built by showWindowed, relative to the parent's
     * position in its window, then shows it and marks the parent; needs parentView and popupWindow
     * to be non-null.
     */
    public final void showAnchored() {
        int[] locations = new int[2];

        // Window coordinates of the parent are the origin for all placement below.
        getParentView().getLocationInWindow(locations);

        Rect anchorRect = new Rect(locations[0], locations[1], locations[0] + getParentView()
                .getWidth(), locations[1] + getParentView().getHeight());

        Rect parentRect = new Rect();
        parentRect.left = getParentView().getLeft();
        parentRect.top = getParentView().getTop();
        parentRect.bottom = getParentView().getTop() + getParentView().getHeight();
        parentRect.right = getParentView().getLeft() + getParentView().getWidth();

        // SPACER is the gap in pixels between the base top and the popup; ROWH takes one list row
        // as 56dp, so popupHeight estimates the whole list.
        final int SPACER = 10;
        final int ROWH = pBasics.DPtoPixels(56);
        int popupHeight = actions.size() * ROWH;

        int contentHeight = 0;
        int contentWidth = 0;

        // Window height limit from psCommon, used to decide whether the popup fits below.
        int scitem = psCommon.INSTANCE.getMAX_WINDOW_HEIGHT();

        int baseX = locations[0];
        int baseY = locations[1];
        int baseW = getParentView().getWidth();
        int baseH = getParentView().getHeight();

        // insideRect narrows the base to a region inside the parent, offset from the parent's
        // window position.
        if (insideRect != null) {
            baseX = baseX + insideRect.left;
            baseY = baseY + insideRect.top;
            baseW = insideRect.width();
            baseH = insideRect.height();
        }

        // contentWidth stays 0 unless overrideHorizontal is false; only the Left alignment case
        // reads it.
        if (!overrideHorizontal) {
            if (insideRect != null)
                contentWidth = insideRect.width();
            else
                contentWidth = getParentView().getWidth();
        }

        if (!overrideVertical) {
            if (insideRect != null)
                contentHeight = insideRect.height();
            else
                contentHeight = getParentView().getHeight();
        }

        int xPos = 0;
        int yPos = 0;
        int gravity = 0;

        // Open below the anchor if the popup fits, otherwise above it
        if ((baseY + SPACER) + popupHeight + contentHeight < scitem) {
            // With ROWH 168 px and four actions (672 px), baseY 400, contentHeight 0 and a 1920 px
            // window: 410 + 672 = 1082 < 1920, so gravity is TOP and yPos 410. With baseY 1500:
            // 2182 is not below 1920, so gravity is BOTTOM and yPos = 1920 - 1510 = 410, measured
            // up from the window bottom.
            gravity = gravity | Gravity.TOP;
            yPos = (baseY + SPACER) + contentHeight;
        } else {
            gravity = gravity | Gravity.BOTTOM;
            yPos = psCommon.INSTANCE.getMAX_WINDOW_HEIGHT() - ((baseY + SPACER) + contentHeight);
        }
        // Each branch keeps x inside the window where it can and adds Gravity.LEFT so x counts
        // from the left edge.
        switch (horizontalAlign) {
            case Right: {
                // Right aligns the popup's right edge with the base's right edge; if that would
                // start left of 0, x falls back to baseX.
                if (((baseX + baseW) - popupWindow.getWidth()) >= 0)
                    xPos = ((baseX + baseW) - popupWindow.getWidth());
                else xPos = baseX;

                gravity = gravity | Gravity.LEFT;
                break;
            }
            case Center: {
                // Center centres the popup on the base unless its right edge would pass the window
                // width, in which case it right-aligns; if centring starts below 0, x is baseX.
                // For baseX 100, baseW 200 and width 300 the centre is 250, the right edge 400
                // fits, and x = 100.
                if (((baseX + (baseW / 2)) + (popupWindow.getWidth() / 2)) > psCommon.INSTANCE.getMAX_WINDOW_WIDTH())
                    xPos = (baseX + baseW) - (popupWindow.getWidth());
                else if (((baseX + (baseW / 2)) - (popupWindow.getWidth() / 2)) >= 0)
                    xPos = ((baseX + (baseW / 2)) - (popupWindow.getWidth() / 2));
                else xPos = baseX;
                gravity = gravity | Gravity.LEFT;

                break;
            }
            case Left: {
                gravity = gravity | Gravity.LEFT;
                // Left starts at the base's left plus contentWidth; if the popup would pass the
                // window width it is moved left. For baseX 700, baseW 200, contentWidth 200, width
                // 300 and window 1080: x = 900, 1200 > 1080, so x = 900 - 500 = 400 and the popup
                // ends at 700.
                xPos = baseX + contentWidth;
                if ((xPos + popupWindow.getWidth()) > psCommon.INSTANCE.getMAX_WINDOW_WIDTH()) {
                    xPos = (baseX + baseW) - (contentWidth + popupWindow.getWidth());
                }

                break;
            }
        }

        // The offsets are added after the edge checks above.
        popupWindow.showAtLocation(getParentView(), gravity, xPos + horizontalOffset, yPos + verticalOffset);
        // Background and padding are saved only after showing; setting a background drawable can
        // change the view's padding, so both are kept for the dismiss listener to restore.
        previousBackground = getParentView().getBackground();
        paddingTop = getParentView().getPaddingTop();
        paddingLeft = getParentView().getPaddingLeft();
        paddingRight = getParentView().getPaddingRight();
        paddingBottom = getParentView().getPaddingBottom();
        if (SelectedBackground!=null) getParentView().setBackgroundDrawable(SelectedBackground);

    }

    /**
     * Dismissing fires the listener set in showWindowed, which restores the parent's background
     * and padding when SelectedBackground is set.
     */
    public final void dismissWindowed() {
        if (popupWindow != null) popupWindow.dismiss();
    }

    /**
     * Builds, but does not show, the PopupWindow list of actions; showAnchored displays it later.
     * Returns without building anything when no parent view is set.
     */
    public final void showWindowed() {
        if (getParentView() == null) return;

        int[] locations = new int[2];

        getParentView().getLocationInWindow(locations);

        popupWindow = new PopupWindow(context);
        // Restores the parent only when SelectedBackground is set, the same condition under which
        // showAnchored and showPopupMenu replaced it.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (SelectedBackground!=null) {
                    getParentView().setBackground(previousBackground);
                    getParentView().setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                }
            }
        });

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.actionbar_windowed_menu, null);

        FloatingAdapter floatingAdapter = null;

        TextView tmpText;
        Rect bounds;
        int maxWidth = 0;

        // Measures each caption at 16dip to find the widest; every caption must be non-null
        // because its length is read.
        for(fpAction action : actions) {
            bounds = new Rect();
            tmpText = new TextView(context);
            tmpText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            tmpText.getPaint().getTextBounds(action.getCaption(), 0, action.getCaption().length(), bounds);
            if (bounds.width() > maxWidth) maxWidth = bounds.width();
        }
        // Widest caption plus 80dp becomes the popup width; a 240 px caption at 2x density gives
        // 240 + 160 = 400 px.
        maxWidth = maxWidth+pBasics.DPtoPixels(80);

        popupWindow.setContentView(layout);
        popupWindow.setWidth(maxWidth);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes key input, such as back, while shown.
        popupWindow.setFocusable(true);

        // The adapter gets the bar's own list object rather than a copy.
        floatingAdapter = new FloatingAdapter(context, actions);

        ListView lv_testpop = (ListView) layout.findViewById(R.id.lv_testpop);
        lv_testpop.setDivider(null);
        lv_testpop.setDividerHeight(0);
        lv_testpop.setAdapter(floatingAdapter);
        final FloatingAdapter finalFloatingAdapter = floatingAdapter;
        // The item listener is notified before the action runs.
        lv_testpop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fpAction tmpAction = (fpAction) finalFloatingAdapter.getItem(position);
                if (tmpAction != null) {
                    fireOnActionItemClickListener(tmpAction);
                    tmpAction.doAction(tmpAction);
                }
            }
        });

        // A white background drawable on the PopupWindow, with elevation set after it for the
        // shadow.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        popupWindow.setElevation(20);
    }

    /**
     * Row adapter for the popup list; static, so it holds only the context and list passed in.
     */
    static public class FloatingAdapter extends BaseAdapter {
        public ArrayList<fpAction> actions;
        public LayoutInflater inflater;
        public Context context;

        public FloatingAdapter(Context context, ArrayList<fpAction> actions) {
            this.context = context;
            this.actions = actions;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return actions.size();
        }

        @Override
        public Object getItem(int position) {
            return actions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its tagged ViewHolder when given, inflating a new row only
         * otherwise.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            ViewHolder vh;

            if (convertView == null) {
                vh = new ViewHolder();
                v = inflater.inflate(R.layout.actionbar_windowed_menu_item, null);
                vh.icon = (ImageView) v.findViewById(R.id.img_testiconmenu);
                vh.title = (TextView) v.findViewById(R.id.tv_testtitlemenu);

                v.setTag(vh); // Save the ViewHolder in the tag
            } else {
                v = convertView; // Get the View and its ViewHolder
                vh = (ViewHolder) v.getTag();
            }
            fpAction action = actions.get(position);
            if (action != null) {
                if (vh.title != null) {
                    vh.title.setText(action.getCaption());
                }
                if (vh.icon != null) {
                    // A String resource is resolved through cComponentsCommon.getMasterDrawable;
                    // anything else is cast to Drawable, so it must be a Drawable or null.
                    if (action.getBitmapResource() instanceof String) {
                        vh.icon.setImageDrawable(cComponentsCommon.INSTANCE.getMasterDrawable((String) action.getBitmapResource()));
                    } else {
                        vh.icon.setImageDrawable((Drawable) action.getBitmapResource());
                    }
                }

            }
            // Disabled actions are drawn at 30% opacity and their row view is disabled.
            if (action.getIsEnabled()) {
                v.setEnabled(true);
                v.setAlpha(1f);
            } else {
                v.setEnabled(false);
                v.setAlpha(0.3f);
            }
            return v;
        }

        public class ViewHolder {
            public ImageView icon;
            public TextView title;
        }
    }


    /**
     * Grid cell adapter; an inner class, so each cell can read the bar's RESOLVEDHEIGHT. It
     * inflates a new view on every call instead of reusing convertView.
     */
    public class gsActionBarAdapter extends BaseAdapter {
        public ArrayList<fpAction> items;
        public Context context;

        public gsActionBarAdapter(Context context, ArrayList<fpAction> items) {
            super();

            this.context = context;
            this.items = items;
        }

        /**
         * Always returns true.
         */
        public Boolean IsHoneycomb() {
            return Boolean.TRUE;
        }

        public int getCount() {
            return items.size();
        }

        /**
         * Out-of-range positions return null instead of throwing.
         */
        public Object getItem(int position) {
            try {
                return items.get(position);
            } catch (Exception ex) {
                return null;
            }
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Out-of-range positions count as disabled; because areAllItemsEnabled returns false, the
         * AdapterView consults this per position.
         */
        public boolean isEnabled(int position) {
            try {
                return items.get(position).getIsEnabled();
            } catch (Exception ex) {
                return false;
            }
        }

        public boolean areAllItemsEnabled() {
            return false;
        }

        @SuppressLint({"NewApi", "NewApi"})
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.toolbar_item_little, parent, false);
            view.setPadding(0, 0, 0, 0);

            // The parent must be a GridView for this cast.
            int squareWidth = ((GridView) parent).getWidth()/items.size();
                // Each cell takes full width and RESOLVEDHEIGHT pixels of height, so
                // RESOLVEDHEIGHT must be set before the grid draws.
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RESOLVEDHEIGHT));

            if (items.get(position).getBitmapResource() != null) {
                ImageView img = view.findViewById(R.id.toolbar_item_image);

                // String resources get a _low suffix before lookup through
                // cComponentsCommon.getDrawable, unlike the popup list, which uses the name as is
                // with getMasterDrawable.
                if (items.get(position).getBitmapResource() instanceof String) {
                    img.setImageDrawable(cComponentsCommon.INSTANCE.getDrawable((String) items.get(position).getBitmapResource() + "_low"));
                } else {
                    img.setImageDrawable((Drawable) items.get(position).getBitmapResource());
                }

            }

            if (items.get(position).getIsEnabled()) {
                // When pBasics.isPlus30() returns false, opacity is held by a zero-length
                // AlphaAnimation with fillAfter, which keeps the view at its end value; otherwise
                // setAlpha is used. Enabled cells stay at 1.0, disabled ones at 0.3.
                if (!pBasics.isPlus30()) {
                    AlphaAnimation anim = new AlphaAnimation(1.0f, 1.0f);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    view.startAnimation(anim);
                } else {
                    view.setAlpha(1f);
                }
            } else {
                if (!pBasics.isPlus30()) {
                    AlphaAnimation anim = new AlphaAnimation(0.3f, 0.3f);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    view.startAnimation(anim);
                } else {
                    view.setAlpha(0.3f);
                }
            }
            return view;
        }
    }

    /**
     * Callback for a chosen action, called just before its doAction from the popup list and the
     * grid.
     */
    public interface OnActionItemClickListener {
        /**
         * @param action   {@link fpAction} object.
         */
        void onItemClick(fpAction action);
    }
    /**
     * Does nothing when no listener is set.
     */
    public void fireOnActionItemClickListener(fpAction action) {
        if (actionItemClickListener != null) {
            actionItemClickListener.onItemClick(action);
        }
    }
    /**
     * Initialized as a field, so it exists before the constructor body runs even though it is
     * declared after the methods that use it; its order is what menu item ids refer to.
     */
    public ArrayList<fpAction> actions = new ArrayList<>();
    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        actionItemClickListener = listener;
    }


    /**
     * Shows popupMenu, which the caller must have set, with icons forced on and shifted left by
     * its own width, then marks the parent the same way showAnchored does; needs parentView to be
     * non-null.
     */
    public final void showPopupMenu() {

        int[] locations = new int[2];

        getParentView().getLocationInWindow(locations);

        Rect anchorRect = new Rect(locations[0], locations[1], locations[0] + getParentView().getWidth(), locations[1] + getParentView().getHeight());

        Rect parentRect = new Rect();
        parentRect.left = getParentView().getLeft();
        parentRect.top = getParentView().getTop();
        parentRect.bottom = getParentView().getTop() + getParentView().getHeight();
        parentRect.right = getParentView().getLeft() + getParentView().getWidth();

        // Force the menu icons through the PopupMenu's internal helper
        Object menuPopupHelper;
        // Reads the PopupMenu's mPopup helper through reflection and turns on setForceShowIcon; if
        // any reflective step fails, the menu is shown without forced icons and the method returns
        // before the offset and the background swap.
        try {
            Field mPopup = PopupMenu.class.getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            menuPopupHelper = mPopup.get(popupMenu);
            Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod(
                    "setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            try {
                popupMenu.show();
            } catch (Exception ex) {
            }
            return;
        }

        // A failure to show ends the method without touching the parent.
        try {
            popupMenu.show();
        } catch (Exception e) {
            return;
        }

        // Shift the shown list popup left by its own width
        try {
            // The helper's own mPopup holds the list popup; its width is read and negated as the
            // horizontal offset, and show is invoked again so the new offset takes effect. Any
            // failure leaves the menu as already shown.
            Field mInnerPopup = menuPopupHelper.getClass().getDeclaredField("mPopup");
            mInnerPopup.setAccessible(true);
            Object listPopup = mInnerPopup.get(menuPopupHelper);
            Class<?> classListPopup = listPopup.getClass();
            int popupWidth = (Integer) classListPopup.getDeclaredMethod("getWidth").invoke(listPopup);
            Method setHorizontalOffset = classListPopup.getDeclaredMethod(
                    "setHorizontalOffset", int.class);
            setHorizontalOffset.invoke(listPopup, -popupWidth);
            Method show = classListPopup.getDeclaredMethod("show");
            show.invoke(listPopup);
        } catch (Exception e) {
        }

        // The background and padding are saved after the menu is shown so the dismiss listener in
        // showWindowed can restore them; showAnchored saves both in the same way.
        previousBackground = getParentView().getBackground();
        paddingTop = getParentView().getPaddingTop();
        paddingLeft = getParentView().getPaddingLeft();
        paddingRight = getParentView().getPaddingRight();
        paddingBottom = getParentView().getPaddingBottom();
        if (SelectedBackground != null)
            getParentView().setBackgroundDrawable(SelectedBackground);
    }

    /**
     * Builds a grid of the actions inside the actionbar_floating layout and opens it in a
     * ContentBox. A TableLayout holds one TableRow per visual row; grid items go into a weighted
     * LinearLayout (row2) inside the current row, so each of numColumns cells gets an equal share.
     */
    public final void showFloating() {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.actionbar_floating, null);
        LinearLayout linearLayoutFloating = layout.findViewById(R.id.actionbar_floating_layout);
        android.widget.TableLayout.LayoutParams mainTableParams = null;
        TableLayout mainTable = new TableLayout(context);
        android.widget.LinearLayout.LayoutParams mainTableParams2 = null;

        LinearLayout.LayoutParams tableParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every column may stretch and shrink so cells share the table width.
        for (int i = 0; i < getNumColumns(); i++) {
            mainTable.setColumnStretchable(i, true);
            mainTable.setColumnShrinkable(i, true);
        }
        mainTable.setLayoutParams(tableParams);

        TableRow row = new TableRow(context);
        LinearLayout row2 = new LinearLayout(context);
        // num counts grid items (ColoredBox, Action, Empty) and drives the row breaks.
        int num = 0;

        for (fpAction action : actions) {
            switch (action.getActionKind()) {
                // Spacer, View, Header and Image each add their own full-width row and leave num
                // unchanged, so a grid item after them starts a new row only when num is a
                // multiple of the column count; otherwise it joins whichever row2 was last built.
                case Spacer: {
                    row = new TableRow(context);
                    mainTableParams = new android.widget.TableLayout.LayoutParams(android.widget.TableLayout.LayoutParams.MATCH_PARENT, android.widget.TableLayout.LayoutParams.WRAP_CONTENT);
                    row.setLayoutParams(mainTableParams);
                    mainTable.addView(row);

                    LinearLayout rowSpacer = new LinearLayout(context);
                    // Blank row whose height in pixels comes from the action.
                    TableRow.LayoutParams rowSpacerParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, action.getHeight());
                    rowSpacer.setLayoutParams(rowSpacerParams);
                    row.addView(rowSpacer);

                    break;
                }
                case View: {
                    row = new TableRow(context);
                    mainTableParams = new android.widget.TableLayout.LayoutParams(android.widget.TableLayout.LayoutParams.MATCH_PARENT, android.widget.TableLayout.LayoutParams.WRAP_CONTENT);
                    row.setLayoutParams(mainTableParams);

                    mainTable.addView(row);

                    // A null view still leaves its empty row in the table.
                    if (action.getView() != null) {
                        mainTableParams2 = new LinearLayout.LayoutParams(android.widget.TableLayout.LayoutParams.MATCH_PARENT, android.widget.TableLayout.LayoutParams.WRAP_CONTENT);
                        action.getView().setLayoutParams(mainTableParams2);

                        row2 = new LinearLayout(context);
                        row2.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        row2.setWeightSum(1);
                        row2.setBaselineAligned(false);
                        row2.addView(action.getView());

                        row.addView(row2);
                    }

                    break;
                }
                case Header: {
                    row = new TableRow(context);
                    mainTableParams = new android.widget.TableLayout.LayoutParams(android.widget.TableLayout.LayoutParams.MATCH_PARENT, android.widget.TableLayout.LayoutParams.WRAP_CONTENT);
                    row.setLayoutParams(mainTableParams);
                    mainTable.addView(row);

                    LinearLayout rowCaption = new LinearLayout(context);
                    TableRow.LayoutParams rowCaptionParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rowCaptionParams.setMargins(pBasics.DPtoPixels(6), 0, pBasics.DPtoPixels(6), pBasics.DPtoPixels(10));
                    rowCaption.setLayoutParams(rowCaptionParams);
                    rowCaption.setBackgroundResource(R.drawable.background_popupcaption);
                    row.addView(rowCaption);

                    TextView captionText = new TextView(context);
                    LinearLayout.LayoutParams captionTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    captionText.setLayoutParams(captionTextParams);
                    captionText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    captionText.setTypeface(psCommon.INSTANCE.getTf_Bold());
                    captionText.setTextColor(0xff484848);
                    // Header text comes from headerInfo when set, else from the language string.
                    if (getHeaderInfo() == null) {
                        captionText.setText(psCommon.INSTANCE.getMasterLanguageString("standard_popup_header_lite"));
                    } else {
                        captionText.setText(getHeaderInfo());
                    }
                    rowCaption.addView(captionText);

                    break;
                }
                case Image: {
                    row = new TableRow(context);
                    mainTableParams = new android.widget.TableLayout.LayoutParams(android.widget.TableLayout.LayoutParams.MATCH_PARENT, android.widget.TableLayout.LayoutParams.WRAP_CONTENT);
                    row.setLayoutParams(mainTableParams);

                    mainTable.addView(row);

                    row2 = new LinearLayout(context);
                    row2.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    row2.setWeightSum(1);
                    row2.setBaselineAligned(false);
                    row2.setGravity(Gravity.CENTER_HORIZONTAL);
                    row.addView(row2);

                    ImageView imageview = new ImageView(context);
                    LinearLayout.LayoutParams imageviewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, action.getHeight());
                    imageview.setLayoutParams(imageviewParams);
                    // The bitmap resource must be an Integer resource id here; the cast fails for
                    // a String or a Drawable.
                    imageview.setImageResource((int) action.getBitmapResource());
                    row2.addView(imageview);

                    break;
                }
                case ColoredBox: {
                    // Start a new row every getNumColumns() items
                    if ((num % getNumColumns()) == 0) {
                        // With 3 columns, items with num 0, 3 and 6 open new rows; each new row2
                        // has a weightSum equal to the column count and, for colored boxes, a
                        // fixed 80dp height.
                        row = new TableRow(context);
                        mainTableParams = new android.widget.TableLayout.LayoutParams(android.widget.TableLayout.LayoutParams.MATCH_PARENT, android.widget.TableLayout.LayoutParams.WRAP_CONTENT);
                        row.setLayoutParams(mainTableParams);

                        mainTable.addView(row);

                        row2 = new LinearLayout(context);
                        row2.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pBasics.DPtoPixels(80)));
                        row2.setWeightSum(getNumColumns());
                        row2.setBaselineAligned(false);

                        row.addView(row2);
                    }

                    num = num + 1;

                    LinearLayout btnLayout = new LinearLayout(context);
                    android.widget.LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            1.0f
                    );
                    btnLayout.setLayoutParams(btnLayoutParams);
                    // Margins are set on the params object after it is attached; the view keeps
                    // that same object, so they apply at the next layout pass.
                    btnLayoutParams.setMargins(pBasics.DPtoPixels(6), pBasics.DPtoPixels(6), pBasics.DPtoPixels(6), pBasics.DPtoPixels(6));

                    // Rounded box in the action's color; no click listener is attached to colored
                    // boxes.
                    btnLayout.setBackground(createRoundedBackground(action.getColor()));
                    btnLayout.setGravity(Gravity.CENTER_VERTICAL);

                    TextView btnText = new TextView(context);
                    LinearLayout.LayoutParams btnTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    btnText.setLayoutParams(btnTextParams);
                    btnText.setText(action.getCaption());
                    btnText.setAllCaps(false);
                    btnText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    btnText.setMaxLines(4);
                    btnText.setMinLines(1);
                    btnText.setLines(1);
                    btnText.setSingleLine(false);
                    btnText.setStateListAnimator(null);
                    btnText.setTextColor(Color.WHITE);
                    btnLayout.addView(btnText);

                    row2.addView(btnLayout);

                    break;
                }
                case Action:
                case Empty: {
                    // Start a new row every getNumColumns() items
                    if ((num % getNumColumns()) == 0) {
                        // Same row break as for colored boxes, but these rows wrap their content
                        // in height.
                        row = new TableRow(context);
                        mainTableParams = new android.widget.TableLayout.LayoutParams(android.widget.TableLayout.LayoutParams.MATCH_PARENT, android.widget.TableLayout.LayoutParams.WRAP_CONTENT);
                        row.setLayoutParams(mainTableParams);

                        mainTable.addView(row);

                        row2 = new LinearLayout(context);
                        row2.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        row2.setWeightSum(getNumColumns());
                        row2.setBaselineAligned(false);

                        row.addView(row2);
                    }

                    num = num + 1;

                    Button btnDivision = new Button(context);
                    android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            1.0f
                    );
                    params.setMargins(pBasics.DPtoPixels(6), pBasics.DPtoPixels(6), pBasics.DPtoPixels(6), pBasics.DPtoPixels(6));
                    btnDivision.setLayoutParams(params);

                    btnDivision.setBackgroundResource(UiFunctions.getResourceForButtons());
                    // The tag carries the code that the click handler uses to find the action
                    // again.
                    btnDivision.setTag(action.getCode());

                    btnDivision.setText(action.getCaption());

                    // Empty actions keep an invisible button so they still occupy a cell.
                    if (action.getActionKind() == fpAction.ActionKind.Empty)
                        btnDivision.setVisibility(View.INVISIBLE);

                    btnDivision.setEnabled(action.getIsEnabled());
                    btnDivision.setAllCaps(false);

                    StateListDrawable drawable = null;

                    // Icons here must be Drawables; a String resource would fail this cast.
                    if (action.getBitmapResource() != null) {
                        Drawable tmp = (Drawable) action.getBitmapResource();

                        // Bounds scale the intrinsic size by imageZoom, so 48x48 at zoom 1.5
                        // becomes 72x72; setCompoundDrawables below uses these bounds as set.
                        int zoomedHeight = (int) (tmp.getIntrinsicHeight() * imageZoom);
                        tmp.setBounds(0, 0, (int) (tmp.getIntrinsicWidth() * imageZoom), zoomedHeight);

                        // The pressed image is a mutated copy, so the white SRC_IN tint, which
                        // paints every opaque pixel white, does not alter the normal icon that
                        // shares its state.
                        Drawable pressed = tmp.getConstantState().newDrawable().mutate();
                        int pressedHeight = (int) (pressed.getIntrinsicHeight() * imageZoom);
                        int pressedWidth = (int) (pressed.getIntrinsicWidth() * imageZoom);
                        pressed.setBounds(0, 0, pressedWidth, pressedHeight);
                        pressed.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN));

                        // The pressed state shows the white copy; the empty state set matches
                        // every state, so it has to be added last.
                        drawable = new StateListDrawable();
                        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
                        drawable.addState(new int[]{}, tmp);
                        drawable.setBounds(0, 0, pressedWidth, pressedHeight);
                    }

                    // Left keeps the text to one line beside the icon; Top fixes two lines with
                    // 10dp vertical padding under the icon.
                    switch (iconPosition) {
                        case Left: {
                            btnDivision.setCompoundDrawablePadding(pBasics.DPtoPixels(10));
                            btnDivision.setCompoundDrawables(drawable, null, null, null);
                            btnDivision.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                            btnDivision.setMaxLines(1);
                            btnDivision.setMinLines(1);
                            btnDivision.setLines(1);
                            btnDivision.setSingleLine(true);

                            break;
                        }
                        case Top: {
                            btnDivision.setCompoundDrawablePadding(pBasics.DPtoPixels(5));
                            btnDivision.setCompoundDrawables(null, drawable, null, null);
                            btnDivision.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            btnDivision.setMaxLines(2);
                            btnDivision.setMinLines(2);
                            btnDivision.setLines(2);
                            btnDivision.setSingleLine(false);
                            btnDivision.setPadding(btnDivision.getPaddingLeft(), pBasics.DPtoPixels(10), btnDivision.getPaddingRight(), pBasics.DPtoPixels(10));

                            break;
                        }
                    }

                    btnDivision.setStateListAnimator(null);
                    btnDivision.setTextColor(context.getResources().getColorStateList(com.selvorix.components.messages.R.color.textcolordarker));

                    // On a debounced click, the first action with the tagged code is found, the
                    // listener notified and the action run; actions sharing a code all resolve to
                    // the first one.
                    btnDivision.setOnClickListener(new DebounceClickListener(v -> {
                        String myId = (String) v.getTag();
                        for (fpAction owenerAction : actions) {
                            if (pBasics.isEquals(myId, owenerAction.getCode())) {
                                fireOnActionItemClickListener(owenerAction);
                                owenerAction.doAction(owenerAction);

                                // contentBox is assigned further down in this method, before the
                                // box is shown, so it is set by the time a button can be clicked.
                                if (owenerAction.isAutoClose())
                                    contentBox.Close();

                                break;
                            }
                        }
                    }));

                    row2.addView(btnDivision);
                    break;
                }
            }
        }

        // Fill the last row with invisible placeholder buttons
        while ((num % getNumColumns()) != 0) {
            // With 5 items in 3 columns num ends at 5, so one invisible button is added and the
            // last row keeps three equal cells; with a multiple of 3, or no grid items, nothing is
            // added.
            num = num + 1;
            Button btnDivision = new Button(context);
            android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f
            );
            params.setMargins(pBasics.DPtoPixels(6), pBasics.DPtoPixels(6), pBasics.DPtoPixels(6), pBasics.DPtoPixels(6));
            btnDivision.setLayoutParams(params);

            btnDivision.setBackgroundResource(UiFunctions.getResourceForButtons());
            btnDivision.setTag(null);

            btnDivision.setText("");
            btnDivision.setVisibility(View.INVISIBLE);
            btnDivision.setEnabled(true);
            btnDivision.setAllCaps(false);

            row2.addView(btnDivision);
        }

        // The caption goes into the outer layout before the table, so it sits above the grid.
        if (isShowHeaderInfo()) {
            LinearLayout rowCaption = new LinearLayout(context);
            LinearLayout.LayoutParams rowCaptionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowCaptionParams.setMargins(pBasics.DPtoPixels(6), 0, pBasics.DPtoPixels(6), pBasics.DPtoPixels(10));
            rowCaption.setLayoutParams(rowCaptionParams);
            rowCaption.setBackgroundResource(R.drawable.background_popupcaption);
            linearLayoutFloating.addView(rowCaption);

            TextView captionText = new TextView(context);
            LinearLayout.LayoutParams captionTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            captionText.setLayoutParams(captionTextParams);
            captionText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            captionText.setTypeface(psCommon.INSTANCE.getTf_Bold());
            captionText.setTextColor(0xff484848);
            if (getHeaderInfo() == null) {
                captionText.setText(psCommon.INSTANCE.getMasterLanguageString("standard_popup_header_lite"));
            } else {
                captionText.setText(getHeaderInfo());
            }
            rowCaption.addView(captionText);
        }
        linearLayoutFloating.addView(mainTable);

        // Resolves an Activity for the ContentBox: the context itself, the base of a
        // ContextThemeWrapper, or otherwise the base context of psCommon's main context. In the
        // last branch the context is not an Activity, so the cast throws and the catch runs.
        Activity _activity = null;
        if (this.context instanceof Activity) {
            _activity = (Activity) this.context;
        } else if (this.context instanceof ContextThemeWrapper) {
            _activity = (Activity) ((ContextThemeWrapper) this.context).getBaseContext();
        } else {
            try {
                _activity = (Activity) this.context;
            } catch (Exception ex) {
                _activity = (Activity) ((Application)psCommon.INSTANCE.getContextMain()).getBaseContext();
            }
        }
        // Built with an empty title, a close caption from the language strings and two "*HIDE*"
        // arguments; the inner view is the layout built above.
        contentBox =  new ContentBox("", 0, _activity,ContentBox.ContentBoxKind.Regular, psCommon.INSTANCE.getMasterLanguageString("Cerrar"),"*HIDE*","*HIDE*",new ContentBox.OnDialogResult() {
            @Override
            public boolean onResult(View view, ContentBox.DialogResult dialogResult) {
                return true;
            }
        }).setColor(psCommon.currentPragma.getContentBoxColor()).setCleanHeader(true).setInnerView(layout);

        // Replaces the callback given to the constructor. With a listener set, onClose is posted
        // to the main looper so it runs after this callback returns, and false is returned;
        // without one the result is true.
        contentBox.setOnDialogResult(new ContentBox.OnDialogResult() {
            @Override
            public boolean onResult(View view, ContentBox.DialogResult dialogResult) {
                if (actionBarListener != null) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            actionBarListener.onClose();
                        }
                    };

                    mainHandler.post(myRunnable);
                    return false;
                }
                return true;
            }
        });

        contentBox.setLandscapeEcrExtraWidth(isLandscapeEcrExtraWidth());

        contentBox.setRemoveHeightLimitation(true);

        if (pBasics.isLandscapeCashRegister())
            contentBox.setRemoveHeightLimitation(true);

        contentBox.RunNoModal();
    }

    /**
     * Builds the view for the current kind: Floating builds the popup that Show later places, and
     * Windowed builds and opens the grid box; other kinds build nothing.
     */
    public void CreateVisualComponent() {
        switch (getActionBarKind()) {
            case Anchored: {
                break;
            }

            case Floating: {
                showWindowed();
                break;
            }

            case Windowed: {
                showFloating();
                break;
            }

            case FloatingButton: {
                break;
            }
        }
    }

    /**
     * Rounded rectangle filled with the given color, with a corner radius of 10dp.
     */
    public final Drawable createRoundedBackground(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(pBasics.DPtoPixels(10));
        return gradientDrawable;
    }

    /**
     * Menu builder registered by ConstructMenu. Activity menus get only the action coded Continuar
     * and those forced to the top bar, Drawer menus get all others, and any other kind gets every
     * action. Each item's id and order are the action's list index, which the click handler uses
     * to find the action again.
     */
    public fpToolBarInterface.OnMenuCreated OMC = new fpToolBarInterface.OnMenuCreated() {
        @Override
        public void MenuCreatedEvent(fpToolBarInterface.MenuKind menuKind, Menu parentMenu) {
            boolean createItem = false;
            for (fpAction action : actions) {
                createItem = true;
                switch (menuKind) {
                    default: {
                        break;
                    }
                    case Activity: {
                            createItem = pBasics.isEquals(action.getCode(), "Continuar") || action.isTopBarForced();
                        break;
                    }
                    case Drawer: {
                        createItem = !pBasics.isEquals(action.getCode(), "Continuar");
                        if (action.isTopBarForced()) createItem = false;
                        break;
                    }
                }
                if (createItem) {
                    MenuItem item = null;
                    int idGroup = 0;
                    // Drawer items go in the group found by the resource name id/user_group;
                    // getIdentifier returns 0 when no such resource exists, which is the default
                    // group.
                    if (menuKind == fpToolBarInterface.MenuKind.Drawer)
                        idGroup = context.getResources().getIdentifier("id/user_group", null, context.getPackageName());

                    item = parentMenu.add(idGroup, actions.indexOf(action), actions.indexOf(action), action.getCaption());
                    if (action.getBitmapResource() instanceof String) {
                        item.setIcon(cComponentsCommon.INSTANCE.getDrawable((String)action.getBitmapResource()));
                    } else {
                        item.setIcon((Drawable)action.getBitmapResource());
                    }

                    // Continuar and CodBarras always show with text; on a full-size screen the
                    // others follow getForceShow, and elsewhere they show only if there is room.
                    if (pBasics.isEquals(action.getCode(),"Continuar")) {
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                    } else {
                        if (pBasics.isEquals(action.getCode(), "CodBarras")) {
                            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                        } else {
                            if (pBasics.IsFullSize()) {
                                switch (action.getForceShow()) {
                                    case None: {
                                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                                        break;
                                    }
                                    case Icon: {
                                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                                        break;
                                    }
                                    case IconText: {
                                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                        break;
                                    }
                                }
                            } else {
                                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                            }
                        }
                    }
                    item.setEnabled(action.getIsEnabled());
                    item.setVisible(action.getIsVisible());
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Maps the item id back to a list index and runs the action only if it
                            // is enabled; returning false lets the menu's normal handling
                            // continue.
                            fpAction actionClicked = actions.get(menuItem.getItemId());
                            if (actionClicked != null) {
                                if (actionClicked.getIsEnabled()) {
                                    actionClicked.doAction(actionClicked);
                                }
                            }
                            return false;
                        }
                    });
                }
            }
        }
    };

    /**
     * Same filtering and item setup as OMC for the given menu, except that when
     * pBasics.IsFullSize() returns false a mandatory-show action is always shown instead of only
     * if there is room.
     */
    public void RecreateMenu(fpToolBarInterface.MenuKind menuKind, Menu parentMenu) {
        boolean createItem = false;
        for (fpAction action : actions) {
            createItem = true;
            switch (menuKind) {
                default: {
                    break;
                }
                case Activity: {
                        createItem = pBasics.isEquals(action.getCode(), "Continuar") || action.isTopBarForced();
                    break;
                }
                case Drawer: {
                    createItem = !pBasics.isEquals(action.getCode(), "Continuar");
                    if (action.isTopBarForced()) createItem = false;
                    break;
                }
            }
            if (createItem) {
                MenuItem item = null;
                int idGroup = 0;
                if (menuKind == fpToolBarInterface.MenuKind.Drawer)
                    idGroup = context.getResources().getIdentifier("id/user_group", null, context.getPackageName());

                item = parentMenu.add(idGroup, actions.indexOf(action), actions.indexOf(action), action.getCaption());
                if (action.getBitmapResource() instanceof String) {
                    item.setIcon(cComponentsCommon.INSTANCE.getDrawable((String)action.getBitmapResource()));
                } else {
                    item.setIcon((Drawable)action.getBitmapResource());
                }
                if (pBasics.isEquals(action.getCode(),"Continuar")) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                } else {
                    if (pBasics.isEquals(action.getCode(), "CodBarras")) {
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                    } else {
                        if (pBasics.IsFullSize()) {
                            switch (action.getForceShow()) {
                                case None: {
                                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                                    break;
                                }
                                case Icon: {
                                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                                    break;
                                }
                                case IconText: {
                                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                    break;
                                }
                            }
                        } else {
                            if (!action.getIsMandatoryShow()) {
                                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                            } else {
                                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                            }
                        }
                    }
                }
                item.setEnabled(action.getIsEnabled());
                item.setVisible(action.getIsVisible());
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        fpAction actionClicked = actions.get(menuItem.getItemId());
                        if (actionClicked != null) {
                            if (actionClicked.getIsEnabled()) {
                                actionClicked.doAction(actionClicked);
                            }
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Parent padding saved when a popup is shown, restored together with the background by
     * showWindowed's dismiss listener.
     */
    public int paddingTop;
    public int paddingLeft;
    public int paddingRight;
    public int paddingBottom;
}
