/*
 * Holds a registry of exporter descriptions. Constructing the class fills a shared static list
 * with items built by createItem, each pairing an id, kind, configurable flag, display name and
 * fully qualified class name string.
 */
package com.selvorix.pos.exporters;

import java.util.ArrayList;

public class cExporterEnum {

	/**
	 * Shared by all instances, and empty until a constructor runs.
	 */
	static public ArrayList<cExporterItem> exporterItems = new ArrayList<cExporterItem>();
	
	public static class cExporterItem{
		public int exporterId;
		public cExporterSkeleton.ExporterKindEnum kind;
		public cExporterSkeleton.ExporterConfigurableEnum configurable;
		public String displayName;
		public String className;
	}
	
	/**
	 * Each construction appends both entries again, so the shared list grows by two per instance.
	 */
	public cExporterEnum() {
		exporterItems.add(createItem(1000, cExporterSkeleton.ExporterKindEnum.Payment, cExporterSkeleton.ExporterConfigurableEnum.Enabled, "Payment Elements", "com.selvorix.pos.exporters.cExporterPaymentElements"));
		exporterItems.add(createItem(1001, cExporterSkeleton.ExporterKindEnum.Payment, cExporterSkeleton.ExporterConfigurableEnum.Enabled, "Transax", "com.selvorix.pos.exporters.cExporterTransax"));		
	}
	
	/**
	 * Copies each argument into a new item without checks, so nulls and duplicate ids are stored
	 * as given.
	 */
	static public cExporterItem createItem(int exporterId, cExporterSkeleton.ExporterKindEnum kind,
			                                 cExporterSkeleton.ExporterConfigurableEnum configurable,
			                                 String displayName,
			                                 String className) {
		cExporterItem ni = new cExporterItem();
		ni.exporterId=exporterId;
		ni.kind=kind;
		ni.configurable=configurable;
		ni.displayName=displayName;
		ni.className=className;
		return ni;
	}
	
}
