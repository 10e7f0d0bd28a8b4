/*
 * Wraps one document line together with its article image. The image comes first from a cache file
 * whose path pImageDir gives; failing that, from the Imagen blob in tm_Articulos, after which a
 * resized copy is saved to that file. The load can run on the calling thread
 * (GenerateImageFromScratch), through a static queue drained by one ItemImageTaskPool at a time,
 * or on its own low-priority thread per request. Each path ends in setBITMAP, which recycles the
 * previous bitmap and calls the registered OnBitmapChangedListener. The queue and the running pool
 * are static, so every item in the process shares them.
 */
package com.selvorix.pos.components;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.selvorix.base.common.FileUtils;
import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.assist.QueryAppender;
import com.selvorix.pos.commons.persistence.sdDocumentLine;

import java.util.ArrayList;

public class cDocumentoAdapterItemSimpleV2 {
	public Bitmap getBITMAP() {
		return bitmap;
	}
	/**
	 * Because the old bitmap is recycled first, any view still drawing it must be handed the new
	 * one, which is what the listener call lets a caller do.
	 */
	public void setBITMAP(Bitmap bitmap) {
		// destroy bitmap first
		if (this.bitmap!=null)
			this.bitmap.recycle();
		
		this.bitmap = bitmap;
		if (this.bitmapChangedListener!=null) 
			this.bitmapChangedListener.onBitmapChanged(this);
	}
	
	protected sdDocumentLine documentoLinea;	
	public Bitmap bitmap = null;
	/**
	 * Marks that a load found no image. GenerateImageFromScratch only sets it to true, while the
	 * asynchronous paths set it either way.
	 */
	public boolean imageIsNull = false;
	public boolean chargingImage = false;
	public boolean isChargingImage() {
		return chargingImage;
	}
	public void setChargingImage(boolean chargingImage) {
		this.chargingImage = chargingImage;
	}
	/**
	 * Shared queue for ItemImageTaskPool. The pool task reads and removes entries on its
	 * background thread while AddItemImageTaskInfo adds on the caller's thread, so every access
	 * holds the class lock.
	 */
	public static ArrayList<ItemImageTaskInfo> itemsTaskInfo;
	/**
	 * The pool currently draining itemsTaskInfo, or null when none runs. While it is set,
	 * AddItemImageTaskInfo only appends to the queue.
	 */
	public static ItemImageTaskPool IITP;

	public sdDocumentLine getDocumentoLinea() { return documentoLinea; }	
	public void setDocumentoLinea(sdDocumentLine documentoLinea) { this.documentoLinea = documentoLinea; }

	/**
	 * Article code captured at construction; setDocumentoLinea does not update it.
	 */
	public String LastArtic = "";

	public cDocumentoAdapterItemSimpleV2(sdDocumentLine line) {
		this.setDocumentoLinea(line);
		LastArtic = this.getDocumentoLinea().getCodigoArticulo();
	}

	/**
	 * One image request: the article code and target size go in, image and simple pass through,
	 * and _bitmap carries the result back.
	 */
	public static class ItemImageTaskInfo{
		public int width = 0;
		public int height = 0;
		public String codigo;
		public ImageView image;
		public Bitmap _bitmap;
        public cDocumentoAdapterItemSimpleV2 simple;
	}

	// Doubles single quotes so the value can be embedded in a SQL string literal
	private static String escapeSqlLiteral(String value) {
		// Example: a code O'Neil becomes O''Neil, which stays inside the quoted literal.
		if (value == null) return null;
		return value.replace("'", "''");
	}

