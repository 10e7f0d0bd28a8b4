package com.selvorix.base.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pColors;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.pUnits;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.AbsListLayoutHelper;
import com.selvorix.pos.themes.api.cInterface;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Edit control that shows its choices as a grid, fed either by web image URLs, by a list of ARGB
 * colours, or by a cursor with a name column and an optional image. Which choice is highlighted
 * comes from getSelectedElement(), or from isItemMultiSelected() in the edit grid modes.
 */
public class fpEditGridView extends fpEditBaseControl {

    public String fieldNombre;
    public String fieldNombreExtended;
    public String fieldImagen;
    public String fieldUrl;
    public int columns = 1;
    public boolean multiSelect = false;
    public pEnum.ButtonsGridModeEnum buttonsGridMode = pEnum.ButtonsGridModeEnum.Normal;

    public class ImageWebDownloaderParams {
        public String url;
        public ImageView image;
    }

    public interface fpEditGridViewWebImageAdapterClickListener {
        void onItemClick(int position, View v);
    }

    public static class Url {
        public String id;
        public boolean isglobal;
        public String url;
        public String thumbnail;
    }

    public class fpEditGridViewWebImageAdapter extends RecyclerView.Adapter<fpEditGridViewWebImageAdapter.DataObjectHolder> {
        public fpEditGridViewWebImageAdapterClickListener clickListener;
        public ViewGroup parent;
        public Context context;
        public ArrayList<Url> urls;

        public fpEditGridViewWebImageAdapter(Context context, ArrayList<fpEditGridView.Url> urls ) {
            this.context = context;
            this.urls = urls;
        }

        // Accessor for the parent view group captured in onCreateViewHolder
        public static ViewGroup parentOf(fpEditGridViewWebImageAdapter adapter) {
            return adapter.parent;
        }

        // Accessor for the registered item click listener
        public static fpEditGridViewWebImageAdapterClickListener clickListenerOf(fpEditGridViewWebImageAdapter adapter) {
            return adapter.clickListener;
        }

        public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public CircleImageView image;

            public DataObjectHolder(View itemView) {
                super(itemView);
                image = (CircleImageView) itemView.findViewById(R.id.gridview_item_image);

                // The holder is built inside onCreateViewHolder, so parent is the RecyclerView
                // just stored there. Side = (width - 15dp per gap) / columns, then scaled. For
                // example, 1000px wide, 3 columns and 15dp = 30px give (1000 - 60) / 3 = 313, and
                // a 0.8 scale gives 250px. columns must be at least 1.
                int alto = ((RecyclerView)parent).getWidth();
                int spacing =  pBasics.DPtoPixels(15) * (columnsOf(fpEditGridView.this)-1);
                alto = alto - spacing;
                alto = alto / columns;


                double multiplicator;
                if (getEditor() != null) multiplicator = getEditor().getGridItemsImageScale(); else multiplicator = 1;
                alto = (int) (alto * multiplicator);

                RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) image.getLayoutParams();
                parms.height = alto;
                parms.width = alto;
                image.setLayoutParams(parms);

