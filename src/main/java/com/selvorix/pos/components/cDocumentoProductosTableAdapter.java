/*
 * Pages a category's articles across a fixed grid of LinearLayout cells. The constructor wraps
 * each cArticulo in a cDocumentoProductosAdapterItemSimple. setDimensions has to run before
 * setPage, because buildGrid creates the cells that constructPage fills. Each cell gets an item
 * view, an empty view or a navigation button: page one gives its last cell to the next button, and
 * later pages also give their first cell to the previous button. Item clicks reach
 * OnElementSelected with the article's code and cArticulo.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.selvorix.base.common.pMessage;
import com.selvorix.pos.R;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistDocArticulos.cArticulo;
import com.selvorix.pos.database.cPersistDocFamilias;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;

public class cDocumentoProductosTableAdapter {
    public Context context;
    public LayoutInflater inflater;
    public ArrayList<cDocumentoProductosAdapterItemSimple> items = new ArrayList<cDocumentoProductosAdapterItemSimple>();
    public LinearLayout container;
	public int columns = 5;
	public int rows = 5;
	/**
	 * Flat array of rows * columns cells; the cell built at loop step (i, j) lives at i * rows +
	 * j.
	 */
	public LinearLayout [] cells;
    public boolean gridBuilt = false;
    public int currentPage = 1;
    public boolean imagesVisible = true;


	/**
	 * Returns true whenever IsHoneycomb does, and IsHoneycomb returns true unconditionally;
	 * getView uses this result to choose how clicks are detected.
	 */
	public boolean isFastEnough() {
		if (IsHoneycomb())
			return true;
		else
			return false;
	}

	public static Boolean IsHoneycomb() {
		return true;
	}

    public cDocumentoProductosTableAdapter(Context context, String categoria) {
        this.context = context;
        items.clear();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null lookup leaves items empty; otherwise the lookup is made a second time for the
		// loop.
		if (cPersistDocFamilias.getArticulos(categoria) != null) {
			for (cArticulo d : cPersistDocFamilias.getArticulos(categoria).getArticulos()) {
				items.add(AddProducto(d));
			}
		}
    }

	public cDocumentoProductosAdapterItemSimple AddProducto(cArticulo ar) {
		cDocumentoProductosAdapterItemSimple element = null;
		element = new cDocumentoProductosAdapterItemSimple();
		element.setCodigo(ar.codigo);
		element.setNombre(ar.nombre);
		// No image is attached here; only the hasImage flag is copied from the article.
		element.setImagen(null);
		element.setHasImage(ar.hasimage);
		element.setHasColor(ar.hascolor);
		element.setColor(ar.color);
		// Keeps the source article so the click callbacks can pass it on.
		element.ARTICULO = ar;
		return element;
	}

	public void Close() {
		items.clear();
	}

    /**
     * Adds PageSize - 1 for the first page and PageSize - 2 for each later page until i reaches
     * ArticleCount - 1. Example with PageSize 25: 48 articles give i = 24, then 47, so 2 pages; 49
     * articles need a third step to 70, so 3 pages.
     */
    public final int countPages(int PageSize,int ArticleCount) {
        int pages = 0;
        for (int i=0;i<ArticleCount - 1;) {
            if (i == 0)
                i = i + PageSize - 1;
            else
                i = i + PageSize - 2;
            pages++;
        }
        return pages;
    }

	/**
	 * A list that fits in one grid, including an empty list, counts as one page; only a null list
	 * gives 0.
	 */
	public int getNumPages() {

		int pageSize = rows * columns;
		if (items != null) {
			if (items.size() <= pageSize)
				return 1;
			else
				return countPages(pageSize,items.size());
		} else {
			return 0;
		}

	}

    public int getCount() {
        return items.size();
    }

    /**
     * Returns the article code, not the item object.
     */
    public Object getItem(int i) {
        return items.get(i).getCodigo();
    }

    public long getItemId(int i) {
        return i;
    }

    public cArticulo getItemArticulo(int i) { return items.get(i).ARTICULO; };

    public View getEmptyView() {
        return new LinearLayout(this.context);
    }

    /**
     * Next-page button showing the theme image page_next on the stdbtn_components_despl
     * background; a click calls nextPage.
     */
    public View getNextView() {
        LinearLayout ll = new LinearLayout(this.context);
        ll.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.MATCH_PARENT));
		ll.setGravity(Gravity.CENTER);
        ImageView work_imageview = new ImageView(this.context);
		work_imageview.setImageDrawable(cInterface.getDrawableElement (cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"page_next",""));
        ll.addView(work_imageview);
        ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                nextPage();
            }
        });
        ll.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"stdbtn_components_despl", ""));

        return ll;
    }

    public View getPreviousView() {
        LinearLayout ll = new LinearLayout(this.context);
        ll.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.MATCH_PARENT));
		ll.setGravity(Gravity.CENTER);
        ImageView work_imageview = new ImageView(this.context);
		work_imageview.setImageDrawable(cInterface.getDrawableElement (cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"page_prev",""));
        ll.addView(work_imageview);
        ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                previousPage();
            }
        });
        ll.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"stdbtn_components_despl", ""));

        return ll;
    }

    /**
     * Shared by every item view; reads the code and the article back from the clicked
     * cDocumentoProductosAdapterItem.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
				pMessage.logDiffTime("getView", "Mouse Press",true);
				doOnClick(v,((cDocumentoProductosAdapterItem)v).getCodigo(),((cDocumentoProductosAdapterItem)v).getSimple().ARTICULO);
        }
    };

    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
			doOnLongClick(v,((cDocumentoProductosAdapterItem)v).getCodigo(),((cDocumentoProductosAdapterItem)v).getSimple().ARTICULO);
            // Returning true consumes the long click, so no ordinary click follows it.
            return true;
        }
    };

    /**
     * Binds items[position] into a cDocumentoProductosAdapterItem, inflating
     * productos_item_documento when no view is given; constructPage always passes null, so each
     * cell gets a fresh view.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.productos_item_documento, parent, false);
        }
        convertView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        // When isFastEnough holds, the view's own click and long-click listeners are used;
        // otherwise a PressTouchListener detects the clicks.
        if (isFastEnough()) {
            ((cDocumentoProductosAdapterItem) convertView).setClickable(true);
            ((cDocumentoProductosAdapterItem) convertView).setOnClickListener(clickListener);
            ((cDocumentoProductosAdapterItem) convertView).setOnLongClickListener(longClickListener);
        } else {
            ((cDocumentoProductosAdapterItem) convertView).setClickable(false);
            convertView.setOnTouchListener(new PressTouchListener(this));
        }

        // Both branches bind the same fields; ConstructView gets true only when the view was last
        // bound to a different item.
        if (((cDocumentoProductosAdapterItem) convertView).getSimple() != items.get(position)) {
            ((cDocumentoProductosAdapterItem) convertView).setCodigo(items.get(position).getCodigo());
            ((cDocumentoProductosAdapterItem) convertView).setNombre(items.get(position).getNombre());
            ((cDocumentoProductosAdapterItem) convertView).setImagen(items.get(position).getImagen());
            ((cDocumentoProductosAdapterItem) convertView).setSimple(items.get(position));
            ((cDocumentoProductosAdapterItem) convertView).setImagesVisibility(imagesVisible);
            ((cDocumentoProductosAdapterItem) convertView).ConstructView(true);
            return convertView;
        } else {
            ((cDocumentoProductosAdapterItem) convertView).setCodigo(items.get(position).getCodigo());
            ((cDocumentoProductosAdapterItem) convertView).setNombre(items.get(position).getNombre());
            ((cDocumentoProductosAdapterItem) convertView).setImagen(items.get(position).getImagen());
            ((cDocumentoProductosAdapterItem) convertView).setSimple(items.get(position));
            ((cDocumentoProductosAdapterItem) convertView).setImagesVisibility(imagesVisible);
            ((cDocumentoProductosAdapterItem) convertView).ConstructView(false);
            return convertView;
        }

    }

	/**
	 * The outer loop adds one horizontal line of equal height per step over columns, and the inner
	 * loop puts rows equal-width cells in each line. The grid is built only while gridBuilt is
	 * false, so a later setDimensions call with new sizes keeps the existing cells.
	 */
	public final void buildGrid() {

		if (!gridBuilt) {
			cells = new LinearLayout[columns * rows];
			container.removeAllViews();
			container.setOrientation(LinearLayout.VERTICAL);
			for (int i = 0; i < columns; i++) {
				LinearLayout line = new LinearLayout(context);
				line.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						0,1.0f));
				line.setWeightSum(rows);
				line.setOrientation(LinearLayout.HORIZONTAL);
				for (int j = 0; j < rows; j++) {
					cells[(i*rows)+j] = new LinearLayout(context);
					// Keeps touches that start in one cell from being split to sibling cells.
					cells[(i*rows)+j].setMotionEventSplittingEnabled(false);

					if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"SalesProductsWithElevation","")) {
						// Padding on all four sides comes from the theme dimension
						// SalesProductsSeparation, truncated to int.
						int tamano = (int)cInterface.getDimensionElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"SalesProductsSeparation","");
						cells[(i*rows)+j].setPadding(tamano,tamano,tamano,tamano);
					} else {
						int tamano = (int)cInterface.getDimensionElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"SalesProductsSeparation","");
						cells[(i*rows)+j].setPadding(tamano,tamano,tamano,tamano);
					}

					// Width 0 with weight 1 shares the line evenly; -1 is MATCH_PARENT for the
					// height.
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
							0,
							-1,1.0f);
					cells[(i*rows)+j].setLayoutParams(p);
					cells[(i*rows)+j].setClipToPadding(false);
					cells[(i*rows)+j].setClipChildren(false);
					line.addView(cells[(i*rows)+j]);
				}
				container.addView(line,new  LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						0,1.0f));
			}
			gridBuilt = true;
		}
	}

	/**
	 * Must be called before setPage, since constructPage reads cells.
	 */
	public void setDimensions(int rows, int columns, LinearLayout container) {
		this.rows = rows;
		this.columns = columns;
		this.container = container;

		buildGrid();

	}

	public void setPage(int page) {
		currentPage = page;
		constructPage();
	}

	/**
	 * Maps a cell to an index in items. Page one uses the cell index directly. Later pages skip
	 * the rows * columns - 1 articles of page one and rows * columns - 2 for each page in between,
	 * then subtract one for the previous button in cell 0.
	 */
	public int getElementPosition(int page,int row,int column) {
		if (page == 1) {
			return (row * rows) + column;
		} else {
			/* (rows * columns) solo nos da la primera página, obviamos el ultimo botón para las siguientes páginas
			 * en cada siguiente página, quitamos el primero y el último, no nos sirven para nada
			 * Operamos: Quitamos las páginas anteriores a esta y añadimos lo que nos queda como un vector
			 * */

			int parte1 = (rows * columns) - 1;
			int parte2 = ((page - 2) * ((rows * columns) - 2));
			// Example on a 5 by 5 grid: on page 2, cell 1 gives 1 + 24 + 0 - 1 = 24, which follows
			// page one's articles 0..23; on page 3, cell 1 gives 1 + 24 + 23 - 1 = 47.
			return ((row * rows) + column) + parte1 + parte2 - 1;
		}
	}

	/**
	 * Rebuilds the current page from scratch: every cell is emptied, then refilled in the same i *
	 * rows + j order that buildGrid used.
	 */
	public void constructPage() {

		// Se resetean todas las posiciones
		for (int i=0;i<(rows * columns);i++) {
			if (cells[i] != null)
				cells[i].removeAllViews();
		}
		// With no items the grid stays empty, without any navigation buttons.
		if ((items == null) || (items.size() <= 0))
			return;

		for (int i=0;i<columns;i++) {
			for (int j=0;j<rows;j++) {

				if ((i==0) && (j==0)) {
					// The first cell holds the previous button on every page after the first.
					if (currentPage > 1)
						cells[(i * rows) + j].addView(getPreviousView());
					else {
						if ( getElementPosition(currentPage,i,j) < items.size())
							cells[(i * rows) + j].addView(getView(getElementPosition(currentPage,i,j),null,null));
						else
							cells[(i * rows) + j].addView(getEmptyView());

					}
				} else {

					if ((i==(columns - 1)) && (j==(rows - 1))) {
						// The last cell holds the next button whenever more pages follow; on the
						// final page it holds an article or an empty view.
						if (currentPage < this.getNumPages()) {
							cells[(i * rows) + j].addView(getNextView());
						} else {
							if (getElementPosition(currentPage,i,j) < items.size())
								cells[(i * rows) + j].addView(getView(getElementPosition(currentPage,i,j), null, null));
							else
								cells[(i * rows) + j].addView(getEmptyView());
						}
					} else {
						if (getElementPosition(currentPage,i,j) < items.size())
							cells[(i*rows)+j].addView(getView(getElementPosition(currentPage,i,j),null,null));
						else
							cells[(i*rows)+j].addView(getEmptyView());

					}
				}
			}
		}
	}

	/**
	 * Does nothing on the last page; setPage updates currentPage and rebuilds the cells.
	 */
	public void nextPage() {
		if (currentPage < this.getNumPages()) {
			this.setPage(currentPage+1);
			constructPage();
		}
	}

	public void previousPage() {
		if (currentPage > 1) {
			this.setPage(currentPage - 1);
			constructPage();
		}
	}

	/**
	 * The click is dropped when no OnElementSelected listener is set.
	 */
	public void doOnClick(Object view,Object codigo,cArticulo articulo) {

		if (onSelectedListener != null) {

			this.onSelectedListener.onClick(view,codigo,articulo);
		};
	}

	public void doOnLongClick(Object view,Object codigo,cArticulo articulo) {

		if (onSelectedListener != null) {

			this.onSelectedListener.onLongClick(view,codigo,articulo);
		};
	}

	public OnElementSelected onSelectedListener;
	public void setOnElementSelected(OnElementSelected listener) {
		onSelectedListener = listener;
	}

    /**
     * Receives item clicks: view is the item view, codigo its code and articulo the source
     * article.
     */
    public interface OnElementSelected {
		public void onClick(Object view, Object codigo, cArticulo articulo);
		public void onLongClick(Object view, Object codigo, cArticulo articulo);
    }

    /**
     * Only views bound after this call pick up the new visibility.
     */
    public void setImagesVisibility(boolean _imagesVisible) { imagesVisible = _imagesVisible; };

}
