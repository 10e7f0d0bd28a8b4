/*
 * Feeds a payment-method list with one row per payment method from cPersistMedios. It adds a
 * leading currency row when more than one active currency exists, and a trailing DEVOLUIVA row
 * when that exporter is active. getCount, getItem, getItemIsDivisa, getItemIsAction and getView
 * all use the same position layout, derived from hasMultipleDivisas and isDevoluivaEnabled, so a
 * method row sits at position minus one whenever the currency row is present. getView inflates a
 * fresh row on each call, sets its label and image, then dims and disables rows that do not fit
 * the selected currency or the tip setting. Setting mSimple hides both extra rows.
 */
package com.selvorix.pos.components;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pImage;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.database.cPersistMedios;
import com.selvorix.pos.exporters.cExporterDevoluiva;

public class cPaymentMethodsAdapter extends BaseAdapter {
    public Context context;
    /**
     * When true, hasMultipleDivisas and isDevoluivaEnabled both return false, so the list shows
     * only the payment methods.
     */
    public boolean mSimple = false;
    /**
     * Decides whether type "P" method rows are enabled; it is consulted only when there is a
     * single currency or when the current currency matches the configured client currency.
     */
    public boolean mShowPropinas = true;
    /**
     * Currency shown in the leading row, read for its Nombre, Imagen and Codigo columns; with
     * several currencies the enable logic reads its Codigo for every method row.
     */
    public ContentValues mDivisaActual = null;
    /**
     * Cached answer of hasMultipleDivisas, where null means not yet queried; setting it back to
     * null forces a new database check.
     */
    public Boolean multiDivisaCache = null;

    public cPaymentMethodsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and convertView is not reused, so each row starts
        // from the layout's defaults.
        View rowView = inflater.inflate(R.layout.mediospago_item, parent, false);

        // Images are shown unless the CAJA SHOWPRODUCTIMAGES setting is exactly "N".
        boolean bNoImages = pBasics.isEquals(fpConfigData.getConfig("CAJA", "SHOWPRODUCTIMAGES"), "N");

        if (!bNoImages) {
            // With images the label is held to one ellipsized line on any screen size; without
            // them it may wrap to three lines.
            if (pBasics.screenInches >= 5) {
                ((TextView) rowView.findViewById(R.id.productos_item_textmain)).setSingleLine(true);
                ((TextView) rowView.findViewById(R.id.productos_item_textmain)).setEllipsize(TextUtils.TruncateAt.END);
                ((TextView) rowView.findViewById(R.id.productos_item_textmain)).setMaxLines(1);
            } else {
                ((TextView) rowView.findViewById(R.id.productos_item_textmain)).setSingleLine(true);
                ((TextView) rowView.findViewById(R.id.productos_item_textmain)).setEllipsize(TextUtils.TruncateAt.END);
                ((TextView) rowView.findViewById(R.id.productos_item_textmain)).setMaxLines(1);
            }
        } else {
            ((TextView) rowView.findViewById(R.id.productos_item_textmain)).setSingleLine(false);
            ((TextView) rowView.findViewById(R.id.productos_item_textmain)).setEllipsize(TextUtils.TruncateAt.END);
            ((TextView) rowView.findViewById(R.id.productos_item_textmain)).setMaxLines(3);
        }

        // With several currencies, position 0 shows the current currency name, or "DIVISA" when
        // none is set, and method rows are read at position minus one. Example: three methods,
        // several currencies and DEVOLUIVA active give a count of five; position 0 is the
        // currency, positions 1 to 3 map to methods 0 to 2, and position 4 is DEVOLUIVA.
        if (hasMultipleDivisas()) {
            if (position == 0) {
                if (mDivisaActual == null)
                    ((TextView) rowView.findViewById(R.id.productos_item_textmain)).setText("DIVISA");
                else
                    ((TextView) rowView.findViewById(R.id.productos_item_textmain)).setText(mDivisaActual.getAsString("Nombre"));
            } else {
                if (isDevoluivaEnabled()) {
                    if (position == getCount() - 1)
                        ((TextView) rowView.findViewById(R.id.productos_item_textmain)).setText("DEVOLUIVA");
                    else
                        ((TextView) rowView.findViewById(R.id.productos_item_textmain)).setText(cPersistMedios.getMediosPago().get(position - 1).nombre);
                } else {
                    ((TextView) rowView.findViewById(R.id.productos_item_textmain)).setText(cPersistMedios.getMediosPago().get(position - 1).nombre);
                }
            }
        } else {
            if (isDevoluivaEnabled()) {
                if (position == getCount() - 1)
                    ((TextView) rowView.findViewById(R.id.productos_item_textmain)).setText("DEVOLUIVA");
                else
                    ((TextView) rowView.findViewById(R.id.productos_item_textmain)).setText(cPersistMedios.getMediosPago().get(position).nombre);
            } else {
                ((TextView) rowView.findViewById(R.id.productos_item_textmain)).setText(cPersistMedios.getMediosPago().get(position).nombre);
            }
        }