	public void GenerateImageFromScratch(int width, int height) {
		// Cache path for this article at this size. A null or empty path skips both the file read
		// and the write-back below.
		String file = pImageDir.getImage(pImageDir.ImageKind.Articulo, documentoLinea.getCodigoArticulo(), width, height);
		Bitmap bitmap = null;

		if ((pBasics.isNotNullAndEmpty(file)) && (FileUtils.fileExists(file))) bitmap = pImage.getImageFromFile(file);

		if (bitmap == null) {
			fpGenericDataSource temporalDataSource = DataSourceFactory.createDataSource(null, "main");
			temporalDataSource.setQuery("SELECT Imagen from tm_Articulos where Codigo = '" + escapeSqlLiteral(documentoLinea.getCodigoArticulo()) + "'");
			try {
				temporalDataSource.activateDataConnection();
				advCursor temporalCursorGS = temporalDataSource.getCursor().getCursor();
				if (temporalCursorGS.getCount() > 0) {
					temporalCursorGS.moveToFirst();
					if (temporalCursorGS.getBlob(temporalCursorGS.getColumnIndex("Imagen")) != null)
						bitmap = pImage.getImageFromBytesNew(temporalCursorGS.getBlob(temporalCursorGS.getColumnIndex("Imagen")));
				}
			} finally {
				temporalDataSource.closeDataConnection();
				temporalDataSource.destroy();
			}
			// Saves the database image to the cache file at width by height and keeps the bitmap
			// returned, so the next load at this size reads the file.
			if (pBasics.isNotNullAndEmpty(file)) bitmap = pImage.setFileFromBitmapAndResize(bitmap, file, width, height);

		}
		this.setBITMAP(bitmap);

		if (bitmap==null) this.imageIsNull = true;

	}

	public static interface OnBitmapChangedListener {
		public void onBitmapChanged(cDocumentoAdapterItemSimpleV2 item); 
	}

	public OnBitmapChangedListener bitmapChangedListener = null;
	public void setOnBitmapChangedListener(OnBitmapChangedListener listener) {
		this.bitmapChangedListener = listener;
	}

	public static class ItemImageTaskPool extends AsyncTask<ArrayList<ItemImageTaskInfo>,ItemImageTaskInfo,Void>{

		@Override
		public Void doInBackground(ArrayList<ItemImageTaskInfo>... lst) {
			ItemImageTaskInfo head;
			while ((head = firstItemImageTaskInfo(lst[0])) != null){
				String file = pImageDir.getImage(pImageDir.ImageKind.Articulo, head.codigo, head.width, head.height);
				Bitmap bitmap = null;

				if ((pBasics.isNotNullAndEmpty(file)) && (FileUtils.fileExists(file))) bitmap = pImage.getImageFromFile(file);
				if (bitmap == null) {
					fpGenericDataSource temporalDataSource = DataSourceFactory.createDataSource(null, "main");
					QueryAppender.appendAndSetQuery(new StringBuilder("SELECT Imagen from tm_Articulos where Codigo = '"), escapeSqlLiteral(head.codigo), "'", temporalDataSource);
					try {
						temporalDataSource.activateDataConnection();
						advCursor temporalCursorGS = temporalDataSource.getCursor().getCursor();
						if (temporalCursorGS.getCount() > 0) {
							temporalCursorGS.moveToFirst();
							if (temporalCursorGS.getBlob(temporalCursorGS.getColumnIndex("Imagen")) != null)
								bitmap = pImage.getImageFromBytesNew(temporalCursorGS.getBlob(temporalCursorGS.getColumnIndex("Imagen")));
						}
					} finally {
						temporalDataSource.closeDataConnection();
						temporalDataSource.destroy();
					}
					if (pBasics.isNotNullAndEmpty(file)) bitmap = pImage.setFileFromBitmapAndResize(bitmap, file, head.width, head.height);
				}

				// A fresh info carries the result, so the queued head is never modified.
				ItemImageTaskInfo[] tasks = new ItemImageTaskInfo[1];
				ItemImageTaskInfo task = new ItemImageTaskInfo();
				task._bitmap = bitmap;
				task.codigo = head.codigo;
				task.height = head.height;
				task.width = head.width;
				task.image = head.image;
                task.simple = head.simple;

				tasks[0] = task;

				// onProgressUpdate receives this on the UI thread and passes the bitmap to the
				// item.
				publishProgress(tasks);

				cDocumentoAdapterItemSimpleV2.RemoveItemImageTaskInfo(head);				
			}			
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// Covers the gap between the loop finding the list empty and this method running. An
			// item added in that gap saw IITP still set and was only queued, so a new pool is
			// started for it here.
			synchronized (cDocumentoAdapterItemSimpleV2.class) {
				IITP = null;
				if (itemsTaskInfo != null && !itemsTaskInfo.isEmpty()) {
					IITP = new ItemImageTaskPool();
					IITP.execute(itemsTaskInfo);
				}
			}
		}

