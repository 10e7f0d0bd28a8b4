package com.selvorix.base.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pDownloader;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.components.forms.AbsListLayoutHelper;

import java.io.File;

public class fpEditGridView extends fpEditBaseControl  {
    public interface fpEditGridViewButtonAdapterClickListener {
        void onItemClick(int position, View v);
    }

    public interface fpEditGridViewAdapterClickListener {
        void onItemClick(int position, View v);
        void onItemLongClick(int position, View v);
    }


    /**
     * Column name read for each row's main text.
     */
    public String fieldNombre;

    public fpEditGridViewAdapter defaultAdapter = null;

    /**
     * Adapter over a pCursor; each row shows the fieldNombre column, with a border that reflects
     * the editor's selected field.
     */
    public class fpEditGridViewPermissionBBDDAdapter extends BaseAdapter {
        public Context context;
        public pCursor cursor;

        // Always treated as Honeycomb or later
        public Boolean IsHoneycomb() {
            return Boolean.TRUE;
        }

        public fpEditGridViewPermissionBBDDAdapter(Context context, pCursor cursor) {
            this.context = context;
            this.cursor=cursor;

            // A null pCursor or inner cursor is allowed; getCount then returns 0.
            if (this.cursor!=null)
                if (this.cursor.getCursor()!=null)
                    this.cursor.getCursor().moveToFirst();
        }

        @Override
        public int getCount() {
            if (this.cursor==null) return 0;
            if (this.cursor.getCursor()==null) return 0;

            return this.cursor.getCursor().getCount();
        }

        @Override
        public Object getItem(int position) {
            if (this.cursor==null) return null;

            // Any failure, such as an out-of-range position, makes this return null.
            try {
                this.cursor.getCursor().moveToPosition(position);
                return pBasics.getRecord(this.cursor.getCursor());
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so they change whenever the cursor's contents change.
            return position;
        }

        @Override
        @SuppressLint("NewApi")
        public View getView(int position, View convertView, ViewGroup parent) {
            int w;

            View grid = (RelativeLayout) convertView;

            if (grid==null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

                grid = inflater.inflate(R.layout.gridview_item_permission,parent,false);

                if (IsHoneycomb()) {
                    GridView g = (GridView)parent;
                    w = g.getWidth() / g.getNumColumns();
                    grid.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    AbsListLayoutHelper.applyListLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, grid);
                }

                // Both branches move the cursor before reading, because the cursor is shared
                // across all rows and getItem.
                this.cursor.getCursor().moveToPosition(position);

                // The row shows the active border only when the selected field's column holds
                // exactly "A"; any other value, including null, shows inactive.
                if (pBasics.isEquals("A", this.cursor.getCursor().getString(this.cursor.getCursor().getColumnIndex(getEditor().getFieldSelected().getFieldName()))))
                    grid.setBackgroundResource(R.drawable.my_closedborderswitch_active);
                else
                    grid.setBackgroundResource(R.drawable.my_closedborderswitch_inactive);

                // With master language on, the stored name is used as a key and shown translated;
                // otherwise it is shown as stored.
                if (!usesMasterLanguage(fpEditGridView.this))
                    ((TextView) grid.findViewById(R.id.gridview_item_textmain)).setText(this.cursor.getCursor().getString(this.cursor.getCursor().getColumnIndex(fieldNombre)));
                else
                    ((TextView) grid.findViewById(R.id.gridview_item_textmain)).setText(cComponentsCommon.INSTANCE.getMasterLanguageString(this.cursor.getCursor().getString(this.cursor.getCursor().getColumnIndex(fieldNombre))));

                ((TextView) grid.findViewById(R.id.gridview_item_textmain)).setTextSize(18);
                Posiciona();
            }
            else {
                // Recycled rows are fully rebound here, since their old background and text belong
                // to another position.
                this.cursor.getCursor().moveToPosition(position);

                if (pBasics.isEquals("A", this.cursor.getCursor().getString(this.cursor.getCursor().getColumnIndex(getEditor().getFieldSelected().getFieldName()))))
                    grid.setBackgroundResource(R.drawable.my_closedborderswitch_active);
                else
                    grid.setBackgroundResource(R.drawable.my_closedborderswitch_inactive);

                if (!usesMasterLanguage(fpEditGridView.this))
                    ((TextView) grid.findViewById(R.id.gridview_item_textmain)).setText(this.cursor.getCursor().getString(this.cursor.getCursor().getColumnIndex(fieldNombre)));
                else
                    ((TextView) grid.findViewById(R.id.gridview_item_textmain)).setText(cComponentsCommon.INSTANCE.getMasterLanguageString(this.cursor.getCursor().getString(this.cursor.getCursor().getColumnIndex(fieldNombre))));

                ((TextView) grid.findViewById(R.id.gridview_item_textmain)).setTextSize(18);
                Posiciona();
            }

            return grid;
        }
    }

    public class ImageWebDownloaderParams {
        public String url;
        public ImageView image;
    }

    public class ImageWebDownloader extends AsyncTask<ImageWebDownloaderParams,String,Boolean> {
        public ImageWebDownloaderParams params;
        public String localPath;

        @Override
        public Boolean doInBackground(ImageWebDownloaderParams... paramsArray) {
            params = paramsArray[0];

            // Skips the download when the view's tag no longer matches this URL, since a recycled
            // grid cell may already show another image.
            if (!pBasics.isEquals(params.url,(String)params.image.getTag())) {
                return false;
            }

            localPath = pImageDir.getImageForUrl(params.url);

            // Replaces the cached path with the downloaded file's path; a null result makes the
            // task report false.
            localPath = pDownloader.LargeDownloadFromUrl(params.url, localPath,null,0);

            return (localPath!=null);
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (result) {

                if (params.image!=null) {

                    Bitmap bm = null;
                    // A missing file or a failed decode leaves the image view unchanged.
                    try {
                        if (pBasics.isNotNullAndEmpty(localPath)) {
                            if (new File(localPath).exists())
                                bm = pImage.getImageFromFile(localPath);
                        }
                    } catch (Exception ignored) {
                    }

                    if (bm != null) {
                        try {
                            // Checked again after the download because the view may have been
                            // rebound to another URL meanwhile; only a still-matching view gets
                            // the bitmap.
                            if (pBasics.isEquals(params.url,(String)params.image.getTag())) {
                                params.image.setImageBitmap(bm);
                            }
                        } catch (Exception ignored) {

                        }
                    }

                }
            }
        }

    }

    public static class Url {
        public String id;
        public String url;
        public String thumbnail;
        public boolean isglobal;
    }

    public interface fpEditGridViewWebImageAdapterClickListener {
        void onItemClick(int position, View v);
    }

    public interface fpEditGridViewWebImageWithTextAdapterClickListener {
        void onItemClick(int position, View v);
    }

}