        ImageView imageView = (ImageView) rowView.findViewById(R.id.productos_item_image);

        // Without images the label is centered and the image view is removed from the layout.
        if (bNoImages) {
            ((TextView) rowView.findViewById(R.id.productos_item_textmain)).setGravity(Gravity.CENTER);
            imageView.setVisibility(View.GONE);
        } else {
            // Any exception while choosing or decoding the image is ignored, which leaves the row
            // as the label step and the inflated layout set it.
            try {
                Drawable imgUrl = null;
                if (hasMultipleDivisas()) {
                    if (position == 0) {
                        imgUrl = null;
                        if (mDivisaActual != null) {
                            // The currency image is stored as bytes in the Imagen column and
                            // decoded here; no bytes means no image.
                            byte[] aux = mDivisaActual.getAsByteArray("Imagen");
                            if (aux != null)
                                imgUrl = pImage.getImageFromBytes(aux, cCore.INSTANCE.getContext());
                        }
                    } else {
                        if (isDevoluivaEnabled()) {
                            if (position == getCount() - 1)
                                imgUrl = cCommon.getDrawable(R.drawable.a_menu_devoluiva);
                            else
                                imgUrl = cPersistMedios.getMediosPago().get(position - 1).imagen;
                        } else {
                            imgUrl = cPersistMedios.getMediosPago().get(position - 1).imagen;
                        }
                    }
                } else {
                    if (isDevoluivaEnabled()) {
                        if (position == getCount() - 1)
                            imgUrl = cCommon.getDrawable(R.drawable.a_menu_devoluiva);
                        else
                            imgUrl = cPersistMedios.getMediosPago().get(position).imagen;
                    } else {
                        imgUrl = cPersistMedios.getMediosPago().get(position).imagen;
                    }
                }

                // A row with no image switches to the same three-line centered label that is used
                // when images are turned off.
                if (imgUrl != null) {
                    imageView.setImageDrawable(imgUrl);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setImageDrawable(imgUrl);
                    ((TextView) rowView.findViewById(R.id.productos_item_textmain)).setSingleLine(false);
                    ((TextView) rowView.findViewById(R.id.productos_item_textmain)).setEllipsize(TextUtils.TruncateAt.END);
                    ((TextView) rowView.findViewById(R.id.productos_item_textmain)).setMaxLines(3);
                    ((TextView) rowView.findViewById(R.id.productos_item_textmain)).setGravity(Gravity.CENTER);
                    imageView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }

        // With several currencies and the current currency equal to the CLNT DIVISA setting, type
        // "P" rows follow mShowPropinas and all other types are enabled; with any other currency,
        // only type "C" rows are enabled. The currency row and the DEVOLUIVA row are never passed
        // to setItemEnabled and keep the layout's default state.
        if (hasMultipleDivisas()) {
            if (position > 0) {
                if (isDevoluivaEnabled()) {
                    if (position != getCount() - 1) {
                        if (pBasics.isEquals(mDivisaActual.getAsString("Codigo"), fpConfigData.getConfig("CLNT", "DIVISA"))) {
                            if (pBasics.isEquals("P", cPersistMedios.getMediosPago().get(position - 1).tipo)) {
                                if (mShowPropinas)
                                    this.setItemEnabled(rowView, true);
                                else
                                    this.setItemEnabled(rowView, false);
                            } else {
                                this.setItemEnabled(rowView, true);
                            }
                        } else {
                            if (pBasics.isEquals("C", cPersistMedios.getMediosPago().get(position - 1).tipo))
                                this.setItemEnabled(rowView, true);
                            else
                                this.setItemEnabled(rowView, false);
                        }
                    }
                } else {
                    if (pBasics.isEquals(mDivisaActual.getAsString("Codigo"), fpConfigData.getConfig("CLNT", "DIVISA"))) {
                        if (pBasics.isEquals("P", cPersistMedios.getMediosPago().get(position - 1).tipo)) {
                            if (mShowPropinas)
                                this.setItemEnabled(rowView, true);
                            else
                                this.setItemEnabled(rowView, false);
                        } else {
                            this.setItemEnabled(rowView, true);
                        }
                    } else {
                        if (pBasics.isEquals("C", cPersistMedios.getMediosPago().get(position - 1).tipo))
                            this.setItemEnabled(rowView, true);
                        else
                            this.setItemEnabled(rowView, false);
                    }
                }
            }

        } else {
            // With a single currency only the tip rule applies: type "P" rows follow mShowPropinas
            // and every other method row is enabled.
            if (isDevoluivaEnabled()) {
                if (position != getCount() - 1) {
                    if (pBasics.isEquals("P", cPersistMedios.getMediosPago().get(position).tipo)) {
                        if (mShowPropinas)
                            this.setItemEnabled(rowView, true);
                        else
                            this.setItemEnabled(rowView, false);
                    } else {
                        this.setItemEnabled(rowView, true);
                    }
                }
            } else {
                if (pBasics.isEquals("P", cPersistMedios.getMediosPago().get(position).tipo)) {
                    if (mShowPropinas)
                        this.setItemEnabled(rowView, true);
                    else
                        this.setItemEnabled(rowView, false);
                } else {
                    this.setItemEnabled(rowView, true);
                }
            }
        }

        return rowView;
    }

    @Override
    public int getCount() {
        // The count is the number of methods, plus one for DEVOLUIVA and one for the currency row;
        // for example, four methods with both extras give six.
        int value = cPersistMedios.getLength();

        if (isDevoluivaEnabled())
            value++;

        if (hasMultipleDivisas())
            value++;

        return value;
    }

    /**
     * Returns "DIVISA" for the currency row, "DEVOLUIVA" for the trailing action row, and the
     * method's codigo otherwise, using the same offset as getView.
     */
    @Override
    public Object getItem(int position) {
        //Si tiene divisa, adicional hay que añadir una forma por delante que representa la divisa
        if (hasMultipleDivisas()) {
            if (position == 0)
                return "DIVISA";
            else {
                if (position == this.getCount() - 1) {
                    if (this.isDevoluivaEnabled())
                        return "DEVOLUIVA";
                    else
                        return cPersistMedios.getMediosPago().get(position - 1).codigo;
                } else
                    return cPersistMedios.getMediosPago().get(position - 1).codigo;
            }
        } else {
            if (this.isDevoluivaEnabled() && position == this.getCount() - 1)
                return "DEVOLUIVA";
            return cPersistMedios.getMediosPago().get(position).codigo;
        }
    }

    /**
     * True only at position 0 when several currencies are active; every other path returns false.
     */
    public boolean getItemIsDivisa(int position) {
        if (hasMultipleDivisas()) {
            if (position == 0)
                return true;
            else {
                if (position == this.getCount() - 1) {
                    if (this.isDevoluivaEnabled())
                        return false;
                }
            }
        }
        return false;
    }

    /**
     * True only for the DEVOLUIVA row, the last position when DEVOLUIVA is active, with one
     * currency or several.
     */
    public boolean getItemIsAction(int position) {
        if (hasMultipleDivisas()) {
            if (position == 0)
                return false;
            else {
                if (position == this.getCount() - 1) {
                    if (this.isDevoluivaEnabled())
                        return true;
                }
            }
        } else if (this.isDevoluivaEnabled() && position == this.getCount() - 1)
            return true;

        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Always returns Boolean.TRUE, whatever the platform.
     */
    public static Boolean IsHoneycomb() {
        return Boolean.TRUE;
    }

    @SuppressLint("NewApi")
    public final void setItemEnabled(View v, boolean enable) {

        // Dims disabled rows to 30% opacity. On the isPlus30 path the view alpha is set directly;
        // otherwise a zero-length AlphaAnimation with fill-after holds the chosen opacity on the
        // view.
        if (pBasics.isPlus30()) {
            if (enable)
                v.setAlpha(1.0f);
            else
                v.setAlpha(0.3f);
        } else {
            if (enable) {
                Animation anim = new AlphaAnimation(1.0f, 1.0f);
                anim.setDuration(0);
                anim.setFillAfter(true);
                v.startAnimation(anim);
            } else {
                Animation anim = new AlphaAnimation(0.3f, 0.3f);
                anim.setDuration(0);
                anim.setFillAfter(true);
                v.startAnimation(anim);
            }
        }

        // Enabled rows get setEnabled(true) and setClickable(false), and disabled rows get the
        // reverse, so the clickable flag is the opposite of the enabled flag in both cases.
        if (enable) {
            v.setEnabled(true);
            v.setClickable(false);
        } else {
            v.setEnabled(false);
            v.setClickable(true);
        }
    }

    /**
     * Unless mSimple is set, the first call runs a read-only query on the main connection for
     * currencies with Estado 'A' and caches whether there is more than one. getView calls this
     * several times per row, so later calls read only the cache. A failed query caches false.
     */
    public final boolean hasMultipleDivisas () {
        if (mSimple) return false;

        if (multiDivisaCache != null) return multiDivisaCache;

        try {
            fpGenericDataSource dataSource = new fpGenericDataSource(null);
            dataSource.setConnectionId("main");
            dataSource.setQuery("SELECT * FROM tm_Divisas where Estado = 'A'");
            dataSource.setIsReadOnly(true);
            dataSource.activateDataConnection();
            if (dataSource.getCursor().getCount() > 1)
                multiDivisaCache = true;
            else
                multiDivisaCache = false;
            dataSource.closeDataConnection();
            dataSource.destroy();
        } catch (Exception e) {
            multiDivisaCache = false;
        }

        return multiDivisaCache;
    }

    /**
     * Follows cExporterDevoluiva.isActive on every call without caching, unless mSimple forces
     * false.
     */
    public final boolean isDevoluivaEnabled() {
        if (mSimple) return false;

        if (cExporterDevoluiva.isActive())
            return true;
        else
            return false;
    }
}
