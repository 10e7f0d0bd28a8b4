/*
 * Provides a full-window dialog whose body holds a drag list and added views, with a footer of
 * buttons laid out in a GridView. The constructor styles the window, and a CreateView overload
 * inflates the layout and sizes the window. SetFooterDimension then binds the grid and records the
 * expected button count, AddFooterComponent collects buttons, and EndFooter pads them with
 * hidden-caption dummy buttons and installs the adapter. These calls must run in that order,
 * because bodyLayout, dragView and gridView stay null until their binding calls.
 */
package com.selvorix.base.components.forms;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.R;
import com.selvorix.base.components.fpEditButtonSimple;
import com.selvorix.base.components.fpEditDragList;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.components.core.CommonFunctions;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class fposSort extends Dialog implements View.OnClickListener {

    public LinearLayout bodyLayout;

    public static CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * Overwritten by every constructor call, so it refers to the most recently built dialog, not
     * necessarily the one on screen.
     */
    public static fposSort instance = null;
    /**
     * Set by SetFooterDimension and read by EndFooter in place of footerComponents.size(), so the
     * padding assumes the caller added exactly that many buttons.
     */
    public int footerCount;
    public fpEditDragList dragView;
    /**
     * List order is the grid's cell order; EndFooter inserts dummy buttons into this list.
     */
    public ArrayList<View> footerComponents = new ArrayList<>();
    public GridView gridView;
    protected Context context;
    protected String caption;
    public pEnum.fposDialogKind dialogKind;

    /**
     * Serves the stored footer views directly: getView ignores convertView and returns the same
     * view object for a given position every time.
     */
    public class ButtonAdapter extends BaseAdapter {
        public Context mContext;

        public ButtonAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return footerComponents.size();
        }

        public Object getItem(int position) {
            return footerComponents.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return footerComponents.get(position);
        }
    }

    /**
     * context comes from getContext(), the dialog's own themed context, not from the argument.
     */
    public fposSort(Context context) {
        super(context, R.style.SELVORIXDialog);
        instance = this;
        this.context = getContext();

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Only the newImage kind swaps the window background for the rounded inset drawable with
        // zero padding; other kinds keep the theme's background.
        switch (psCommon.currentPragma.getImageKind()) {
            case newImage:
                View decorView = getWindow().getDecorView();
                decorView.setBackgroundResource(R.drawable.dialog_rounded_background_inset);
                decorView.setPadding(0, 0, 0, 0);
                break;
            default:
                break;
        }
        if (pBasics.forceFullScreen()) {
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        };
        // ADJUST_RESIZE makes the window resize when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        CommonFunctions.ApplyForInmersive(getWindow(),getWindow().getDecorView());
    }

    public void CreateDefaultQuestion() {
        return;
    }

    public void AddBodyComponent(View view) {
        this.bodyLayout.addView(view);
    }

    /**
     * Height is the global minimum button height converted from dp to pixels, e.g. 48 dp at
     * density 2.0 gives 96 px. A null view skips the layout params but is still appended.
     */
    public void AddFooterComponent(View view) {
        if (view!=null)
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, psCommon.INSTANCE.getGLOBAL_MIN_BUTTON_HEIGHT(), context.getResources().getDisplayMetrics())));
        this.footerComponents.add(view);
    }

    /**
     * Builds a padding button with a hidden caption and a placeholder editor, sized like real
     * footer buttons so every grid cell has the same height.
     */
    public fpEditButtonSimple CreateDummyFooterComponent() {
        fpEditButtonSimple button = new fpEditButtonSimple(this.context);
        button.setViewTop(0);
        button.setViewLeft(0);
        button.setViewWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setCaption("Dummy");
        button.setHideCaption(true);
        button.setNoCaption(false);
        fpEditor editor = new fpEditor();
        editor.setWebClass("DUMMY");
        editor.setEditorLabel("Dummy");
        editor.setEditorHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        editor.setEditorWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setEditor(editor);
        button.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, psCommon.INSTANCE.getGLOBAL_MIN_BUTTON_HEIGHT(), context.getResources().getDisplayMetrics())));
        button.CreateVisualComponent();
        return button;
    }

    /**
     * Changes the window's attribute object in place so the dialog fills the screen, centred, with
     * no dimming behind it.
     */
    public void CreateView() {
        CreateViewInternal();
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.width=ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.height=ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        wmlp.dimAmount=0.0f;
    }
    public void CreateView(int ancho,int alto) {
        CreateViewInternal();
        ViewGroup.LayoutParams PopParms = new ViewGroup.LayoutParams(ancho,alto);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.width=ancho;
        wmlp.height=alto;
        wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        wmlp.dimAmount=0.0f;

    }
    /**
     * TOP|LEFT gravity makes x and y offsets from the top-left corner rather than from the centre.
     */
    public void CreateView(int x,int y,int ancho,int alto) {
        CreateViewInternal();
        ViewGroup.LayoutParams PopParms = new ViewGroup.LayoutParams(ancho,alto);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.x=x;
        wmlp.y=y;
        wmlp.width=ancho;
        wmlp.height=alto;
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        wmlp.dimAmount=0.0f;
    }

    /**
     * The layout and caption font follow the image kind. The caption is upper-cased when set, and
     * when isPlus8Inch is false its size drops to 14 or 13.
     */
    public void CreateViewInternal() {
        switch (psCommon.currentPragma.getImageKind()) {
            default:
                setContentView(R.layout.componentssort);
                break;
            case newImage:
                setContentView(R.layout.componentssort_fpos);
                break;
        }
        pBasics.getCaptionNormalizedSize(pBasics.getActionBarHeight());
        switch (psCommon.currentPragma.getImageKind()) {
            default:
                if (getCaption()!=null)
                    ((TextView) findViewById(R.id.componentspopup_caption)).setText(getCaption().toUpperCase());
                else
                    ((TextView) findViewById(R.id.componentspopup_caption)).setText(getCaption());
                ((TextView) findViewById(R.id.componentspopup_caption)).setTypeface(psCommon.INSTANCE.getTf_Bold());
                if (!pBasics.isPlus8Inch())
                    ((TextView) findViewById(R.id.componentspopup_caption)).setTextSize(14.0f);
                break;
            case newImage:
                if (getCaption()!=null)
                    ((TextView) findViewById(R.id.componentspopup_caption)).setText(getCaption().toUpperCase());
                else
                    ((TextView) findViewById(R.id.componentspopup_caption)).setText(getCaption());
                ((TextView) findViewById(R.id.componentspopup_caption)).setTypeface(psCommon.INSTANCE.getTf_Normal());
                if (!pBasics.isPlus8Inch())
                    ((TextView) findViewById(R.id.componentspopup_caption)).setTextSize(13.0f);
                break;
        }
        // bodyLayout and dragView are bound only here, so AddBodyComponent and getDragView need a
        // CreateView call first.
        this.bodyLayout = findViewById(R.id.componentspopup_cuerpo);
        this.bodyLayout.setBackgroundColor(Color.TRANSPARENT);
        this.dragView = findViewById(R.id.componentspopup_drag);
        // With cancelable off, the back key does not dismiss the dialog; closing is left to code.
        setCancelable(false);
    }

    public void onClick(View v) {
    }

    /**
     * On large screens the real buttons are framed by dummies. footerCount 1 gives [D,A,D] in 3
     * columns, 2 gives [D,A,D,B,D] in 5 columns, and 3 gives [D,A,B,C,D] in 5 columns (count plus
     * two).
     */
    public void EndFooter() {
        if (pBasics.isPlus8Inch()) {
            if (this.footerCount<=2) {
                if (this.footerCount == 1) {
                    this.footerComponents.add(0,CreateDummyFooterComponent());
                    this.footerComponents.add(this.footerComponents.size(),CreateDummyFooterComponent());
                }
                if (this.footerCount == 2) {
                    this.footerComponents.add(0,CreateDummyFooterComponent());
                    // Index 2 is used because the first insert has already shifted A to index 1,
                    // so this dummy lands between the two real buttons.
                    this.footerComponents.add(2,CreateDummyFooterComponent());
                    this.footerComponents.add(this.footerComponents.size(),CreateDummyFooterComponent());
                }
            } else {
                this.footerComponents.add(0,CreateDummyFooterComponent());
                this.footerComponents.add(this.footerComponents.size(),CreateDummyFooterComponent());
            }
            int cols = 0;
            if (this.footerCount>=3) {
                cols = this.footerCount+2;
            } else {
                cols = this.footerCount * 2 + 1;
            }
            this.gridView.setNumColumns(cols);
        } else {
            if (this.footerCount==1) {
                this.footerComponents.add(0,CreateDummyFooterComponent());
                this.footerComponents.add(this.footerComponents.size(),CreateDummyFooterComponent());
            }
            int cols = 0;
            if (this.footerCount==1) {
                cols = 3;
            } else {
                cols = this.footerCount;
            }
            this.gridView.setNumColumns(cols);
        }
        // The adapter is installed after padding and reads footerComponents live, so it sees the
        // final list including the dummies.
        this.gridView.setAdapter(new ButtonAdapter(getContext()));
    }

    public Context getDialogContext() {
        return getContext();
    }

    public pEnum.fposDialogKind getDialogKind() {
        return this.dialogKind;
    }

    public fpEditDragList getDragView() {
        return this.dragView;
    }

    public String getCaption() {
        return this.caption;
    }



    public void setCaption(String caption2) {
        this.caption = caption2;
    }

    public void setDialogKind(pEnum.fposDialogKind dialogKind2) {
        this.dialogKind = dialogKind2;
    }

    /**
     * Must follow CreateView so the footer views exist. Clipping is turned off on the footer and
     * grid so their children can draw past their bounds, and spacing is 20 pixels. EndFooter later
     * replaces this column count.
     */
    public void SetFooterDimension(int cuantos,int ancho) {
        ((LinearLayout)findViewById(R.id.componentspopup_pie)).setClipChildren(false);
        ((LinearLayout)findViewById(R.id.componentspopup_pie)).setClipToPadding(false);
        ((GridView)findViewById(R.id.componentspopup_piegrid)).setClipChildren(false);
        ((GridView)findViewById(R.id.componentspopup_piegrid)).setClipToPadding(false);
        this.gridView = ((GridView) findViewById(R.id.componentspopup_piegrid));
        this.gridView.setNumColumns(cuantos);
        this.gridView.setHorizontalSpacing(20);

        this.footerCount = cuantos;
    }
}
