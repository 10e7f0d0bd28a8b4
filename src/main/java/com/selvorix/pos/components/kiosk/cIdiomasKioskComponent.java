/*
 * Shows the kiosk's defined languages as one horizontal row of buttons, each a round image over a
 * name, adds paging arrows when there are more languages than columns, and reports the chosen
 * language id through OnComponentListener. A caller sets columns with setDimensions, registers the
 * listener, then calls CreateVisualComponent, which attaches this view to a container and calls
 * Run. Run loads the parallel lists languages and sortedLanguageIds, adjusts columns and
 * extraCells, builds the row of cells once in buildGrid, and fills it for the current page in
 * constructPage. The arrow buttons shift page by one language and refill the same cells, and a
 * language button passes its index to notifySelection.
 */
package com.selvorix.pos.components.kiosk;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Outline;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pImage;
import com.selvorix.pos.R;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.themes.api.cInterface;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.concurrent.Future;

public class cIdiomasKioskComponent extends LinearLayout {
    public interface OnComponentListener {
        /**
         * Called from notifySelection with a language id (an IdiomaRef value, or 0 when that id is
         * missing from mOrderIds), not with a cell index.
         */
        public abstract void Selected(int Position);
    }
    public OnComponentListener onComponentListener;
    public Resources theResources;
    public FileInputStream fileInput;
    /**
     * Parallel to sortedLanguageIds: entry i supplies the image and name for the id at index i, so
     * both must be rebuilt together, as SortLanguagesByCurrentRegion does.
     */
    public ArrayList<ContentValues> languages;
    public Integer [] sortedLanguageIds;
    /**
     * Requested number of language cells; Run may lower it by one so that its parity matches the
     * language count.
     */
    public int columns;
    public int rowOffset=0;
    /**
     * Together with the length of cells, this decides whether buildGrid recreates the row or
     * reuses it.
     */
    public boolean built=false;
    /**
     * Set to 2 by Run when languages outnumber columns, which adds one arrow cell at each end of
     * the row.
     */
    public int extraCells=0;
    /**
     * Index into sortedLanguageIds of the language in the first cell; it can be negative to centre
     * a short list, and then the leading cells stay empty.
     */
    public int page =0 ;
    public LinearLayout container;
    public LinearLayout root=this;
    /**
     * Holds columns+extraCells cells; constructPage refills them in place on every page change.
     */
    public LinearLayout [] cells;
    public int selectorResource;
    public boolean useLightText;
    public cIdiomasKioskComponent(Context context) {
        super(context);
        selectorResource = cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "menu_selector", "");
    }
    /**
     * setDimensions must run first, because Run reads columns; drawWidth only selects white name
     * text in getView.
     */
    public void CreateVisualComponent(LinearLayout rt,boolean drawWidth) {
        container=rt;
        container.addView(root);
        useLightText=drawWidth;
        Run();
    }

    public void setDimensions(int columns) {
        this.columns=columns;
        // A weight sum of 1.0 lets the single row container added by buildGrid, which has weight
        // 1, fill this view's height.
        setWeightSum(1.0f);
    }

    public void setOnComponentListener(OnComponentListener handler) {
        onComponentListener=handler;
    }

    public void Run() {
        // run with default start
        Run(0);
    }

    /**
     * Lookup table of language ids; GetRealPosition and getItemPositionFromId map an id to its
     * index here, and getItemId maps an index back to an id.
     */
    public static Integer[] mOrderIds={0,1,12,4,5,6,9,10,11,8,13,14,15,16,17,18,19,20,22,23,24,25,26};

    /**
     * Linear search that returns 0 when the id is absent, e.g. 12 gives 2 and 7 gives 0.
     */
    public static int GetRealPosition(int position) {
        for (int x=0;x<mOrderIds.length;x++)
            if (pBasics.isEquals(mOrderIds[x],position))
                return x;

        return 0;
    }

    /**
     * Only when the configured orientation is undefined does it compare the raw display size, and
     * then it returns true when the width exceeds the height.
     */
    public static Boolean IsDisplayPortrait() {
        Display display = ((WindowManager) cMainObject.INSTANCE.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (cMainObject.INSTANCE.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_UNDEFINED) {
            if (display.getWidth() > display.getHeight()) return true;
            else return false;
        } else  {
            // ORIENTATION_SQUARE is accepted alongside ORIENTATION_PORTRAIT as portrait.
            if ((cMainObject.INSTANCE.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) || (cMainObject.INSTANCE.getContext().getResources().getConfiguration().orientation==Configuration.ORIENTATION_SQUARE)) return true;
            else return false;
        }
    }

    /**
     * Reads the languages in the order returned by cTranslations and copies each IdiomaRef into
     * the matching slot of sortedLanguageIds.
     */
    public void SortLanguagesByCurrentRegion() {
        languages=cTranslations.GetDefinedLanguagesSortedByOrden();
        sortedLanguageIds=new Integer[languages.size()];
        int index=0;
        for (ContentValues vals:languages) {
            try {
                // getAsInteger yields null for a missing or unconvertible value, which the null
                // check below turns into 12, as the catch does for any exception.
                sortedLanguageIds[index]=vals.getAsInteger("IdiomaRef");
            } catch (Exception e) {
                sortedLanguageIds[index]=12;
            }
            if (sortedLanguageIds[index]==null)
                sortedLanguageIds[index]=12;

            index++;
        }
        return;
    }

    public int getIdFromLanguagesSortedByRegion(int index) {
        return sortedLanguageIds[index];
    }

    /**
     * The argument is an index into sortedLanguageIds, not an id: the id found there is then
     * looked up in mOrderIds, with 0 returned when it is absent.
     */
    public int getItemPositionFromId(int id) {
        int index=getIdFromLanguagesSortedByRegion(id);
        for (int x=0;x<mOrderIds.length;x++) {
            // mOrderIds holds Integer values and index is an int, so the comparison unboxes and
            // compares the numbers.
            if (mOrderIds[x]==index)
                return x;
        }
        return 0;
    }

    /**
     * Maps index → id → index in mOrderIds → id, so a listed id comes back unchanged (12 → 2 → 12)
     * and an unlisted one such as 7 becomes mOrderIds[0], which is 0.
     */
    public final void notifySelection(int position) {
        // first, get real position depending on languages id order
        int index=GetRealPosition(sortedLanguageIds[position]);
        // now takes item id from real position
        int itemid=mOrderIds[index];
        if (onComponentListener!=null)
            onComponentListener.Selected(itemid);
    }

    /**
     * Creates the row of cells; constructPage depends on cells existing, so this must run before
     * any page is set.
     */
    public final void buildGrid() {
        if (!built || cells==null || cells.length!=(columns+extraCells)) {
            // Built once, and built again only when columns plus extraCells no longer matches
            // the number of existing cells.
            cells=new LinearLayout[columns+extraCells];
            root.removeAllViews();
            root.setOrientation(LinearLayout.VERTICAL);
            LinearLayout cellsContainer=new LinearLayout(getContext());
            // Disables motion event splitting, so touches are not divided among several cells at
            // once and two buttons cannot be pressed together.
            cellsContainer.setMotionEventSplittingEnabled(false);
            cellsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
            // fixed max cols
            if (sortedLanguageIds.length<=columns)
                cellsContainer.setWeightSum(columns);
            else
                cellsContainer.setWeightSum(columns+extraCells-1.4f);
            cellsContainer.setOrientation(LinearLayout.HORIZONTAL);

            for (int a=0;a<(columns+extraCells);a++) {
                cells[a] = new LinearLayout(getContext());
                cells[a].setMotionEventSplittingEnabled(false);
                // Both branches pad each cell left and right with the theme's
                // KioskLanguagesSeparation dimension.
                if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"SalesProductsWithElevation","")) {
                    int space=(int)cInterface.getDimensionElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"KioskLanguagesSeparation","");
                    cells[a].setPadding(space, 0, space, 0);
                } else {
                    int space=(int)cInterface.getDimensionElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"KioskLanguagesSeparation","");
                    cells[a].setPadding(space, 0, space, 0);
                }
                LayoutParams lp;
                // Edge cells shrink to weight 0.3 only when arrows are needed; when all languages
                // fit they are ordinary language cells.
                if ((a==0) || (a==(columns+extraCells-1))) {
                    if (sortedLanguageIds.length<=columns)
                        lp=new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
                    else
                        lp=new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.3f);
                }
                else {
                    lp=new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
                }
                cells[a].setLayoutParams(lp);
                cells[a].setClipToPadding(false);
                cells[a].setClipChildren(false);
                cellsContainer.addView(cells[a]);
            }
            root.addView(cellsContainer,new LayoutParams(LayoutParams.MATCH_PARENT, 0,1.0f));
            built=true;
        }
    }

    /**
     * Walks the cells left to right with offset starting at page, so cell x normally shows the
     * language at page+x, apart from the arrow cells.
     */
    public void constructPage() {
        // clear views
        for (int a=0;a<(columns+extraCells);a++) {
            if (cells[a]!=null) {
                // A Future stored as a cell's tag is cancelled before the cell is emptied, so that
                // work still running for the old page is stopped.
                if (cells[a].getTag()!=null)
                    ((Future<?>)cells[a].getTag()).cancel(true);
                cells[a].removeAllViews();
            }
        }
        if (sortedLanguageIds==null) return;
        if (sortedLanguageIds.length<=0) return;
        int offset=page;

        for (int x=0;x<(columns+extraCells);x++) {
            // Out-of-range cells get a blank view, but offset still advances. For example, with 3
            // languages, 5 columns and page −1, the cells are blank, 0, 1, 2, blank.
            if ((offset<0) || (offset>=sortedLanguageIds.length)) {
                cells[x].addView(getEmptyView());
                offset++;
            } else {
                if (x==0) {
                    // optionally add a 'back' page
                    if (page>0) {
                        cells[x].addView(getPreviousView());
                    } else
                    if (sortedLanguageIds.length<=columns)
                    {
                        if (offset<sortedLanguageIds.length) {
                            cells[x].addView(getView(offset));
                            offset++;
                        } else
                            cells[x].addView(getEmptyView());
                    } else {
                        // On page 0 with arrows, the left edge stays blank and offset is not
                        // advanced, so the first middle cell shows language 0.
                        cells[x].addView(getEmptyView());
                    }
                } else if (x==(columns+extraCells-1)) {
                    // optionally add a 'next' page
                    if (sortedLanguageIds.length<=columns)
                    {
                        if (offset<sortedLanguageIds.length) {
                            cells[x].addView(getView(offset));
                            offset++;
                        } else
                            cells[x].addView(getEmptyView());
                    } else {
                        // After the middle cells, offset equals page+columns; a next arrow appears
                        // only while languages remain beyond that, and otherwise the cell is left
                        // blank.
                        if (offset<sortedLanguageIds.length) {
                            cells[x].addView(getNextView());
                        } else {
                            if (offset<sortedLanguageIds.length) {
                                cells[x].addView(getView(offset));
                                offset++;
                            } else
                                cells[x].addView(getEmptyView());
                        }
                    }
                } else {
                    // if offset < count, add view otherwise add empty
                    if (offset<sortedLanguageIds.length) {
                        cells[x].addView(getView(offset));
                        offset++;
                    } else
                        cells[x].addView(getEmptyView());
                }
            }
        }
    }

    public void setPage(int page) {
        this.page =page;
        constructPage();
    }

    public void nextPage() {
        // Pages move by one language, not by a screen. For example, with 10 languages and 4
        // columns, the last page is 6 (showing 6 to 9), because 6+4 is not less than 10.
        if ((page +getMaxRealColumns())<sortedLanguageIds.length) setPage(page +1); else setPage(page);
    }

    public void previousPage() {
        if (page >0) setPage(page -1); else setPage(page);
    }


    /**
     * index is not read; pagePosition alone decides the first page shown.
     */
    public void Run(int index) {
        SortLanguagesByCurrentRegion();
        int languagesCount=sortedLanguageIds.length;
        int pagePosition=0;
        if (columns>languagesCount) {
            // Negative when columns exceed the languages, which centres them: 3 languages and 5
            // columns give (3−5)/2 = −1, and 2 languages and 5 columns give −1 (integer division),
            // after which columns drops to 4, giving blank, 0, 1, blank.
            pagePosition=(languagesCount-(columns))/2;
            // Matching the parities of columns and languagesCount leaves the same number of blank
            // cells on each side.
            if ((languagesCount&1)==0) {
                if ((columns&1)!=0) columns--;
            } else {
                if ((columns&1)==0) columns--;
            }
        } else {
            if (columns< languagesCount) {
                // consider extra cells (arrows)
                extraCells=2;
            }
        }
        buildGrid();
        setPage(pagePosition);
    }

    /**
     * Counts the languages cached in cCore, not sortedLanguageIds, and returns 0 when there is no
     * cache.
     */
    public int getCount() {
        if (cCore.INSTANCE.getCachedLanguages()!=null)
            return cCore.INSTANCE.getCachedLanguages().length;
        else
            return -0;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        // Indexes mOrderIds directly, so position must be below its length.
        return mOrderIds[position];
    }

    public View getEmptyView() {
        return (View)new LinearLayout(getContext());
    }

    /**
     * Returns the index of the id in sortedLanguageIds, or 0 when it is absent.
     */
    public int getPosFromLanguage(int languageId) {
        for (int x=0;x<sortedLanguageIds.length;x++) {
            if (pBasics.isEquals(sortedLanguageIds[x],languageId))
                return x;
        }
        return 0;
    }

    /**
     * Returns the id after languageId in display order, wrapping to the first. With ids [12,4,5],
     * 5 gives 12 and 12 gives 4; an unknown id leaves res at −1, which then steps to index 0.
     */
    public int getNextLanguage(int languageId) {
        int res=-1;
        if (languageId==-1) {
            res=sortedLanguageIds[0];
        } else {
            for (int x=0;x<sortedLanguageIds.length;x++) {
                if (sortedLanguageIds[x]==languageId) res=x;
            }
            if (res<(sortedLanguageIds.length-1)) res++; else res=0;
            res=sortedLanguageIds[res];
        }
        return res;
    }

    public View getNextView() {
        // clicking on this pane moves page+1

        LinearLayout button = new LinearLayout(getContext());

        button.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        button.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        ImageView imagen=new ImageView(getContext());
        imagen.setImageResource(R.drawable.page_next_1);
        // Tints the arrow image solid black whatever the theme.
        imagen.setColorFilter(0xff000000);

        button.addView(imagen);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextPage refills the existing cells through setPage, so this button is discarded
                // and recreated.
                nextPage();
            }
        });
        button.setBackgroundResource(selectorResource);

        return button;
    }

    /**
     * Returns columns unchanged; nextPage uses it as the number of middle cells shown per page.
     */
    public int getMaxRealColumns() {
        int languagesCount=sortedLanguageIds.length;
        return columns;
    }

    public View getPreviousView() {
        LinearLayout button = new LinearLayout(getContext());
        button.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        button.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        ImageView imagen=new ImageView(getContext());
        imagen.setImageResource(R.drawable.page_prev_1);
        imagen.setColorFilter(0xff000000);

        button.addView(imagen);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousPage();
            }
        });
        button.setBackgroundResource(selectorResource);

        return button;
    }

    public View getView(final int position)
    {
        // position is an index into sortedLanguageIds and languages, the same value that
        // notifySelection later receives.
        int m_position=getItemPositionFromId(position);
        // Obtenemos el index de las imagenes de las
        // imágenes cacheadas.
        int indexPosition =  mOrderIds[m_position];

        // Capturamos los datos de idioma
        ContentValues content = languages.get(position);

        final RoundedImageView mImageView = new RoundedImageView(getContext());
        // The image size is a fixed 105×105 pixels, while the bottom margin is converted from dp.
        LayoutParams params1=new LayoutParams(105, 105);
        params1.bottomMargin=pBasics.DPtoPixels(10);
        mImageView.setLayoutParams(params1);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setAdjustViewBounds(true);
        mImageView.setPadding(0, 0, 0, 0);
        // The oval outline together with setClipToOutline crops the image to a circle at the view
        // level, in addition to RoundedImageView's own oval drawing.
        mImageView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });

        mImageView.setClipToOutline(true);
        mImageView.setCropToPadding(false);
        mImageView.setOval(true);
        mImageView.setCornerRadius(200);
        mImageView.setBorderColor(0xfff0f0f0);
        mImageView.setBackgroundColor(Color.WHITE);
        mImageView.setBorderWidth((float) pBasics.DPtoPixels(2));
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (content!=null) {
            try {
                // If the image bytes are missing or cannot be decoded, the exception is swallowed
                // and the white bordered circle is shown empty.
                mImageView.setImageBitmap(pImage.getImageFromBytesNew(content.getAsByteArray("Imagen")));
            } catch (Exception e) {

            }
        }

        int textColor=0;
        if (useLightText)
            textColor=0xffffffff;
        else
            textColor=0xff212121;

        // The first state set that matches wins: when not pressed the text uses textColor, and
        // when pressed it turns white.
        ColorStateList colors = new ColorStateList(
                new int[][] {
                        new int[] { -android.R.attr.state_pressed }, // not pressed
                        new int[] { android.R.attr.state_pressed }, // pressed
                }, new int[] { textColor, 0xffffffff }
        );
        TextView textview=new TextView(getContext());
        textview.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        if (content!=null)
            textview.setText(content.getAsString("Nombre"));

        textview.setTextColor(colors);
        textview.setPadding(0, 0, 0, 0);
        textview.setTextSize(20);
        // A fixed two-line height keeps the buttons aligned when some names wrap and others do
        // not.
        textview.setLines(2);
        textview.setMaxLines(2);
        textview.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        textview.setTypeface(cMainObject.INSTANCE.getTf_b());

        LinearLayout button = new LinearLayout(getContext());
        LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        button.setLayoutParams(params);


        button.setGravity(Gravity.CENTER);
        button.setOrientation(LinearLayout.VERTICAL);
        button.setBackgroundColor(Color.TRANSPARENT);

        button.addView(mImageView);
        button.addView(textview);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // we should invoke an Selected Event
                notifySelection(position);
            }
        });
        button.setBackgroundResource(selectorResource);
        return button;
    }
}