                // Copy the side into a variable that is never reassigned, so the outline callback
                // can capture it. The outline is then a circle exactly the size of the square
                // image.
                int finalAlto = alto;
                image.findViewById(R.id.gridview_item_image).setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setOval(0, 0, finalAlto -1, finalAlto -1);
                    }
                });
                image.findViewById(R.id.gridview_item_image).setClipToOutline(true);

                itemView.setOnClickListener(this);
            }



            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the views were created
                // still receives clicks. The position can be RecyclerView.NO_POSITION (-1) if the
                // item was removed while the click was pending.
                fpEditGridViewWebImageAdapterClickListener listener = fpEditGridViewWebImageAdapter.this.clickListener;
                if (listener != null)
                    listener.onItemClick(getAdapterPosition(), v);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public fpEditGridViewWebImageAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Must run before the holder is constructed, because the holder's constructor sizes
            // the image from this parent's width.
            this.parent = parent;
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.gridview_item_webimage, parent, false);
            fpEditGridViewWebImageAdapter.DataObjectHolder dataObjectHolder =new fpEditGridViewWebImageAdapter.DataObjectHolder(view);
            return dataObjectHolder;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            if (urls != null) return urls.size();
            return 0;
        }

        public Object getItem(int position) {
            if (urls != null) return urls.get(position);
            return null;
        }

        @Override
        public void onBindViewHolder(fpEditGridViewWebImageAdapter.DataObjectHolder holder, int position) {

            int normalBackground = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "stdbtn_generic", "");
            int selectedBackground = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "stdbtn_generic_selected", "");


            // Recycled views keep their old background, so every bind sets either the normal or
            // the selected one. In Edit and EditOne the state comes from isItemMultiSelected(),
            // otherwise from getSelectedElement(). multiSelect gives the same result in both
            // cases.
            if ((getButtonsGridMode() == pEnum.ButtonsGridModeEnum.Edit) || (getButtonsGridMode() == pEnum.ButtonsGridModeEnum.EditOne)) {
                if (multiSelect) {
                    if (!isItemMultiSelected(position))
                        holder.itemView.setBackgroundResource(normalBackground);
                    else
                        holder.itemView.setBackgroundResource(selectedBackground);

                } else {
                    if (!isItemMultiSelected(position))
                        holder.itemView.setBackgroundResource(normalBackground);
                    else
                        holder.itemView.setBackgroundResource(selectedBackground);
                }
            } else {
                if (multiSelect) {
                    if (getSelectedElement() != position)
                        holder.itemView.setBackgroundResource(normalBackground);
                    else
                        holder.itemView.setBackgroundResource(selectedBackground);
                } else {
                    if (getSelectedElement() != position)
                        holder.itemView.setBackgroundResource(normalBackground);
                    else
                        holder.itemView.setBackgroundResource(selectedBackground);
                }

            }


            // The thumbnail loads asynchronously into the holder's image, without a crossfade. A
            // null entry loads nothing, and an exception while building or queueing the request is
            // ignored.
            if ( (urls.get(position) != null) ) {
                try {
                    ImageLoader imageLoader = Coil.imageLoader(context);
                    ImageRequest request = new ImageRequest.Builder(context)
                            .data(urls.get(position).thumbnail)
                            .crossfade(false)
                            .target(holder.image)
                            .build();
                    imageLoader.enqueue(request);
                } catch (Exception e) {
                    ;
                }
            }

        }

        public void setOnItemClickListener(final fpEditGridViewWebImageAdapterClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        /**
         * The tag holds the URL this view currently wants. A view recycled for a different URL is
         * blanked first. A bitmap is only applied if the tag still matches. When there is no local
         * file, or it fails to decode, the download path takes over.
         */
        public final void loadImage(ImageView image,String url) {
            if (image == null) return;

            if (!pBasics.isEquals(url, (String) (image.getTag()))) {
                image.setImageBitmap(null);
            }

            image.setTag(url);

            String imagefile = pImageDir.getImageForUrl(url);
            Bitmap bitmap = null;
            try {
                if (pBasics.isNotNullAndEmpty(imagefile) && (new File(imagefile).exists())) {
                    bitmap = pImage.getImageFromFile(imagefile);
                }
            } catch (Exception ignored) {
            }
            if (bitmap != null) {
                try {
                    if (pBasics.isEquals(url, (String) (image.getTag())))
                        image.setImageBitmap(bitmap);
                } catch (Exception ignored) {
                }
            } else {
                fpEditGridView.ImageWebDownloaderParams p = new fpEditGridView.ImageWebDownloaderParams();
                p.url = url;
                p.image = image;
                new fpEditGridView.ImageWebDownloader().execute(p);
            }

        }

        /**
         * Matches on id and returns that entry's index in urlListOf(this), not a position it
         * counts itself. Returns -1 when no id matches.
         */
        public int getItemPosition(String uuid) {
            for (Url url : urls) {
                if (pBasics.isEquals(uuid, url.id)) return urlListOf(fpEditGridView.this).indexOf(url);
            }
            return -1;
        }
    }

    public class fpEditGridViewColorAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<Integer> colors = new ArrayList<>();

        /**
         * The list is used as given, not copied. A null list gives a count of 0.
         */
        public fpEditGridViewColorAdapter(Context pContext, ArrayList<Integer> pColors ) {
            this.context = pContext;
            this.colors = pColors;
        }

        @Override
        public int getCount() {
                if (colors != null)
                    return colors.size();
                else
                    return 0;
        }

        @Override
        public Object getItem(int position) {
            if (colors != null)
                return colors.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public LayerDrawable CreateColorDrawable(int Color) {

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color); // Inner color
            drawable.setCornerRadius(pUnits.dpToPx(6)); // Border radius
            drawable.setStroke(1, 0xffE0E0E0); // Border width and color

            Drawable[] layers = new Drawable[1];
            layers[0] = drawable;

            LayerDrawable layerDrawable = new LayerDrawable(layers);

            return layerDrawable;
        }

        /**
         * Selected swatch: a white layer with a 6px red stroke, with the colour layer inset 10px
         * on every side above it, so the red frame shows around the colour. Stroke and inset are
         * in pixels, not dp.
         */
        public LayerDrawable CreateColorSelectedDrawable(int Color) {

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(0xFFFFFFFF); // Inner color
            drawable.setCornerRadius(pUnits.dpToPx(6)); // Border radius
            drawable.setStroke(6, 0xFFF44336); // Border width and color

            GradientDrawable drawable2 = new GradientDrawable();
            drawable2.setColor(Color); // Inner color
            drawable2.setCornerRadius(pUnits.dpToPx(6)); // Border radius
            drawable2.setStroke(0, 0xFFF44336); // No border

            Drawable[] layers = new Drawable[2];
            layers[0] = drawable;
            layers[1] = drawable2;

            LayerDrawable layerDrawable = new LayerDrawable(layers);
            layerDrawable.setLayerInset(1,10,10,10,10); //1 es el drawable2

            return layerDrawable;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A recycled view keeps the layout (normal or selected) it was first inflated with.
            // Only its background, text and height are refreshed here.
            RelativeLayout layout = (RelativeLayout) view;
            if (layout == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View itemView;
                if (getSelectedElement()!=position)
                    itemView = layoutInflater.inflate(R.layout.gridview_item_color, viewGroup, false);
                else
                    itemView = layoutInflater.inflate(R.layout.gridview_item_color_selected, viewGroup, false);

                if (getSelectedElement()!=position)
                    itemView.setBackgroundDrawable(CreateColorDrawable(colors.get(position)));
                else
                    itemView.setBackgroundDrawable(CreateColorSelectedDrawable(colors.get(position)));

                int foreColor = pColors.GetTextColorForSpot(colors.get(position));
                ((TextView) itemView.findViewById(R.id.textViewColorHex)).setTextColor(foreColor);
                ((TextView) itemView.findViewById(R.id.textViewColorHex)).setText(String.format("#%08X", colors.get(position)));

                // Item height is the column width divided by 1.4, and the integer division happens
                // first. For example, 700px and 2 columns give 350, then 250, before normalising.
                int widthHeightPercentage = (int)(( ((GridView)viewGroup).getWidth() / columns)/1.4);
                AbsListLayoutHelper.applyListLayoutParams(-1,pBasics.NormalizeHeight(widthHeightPercentage),itemView);

                Posiciona();
                return itemView;
            } else {
                int widthHeightPercentage = (int)(( ((GridView)viewGroup).getWidth() / columnsOf(fpEditGridView.this))/1.4);
                AbsListLayoutHelper.applyListLayoutParams(-1,pBasics.NormalizeHeight(widthHeightPercentage),view);

                if (getSelectedElement()!=position)
                    view.setBackgroundDrawable(CreateColorDrawable(colors.get(position)));
                else
                    view.setBackgroundDrawable(CreateColorSelectedDrawable(colors.get(position)));

                int foreColor = pColors.GetTextColorForSpot(colors.get(position));
                ((TextView) view.findViewById(R.id.textViewColorHex)).setTextColor(foreColor);
                ((TextView) view.findViewById(R.id.textViewColorHex)).setText(String.format("#%08X", colors.get(position)));

                Posiciona();
            }

            // In this branch layout is the recycled view passed in, so it is returned updated.
            return layout;
        }
    }

    public class fpEditGridViewListWithImageAdapter extends BaseAdapter {
        public Context context;
        public pCursor cursor;

        /**
         * Rewinds the cursor and picks the empty-state or grid display at once, based on the row
         * count. A null cursor counts as empty.
         */
        public fpEditGridViewListWithImageAdapter(Context pContext, pCursor pCursor) {
            this.context = pContext;
            this.cursor = pCursor;
            if (cursor != null) {
                if (cursor.getCursor() != null) cursor.getCursor().moveToFirst();
            }
            if (this.getCount()==0)
                showNoRecords();
            else
                showGrid();
        }

        @Override
        public int getCount() {
            if (cursor != null) {
                if (cursor.getCursor() != null) {
                    return cursor.getCursor().getCount();
                } else return 0;
            } else return 0;
        }

        /**
         * Moves the shared cursor, so a later getView must reposition before reading. Returns null
         * if the move or the read fails.
         */
        @Override
        public Object getItem(int position) {
            if (cursor != null) {
                try {
                    cursor.getCursor().moveToPosition(position);
                    return pBasics.getRecord(cursor.getCursor());
                } catch (Exception e) {
                    return null;
                }
            } else return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            LinearLayout layout = (LinearLayout) view;
            // In a ColorStateList the first matching state wins. Not pressed gives dark grey text,
            // pressed gives white, to contrast with the pressed button background.
            ColorStateList colors = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_pressed}
                    },
                    new int[]{
                            0xff212121,
                            0xffffffff
                    }
            );
            ColorStateList colors2 = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_pressed}
                    },
                    new int[]{
                            0xff616161,
                            0xffffffff
                    }
            );

            if (layout == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View itemView = layoutInflater.inflate(R.layout.gridview_item_listwithimage, viewGroup, false);

                itemView.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "stdbtn_components_white", ""));
                itemView.setElevation(pBasics.DPtoPixels(2));

                // getView always moves the cursor to its own row first, because getItem and other
                // calls also move it. fieldNombre, and fieldNombreExtended when set, must name
                // existing columns. getColumnIndex returns -1 for an unknown name.
                cursor.getCursor().moveToPosition(position);
                ((TextView) itemView.findViewById(R.id.gridview_item_textmain)).setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldNombre)));
                ((TextView) itemView.findViewById(R.id.gridview_item_textmain)).setTextColor(colors);

                if (pBasics.isNotNullAndEmpty(fieldNombreExtended)) {
                    ((TextView)itemView.findViewById(R.id.gridview_item_textsecondary)).setVisibility(View.VISIBLE);
                    ((TextView)itemView.findViewById(R.id.gridview_item_textsecondary)).setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldNombreExtended)));
                    ((TextView)itemView.findViewById(R.id.gridview_item_textsecondary)).setTextColor(colors2);
                } else
                    ((TextView)itemView.findViewById(R.id.gridview_item_textsecondary)).setVisibility(View.GONE);

                CircleImageView imageView = itemView.findViewById(R.id.gridview_item_image);
                imageView.findViewById(R.id.gridview_item_image).setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setOval(0, 0, view.getWidth()-1, view.getHeight()-1);
                    }
                });
                imageView.findViewById(R.id.gridview_item_image).setClipToOutline(true);


                // A blob that cannot be decoded leaves the previous image in place.
                if (fieldImagen!=null) {
                    byte[] Image = cursor.getCursor().getBlob(cursor.getCursor().getColumnIndex(fieldImagen));
                    if (Image!=null) {
                        try {
                            Drawable img = pImage.getImageFromBytes(Image,getContext());
                            imageView.setImageDrawable(img);
                        } catch (Exception ignored) {
                        }
                    }
                }
                // When a URL column is also set, it overrides any blob image: the view is cleared
                // and hidden until the cached loader calls back. The tag carries the row's URL.
                // The callback shows the view whether or not the load succeeded.
                if (fieldUrl!=null) {
                    imageView.setTag(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldUrl)));
                    imageView.setImageBitmap(null);
                    imageView.setVisibility(View.INVISIBLE);
                    fpWebImage.performImageLoadingCached(imageView, cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldUrl)), 10, true, (success, tag, image, drawable) -> {
                        imageView.setVisibility(View.VISIBLE);
                    });
                }
                Posiciona();
                return itemView;
            } else {
                view.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "stdbtn_components_white", ""));
                view.setElevation(pBasics.DPtoPixels(2));

                // Same as the new-view branch. The recycled view must be fully rewritten, or it
                // shows the previous row's text, image and visibility.
                cursor.getCursor().moveToPosition(position);
                ((TextView) view.findViewById(R.id.gridview_item_textmain)).setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldNombre)));
                ((TextView) view.findViewById(R.id.gridview_item_textmain)).setTextColor(colors);

                if (pBasics.isNotNullAndEmpty(fieldNombreExtended)) {
                    ((TextView)view.findViewById(R.id.gridview_item_textsecondary)).setVisibility(View.VISIBLE);
                    ((TextView)view.findViewById(R.id.gridview_item_textsecondary)).setText(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldNombreExtended)));
                    ((TextView)view.findViewById(R.id.gridview_item_textsecondary)).setTextColor(colors2);
                } else
                    ((TextView)view.findViewById(R.id.gridview_item_textsecondary)).setVisibility(View.GONE);

                CircleImageView imageView = view.findViewById(R.id.gridview_item_image);
                imageView.findViewById(R.id.gridview_item_image).setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setOval(0, 0, view.getWidth(), view.getHeight());
                    }
                });
                imageView.findViewById(R.id.gridview_item_image).setClipToOutline(true);

                if (fieldImagen!=null) {
                    byte[] Image = cursor.getCursor().getBlob(cursor.getCursor().getColumnIndex(fieldImagen));
                    if (Image!=null) {
                        try {
                            Drawable img = pImage.getImageFromBytes(Image,getContext());
                            imageView.setImageDrawable(img);
                        } catch (Exception ignored) {
                        }
                    }
                }
                if (fieldUrl!=null) {
                    imageView.setTag(cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldUrl)));
                    imageView.setImageBitmap(null);
                    imageView.setVisibility(View.INVISIBLE);
                    // Hidden until the loader calls back, so a recycled view never shows another
                    // row's picture. It becomes visible again even when loading fails.
                    fpWebImage.performImageLoadingCached(imageView, cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldUrl)), 10, true, (success, tag, image, drawable) -> {
                        imageView.setVisibility(View.VISIBLE);
                    });
                }

                Posiciona();
            }

            return view;
        }
    }

}
