/*
 * Fills each row of a file list from the File at that position, showing an icon, the name, the
 * size, an rwx string and the last-modified date. A FileExplorer instance does the formatting.
 * Recycled rows passed in as convertView are refilled rather than inflated again.
 */
package com.selvorix.base.components.fileexplorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.components.R;

import java.io.File;
import java.util.ArrayList;

public class FileAdapter extends ArrayAdapter<File>
{
	public LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	/**
	 * This is the same list handed to the ArrayAdapter superclass, and getView reads entries from
	 * it by position.
	 */
	public ArrayList<File> files;

	public FileAdapter(Context context, int textViewResourceId, ArrayList<File> files)
	{
		super(context, textViewResourceId, files);
		this.files = files;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		TextView size, name, permission, modified;
		ImageView icon;
		File file = files.get(position);
		// A new helper is made for each row. That works because getIcon, getSize(long),
		// getPermissions and getDate do not read or change its counters.
		FileExplorer showFile = new FileExplorer();

		// The row is inflated only when there is no recycled view, and no parent is passed to
		// inflate.
		if (row == null)
			row = inflater.inflate(R.layout.file_explorer_row, null);

		if (file != null)
		{
			icon = ((ImageView)row.findViewById(R.id.icon_file));
			icon.setImageResource(showFile.getIcon(file));

			name = ((TextView)row.findViewById(R.id.name_file));
			if (name != null)
				name.setText(file.getName());

			size = ((TextView)row.findViewById(R.id.size));
			if (size != null)
			{
				// Directories get an empty size because only a plain file's length is shown here,
				// without walking a folder's contents.
				if (file.isFile())
					size.setText(showFile.getSize(file.length()));
				else
					size.setText("");
			}

			permission = ((TextView)row.findViewById(R.id.permission));
			if (permission != null)
			{
				permission.setText(showFile.getPermissions(file));

				// The row's weight sum is 7 while the permission column is visible and 6 while it
				// is gone.
				if (pBasics.isPlus8Inch())
				{
					permission.setVisibility(View.VISIBLE);
					((LinearLayout) row.findViewById(R.id.desc_file)).setWeightSum(7f);
				}
				else
				{
					permission.setVisibility(View.GONE);
					((LinearLayout) row.findViewById(R.id.desc_file)).setWeightSum(6f);
				}
			}

			modified = ((TextView)row.findViewById(R.id.modified));
			if (modified != null)
				modified.setText(showFile.getDate(file.lastModified()));
		}

		return row;
	}
}
