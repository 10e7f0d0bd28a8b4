package com.selvorix.base.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.themes.api.cInterface;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class fpEditGridView extends fpEditBaseControl {
    public pEnum.ButtonsGridModeEnum buttonsGridMode = pEnum.ButtonsGridModeEnum.Normal;
    public boolean multiSelect = false;
    public int columns = 1;

    public boolean mustBeTranslated = false;

    /**
     * Pairs the URL to fetch with the view it was requested for.
     */
    public class ImageWebDownloaderParams {
        public String url;
        public ImageView image;
    }

    /**
     * Grid adapter for pButtonSimple items with a drawable image. Selection state comes from the
     * enclosing control.
     */
    public class fpEditGridViewButtonAdapter extends RecyclerView.Adapter<fpEditGridViewButtonAdapter.DataObjectHolder> {
        public ViewGroup parentView;
        public Context context;
        public fpEditGridViewButtonAdapterClickListener itemClickListener;

        public ArrayList<pButtonSimple> items;

        /**
         * Returns null only when the list itself is null. An index out of range still throws.
         */
        public Object getItem(int index) {
            if (items != null) {
                return items.get(index);
            }
            return null;
        }

        /**
         * Returns the index of the first button whose Codigo matches, or -1 when none does.
         */
        public int getItemPosition(String code) {
            for (pButtonSimple aButton : items) {
                if (pBasics.isEquals(code, aButton.Codigo)) {
                    return items.indexOf(aButton);
                }
            }
            return -1;
        }


        public fpEditGridViewButtonAdapter(Context context, ArrayList<pButtonSimple> items) {
            this.context = context;
            this.items = items;
        }

        public void setOnItemClickListener(fpEditGridViewButtonAdapterClickListener listener) {
            this.itemClickListener = listener;
        }

        @Override
        public void onBindViewHolder(DataObjectHolder holder, final int position) {
            int id = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"stdbtn_components_white", "");
            int ida = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"stdbtn_components_selected", "");

            // In the two edit modes highlighting follows isItemMultiSelected. In every other mode
            // only the position equal to getSelectedElement is highlighted. Both multiSelect
            // branches apply the same rule.
            if (getButtonsGridMode()== pEnum.ButtonsGridModeEnum.Edit || getButtonsGridMode()== pEnum.ButtonsGridModeEnum.EditOne) {
                if (multiSelect) {
                    if (!isItemMultiSelected(position)) {
                        holder.itemView.setBackgroundResource(id);
                    } else {
                        holder.itemView.setBackgroundResource(ida);
                    }
                } else {
                    if (!isItemMultiSelected(position)) {
                        holder.itemView.setBackgroundResource(id);
                    } else {
                        holder.itemView.setBackgroundResource(ida);
                    }
                }
                // Text is white on the selected background and the fixed dark colour otherwise, so
                // it stays readable on both drawables.
                if (isItemMultiSelected(position))
                    holder.textView.setTextColor(Color.WHITE);
                else
                    holder.textView.setTextColor(0xff242424);
            } else {
                if (multiSelect) {
                    if (getSelectedElement() != position) {
                        holder.itemView.setBackgroundResource(id);
                    } else {
                        holder.itemView.setBackgroundResource(ida);
                    }
                } else {
                    if (getSelectedElement() != position) {
                        holder.itemView.setBackgroundResource(id);
                    } else {
                        holder.itemView.setBackgroundResource(ida);
                    }
                }
                if (getSelectedElement() == position)
                    holder.textView.setTextColor(Color.WHITE);
                else
                    holder.textView.setTextColor(0xff242424);
            }

            // With multiSelect the caption is hidden, and no text, line count or typeface is
            // applied.
            if (multiSelect==true) {
                holder.textView.setVisibility(View.GONE);
            } else {
                if (!mustBeTranslated)
                    holder.textView.setText(items.get(position).Nombre);
                else
                    holder.textView.setText(cComponentsCommon.INSTANCE.getMasterLanguageString(items.get(position).Nombre));
                // A line count above 1 switches to fixed-height centred multi-line text.
                // Otherwise, or without an editor, the caption is single line.
                if (getEditor()!=null) {
                    int lines = getEditor().getGridElementTextLines();
                    if (lines>1) {
                        holder.textView.setSingleLine(false);
                        holder.textView.setLines(lines);
                        holder.textView.setMaxLines(lines);
                        holder.textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        holder.textView.setGravity(Gravity.CENTER);
                    } else {
                        holder.textView.setSingleLine(true);
                    }
                } else {
                    holder.textView.setSingleLine(true);
                }
                holder.textView.setTypeface(psCommon.INSTANCE.getTf_Normal());
            }
            Drawable image = items.get(position).Imagen;
            // Enabled items are fully opaque unless their image is desaturated, which drops them
            // to 0.85. Disabled items use 0.3 whatever the image.
            float minAlpha = 1;
            if (image != null) {
                // Exceptions from setting the drawable or filter are swallowed, so a bad image
                // never stops the row from binding.
                try {
                    holder.imageView.setImageDrawable(items.get(position).Imagen);
                    // Saturation 0 renders the image in greyscale.
                    if (items.get(position).Desaturate) {
                        ColorMatrix matrix = new ColorMatrix();
                        matrix.setSaturation(0);
                        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                        holder.imageView.setColorFilter(filter);
                        minAlpha = 0.85f;
                    }
                } catch (Exception e) {}
            }

            Posiciona();

            // Disabled items neither react to touch nor report clicks.
            if (items.get(position).Enabled) {
                holder.itemView.setEnabled(true);
                holder.itemView.setClickable(true);
            } else {
                holder.itemView.setEnabled(false);
                holder.itemView.setClickable(false);
            }


            // On this path alpha is set directly. Otherwise a zero-length AlphaAnimation with
            // fillAfter holds the same alpha on the view.
            if (pBasics.isPlus30()) {
                if (items.get(position).Enabled) {
                    holder.itemView.setAlpha(minAlpha);
                } else {
                    holder.itemView.setAlpha(0.3f);
                }
            } else {
                if (items.get(position).Enabled) {
                    final Animation animation = new AlphaAnimation(minAlpha, minAlpha);
                    animation.setDuration(0);
                    animation.setFillAfter(true);
                    holder.itemView.startAnimation(animation);
                } else {
                    final Animation animation = new AlphaAnimation(0.3f, 0.3f);
                    animation.setDuration(0);
                    animation.setFillAfter(true);
                    holder.itemView.startAnimation(animation);
                }
            }
            holder.textView.setHorizontallyScrolling(false);
        }

        @Override
        public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Must be assigned before the holder is built, because the DataObjectHolder
            // constructor reads parentView to size the image.
            parentView = parent;
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.gridview_item, parent, false);

            return new DataObjectHolder(view);
        }

        /**
         * Ids are the adapter position, so they change whenever items are inserted or removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            if (items!=null)
                return items.size();
            else
                return 0;
        }

        public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView textView;
            public CircleImageView imageView;

            public DataObjectHolder(View itemView) {
                super(itemView);
                int id = R.id.gridview_item_image;
                textView = (TextView) itemView.findViewById(R.id.gridview_item_textmain);
                imageView = (CircleImageView) itemView.findViewById(id);

                int imageSize;

                if (getEditor()!=null && getEditor().getEditorExpectedWidth()!=-1) {
                    // Worked example with integer pixels, 30 px per 15 dp, 24 px per 12 dp:
                    // expected width 1000 and 3 columns give (1000 - 30*2)/3 = 313, minus 48 =
                    // 265, times 0.8 is about 212 px square. The 15 dp gaps sit between columns
                    // and the 12 dp padding is on both sides of each cell.
                    imageSize = (int) ((((getEditor().getEditorExpectedWidth() - (pBasics.DPtoPixels(15) * (columns - 1))) / columns) - (pBasics.DPtoPixels(12)*2)) * (getEditor() != null ? getEditor().getGridItemsImageScale() : 0.8));
                } else {
                    // When the editor reports -1 the parent RecyclerView width is used instead, so
                    // the parent must already be laid out. A width of 0 makes the size zero or
                    // negative.
                    imageSize = (int) ((((((RecyclerView) parentView).getWidth() - (pBasics.DPtoPixels(15) * (fpEditGridView.columnsOf(fpEditGridView.this) - 1))) / columns) - (pBasics.DPtoPixels(12)*2)) * (getEditor() != null ? getEditor().getGridItemsImageScale() : 0.8));
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.imageView.getLayoutParams();
                layoutParams.height = imageSize;
                layoutParams.width = imageSize;
                this.imageView.setLayoutParams(layoutParams);

                final int finalImageSize = imageSize;
                this.imageView.findViewById(id).setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // Clips the image to a circle inscribed in the imageSize square set just
                        // above. The two must change together or the circle is cut off or offset.
                        outline.setOval(0, 0, finalImageSize - 1, finalImageSize - 1);
                    }
                });
                this.imageView.findViewById(id).setClipToOutline(true);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) if the holder was
                // removed before the click was handled.
                if (itemClickListener!=null)
                    itemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }

    public interface fpEditGridViewButtonAdapterClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * Grid adapter whose images are loaded by URL, from a local file when present and otherwise
     * through ImageWebDownloader.
     */
    public class fpEditGridViewWebImageWithTextAdapter extends RecyclerView.Adapter<fpEditGridViewWebImageWithTextAdapter.DataObjectHolder> {
        public ViewGroup parentView;
        public Context context;
        public fpEditGridViewWebImageWithTextAdapterClickListener itemClickListener;

        public ArrayList<pButtonSimple> items;

        public Object getItem(int index) {
            if (items != null) {
                return items.get(index);
            }
            return null;
        }

        public int getItemPosition(String code) {
            for (pButtonSimple aButton : items) {
                if (pBasics.isEquals(code, aButton.Codigo)) {
                    return getItems(fpEditGridView.this).indexOf(aButton);
                }
            }
            return -1;
        }


        public fpEditGridViewWebImageWithTextAdapter(Context context, ArrayList<pButtonSimple> items) {
            this.context = context;
            this.items = items;
        }

        public void setOnItemClickListener(fpEditGridViewWebImageWithTextAdapterClickListener listener) {
            this.itemClickListener = listener;
        }

        @Override
        public void onBindViewHolder(DataObjectHolder holder, final int position) {
            int id = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"stdbtn_generic", "");
            int ida = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"stdbtn_generic_selected", "");

            // Disabled items are dimmed to 0.7 and not enabled. Enabled ones are reset to full
            // alpha, since holders are reused.
            if (!items.get(position).Enabled) {
                holder.itemView.setAlpha(0.7f);
                holder.itemView.setEnabled(false);
            } else {
                holder.itemView.setAlpha(1);
                holder.itemView.setEnabled(true);
            }

            if (getButtonsGridMode()== pEnum.ButtonsGridModeEnum.Edit || getButtonsGridMode()== pEnum.ButtonsGridModeEnum.EditOne) {
                if (multiSelect) {
                    if (!isItemMultiSelected(position)) {
                        holder.itemView.setBackgroundResource(id);
                    } else {
                        holder.itemView.setBackgroundResource(ida);
                    }
                } else {
                    if (!isItemMultiSelected(position)) {
                        holder.itemView.setBackgroundResource(id);
                    } else {
                        holder.itemView.setBackgroundResource(ida);
                    }
                }
                if (isItemMultiSelected(position))
                    holder.textView.setTextColor(Color.WHITE);
                else
                    holder.textView.setTextColor(0xff242424);
            } else {
                if (multiSelect) {
                    if (getSelectedElement() != position) {
                        holder.itemView.setBackgroundResource(id);
                    } else {
                        holder.itemView.setBackgroundResource(ida);
                    }
                } else {
                    if (getSelectedElement() != position) {
                        holder.itemView.setBackgroundResource(id);
                    } else {
                        holder.itemView.setBackgroundResource(ida);
                    }
                }
                if (getSelectedElement() == position)
                    holder.textView.setTextColor(Color.WHITE);
                else
                    holder.textView.setTextColor(0xff242424);
            }

            if (!mustBeTranslated)
                holder.textView.setText(items.get(position).Nombre);
            else
                holder.textView.setText(cComponentsCommon.INSTANCE.getMasterLanguageString(items.get(position).Nombre));
            if (getEditor()!=null) {
                int lines = getEditor().getGridElementTextLines();
                if (lines>1) {
                    holder.textView.setSingleLine(false);
                    holder.textView.setLines(lines);
                    holder.textView.setMaxLines(lines);
                    holder.textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    holder.textView.setGravity(Gravity.CENTER);
                } else {
                    holder.textView.setSingleLine(true);
                }
            } else {
                holder.textView.setSingleLine(true);
            }
            holder.textView.setTypeface(psCommon.INSTANCE.getTf_Normal());

            // Any failure while loading the picture is ignored and the text is still shown.
            if (items.get(position) != null) {
                try {
                    loadImage(holder.imageView, items.get(position).ImageUrl);
                } catch (Exception e) {
                }
            }
        }


        /**
         * Loads the image for Url into image. A null view is ignored.
         */
        private void loadImage(ImageView image, String Url) {

            if (image != null) {
                // The bitmap is cleared only when this view last showed a different URL. A rebind
                // of the same item keeps its picture instead of flashing empty.
                if (!pBasics.isEquals(Url, (String) image.getTag())) {
                    image.setImageBitmap(null);
                }
                // The tag records which URL this recycled view should now show. It is set before
                // any load so that a later check can tell whether the view still wants this image.
                image.setTag(Url);
                String ii = pImageDir.getImageForUrl(Url);

                Bitmap theBitmap = null;

                try {
                    // A cached file is used only if the path is non-empty and the file exists. Any
                    // read failure leaves theBitmap null and falls through to the download branch.
                    if (pBasics.isNotNullAndEmpty(ii)) {
                        File theImage = new File(ii);
                        if (theImage.exists()) {
                            theBitmap = pImage.getImageFromFile(ii);
                        }
                    }
                } catch (Exception ex) {

                }


                if (theBitmap != null) {
                    try {
                        // The image is applied only while the view's tag still names this URL.
                        if (pBasics.isEquals(Url, (String) image.getTag())) {
                            image.setImageBitmap(theBitmap);
                        }
                        // YA LO HE CACHEADO
                    } catch (Exception ex) {}
                } else {
                    // TENGO QUE BAJARLO

                    ImageWebDownloaderParams iwdparams = new ImageWebDownloaderParams();
                    iwdparams.url = Url;
                    iwdparams.image = image;
                    new ImageWebDownloader().execute(iwdparams);

                }
            }


        }

        public Boolean IsHoneycomb(){
            return true;
        }

        @Override
        public fpEditGridViewWebImageWithTextAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Must be assigned before the holder is built, because the DataObjectHolder
            // constructor reads parentView to size the image.
            parentView = parent;
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.gridview_item, parent, false);

            return new fpEditGridViewWebImageWithTextAdapter.DataObjectHolder(view);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            if (items!=null)
                return items.size();
            else
                return 0;
        }

        public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView textView;
            public CircleImageView imageView;

            public DataObjectHolder(View itemView) {
                super(itemView);
                int id = R.id.gridview_item_image;
                textView = (TextView) itemView.findViewById(R.id.gridview_item_textmain);
                imageView = (CircleImageView) itemView.findViewById(id);

                // Same sizing rule as the button adapter, but always from the parent width. The
                // parent must be measured before the first holder is created.
                int imageSize = (int) (((((((RecyclerView) parentView).getWidth() - (pBasics.DPtoPixels(15) * (fpEditGridView.columnsOf(fpEditGridView.this) - 1))) / columns) - (pBasics.DPtoPixels(12)*2)) * (getEditor() != null ? getEditor().getGridItemsImageScale() : 0.8)));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.imageView.getLayoutParams();
                layoutParams.height = imageSize;
                layoutParams.width = imageSize;
                this.imageView.setLayoutParams(layoutParams);

                final int finalImageSize = imageSize;
                this.imageView.findViewById(id).setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setOval(0, 0, finalImageSize - 1, finalImageSize - 1);
                    }
                });
                this.imageView.findViewById(id).setClipToOutline(true);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) if the holder was
                // removed before the click was handled.
                if (itemClickListener!=null)
                    itemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }

    public interface fpEditGridViewWebImageWithTextAdapterClickListener {
        void onItemClick(int position, View v);
    }
}