		@Override
		public void onProgressUpdate(ItemImageTaskInfo... values) {
			super.onProgressUpdate(values);

			if (values!=null)
            {
                if (values[0].simple!=null)
                {
                    // An exception from setBITMAP or the listener is swallowed, so later progress
                    // updates still run.
                    try {
                        values[0].simple.setBITMAP( values[0]._bitmap);
                        if (values[0]._bitmap==null) values[0].simple.imageIsNull = true;
                        else values[0].simple.imageIsNull = false;
                    }
                    catch (Exception ef) { }
                }
            }
		}
	}

	public static class ItemImageThreadPool extends Thread {
		public ItemImageThreadPool(ItemImageTaskInfo task) {
			this.task = task;
		}
		public ItemImageTaskInfo task;

		/**
		 * Made with the no-argument constructor, so it binds to the Looper of the thread that
		 * constructs this ItemImageThreadPool. That thread must have one, and handleMessage runs
		 * there.
		 */
		public Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.what == 0 && currentTask != null) {
						if (currentTask.simple!=null) {
							currentTask.simple.setBITMAP(currentTask._bitmap);
							if (currentTask._bitmap==null) currentTask.simple.imageIsNull = true;
							else currentTask.simple.imageIsNull = false;
						}
					}
				} catch (Exception ex) {
				}
			}
		};

		// Hands the loaded result over to the handler's thread
		public final void postTask(ItemImageTaskInfo task) {
			// currentTask is stored before the message is sent, so handleMessage reads the
			// finished result; run posts exactly once.
			this.currentTask = task;
			handler.sendEmptyMessage(0);
		}

		public ItemImageTaskInfo currentTask = null;
		
		@Override
		public void run() {
			
			Bitmap bitmap = null;

			String file = pImageDir.getImage(pImageDir.ImageKind.Articulo, task.codigo, task.width, task.height);

			if ((pBasics.isNotNullAndEmpty(file)) && (FileUtils.fileExists(file))) bitmap = pImage.getImageFromFile(file);

			if (bitmap == null) {
				fpGenericDataSource temporalDataSource = DataSourceFactory.createDataSource(null, "main");
				QueryAppender.appendAndSetQuery(new StringBuilder("SELECT Imagen from tm_Articulos where Codigo = '"), escapeSqlLiteral(task.codigo), "'", temporalDataSource);
				try {
					temporalDataSource.activateDataConnection();
					advCursor temporalCursorGS = temporalDataSource.getCursor().getCursor();
					if (temporalCursorGS.getCount() > 0) {
						temporalCursorGS.moveToFirst();
						if (temporalCursorGS.getBlob(temporalCursorGS.getColumnIndex("Imagen")) != null)
							bitmap = pImage.getImageFromBytesNew(temporalCursorGS.getBlob(temporalCursorGS.getColumnIndex("Imagen")));
					}
				} finally {
					temporalDataSource.closeDataConnection();
					temporalDataSource.destroy();
				}
				if (pBasics.isNotNullAndEmpty(file)) bitmap = pImage.setFileFromBitmapAndResize(bitmap, file, task.width, task.height);
			}


			ItemImageTaskInfo tas = new ItemImageTaskInfo();
			tas._bitmap = bitmap;
			tas.codigo = task.codigo;
			tas.height = task.height;
			tas.width = task.width;
			tas.image = task.image;	
            tas.simple = task.simple;

			postTask(tas);

		}		 
	}

	/**
	 * Creates the queue on first use and starts a pool only when none is running; otherwise the
	 * running pool's loop takes the new entry.
	 */
	public static synchronized void AddItemImageTaskInfo(ItemImageTaskInfo task){
		if (itemsTaskInfo==null) itemsTaskInfo = new ArrayList<ItemImageTaskInfo>();
		itemsTaskInfo.add(task);
		
		if (IITP==null) {			
			IITP = new ItemImageTaskPool();			
			IITP.execute(itemsTaskInfo);
		}
	}

	/**
	 * Bypasses the shared queue: each call starts its own thread, and the result comes back
	 * through that thread's handler.
	 */
	public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo task){				
		Thread t = new ItemImageThreadPool(task);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();		
	}


	public static synchronized void RemoveItemImageTaskInfo(ItemImageTaskInfo task){
		if (itemsTaskInfo!=null) itemsTaskInfo.remove(task);
	}

	/**
	 * Peeks without removing. An empty list returns null, which ends the pool's loop.
	 */
	private static synchronized ItemImageTaskInfo firstItemImageTaskInfo(ArrayList<ItemImageTaskInfo> lst){
		return lst.isEmpty() ? null : lst.get(0);
	}
}
