package com.obmenix.isxc.widgetutils.export;

import java.util.Collection;

/**
 * Interface that implementors of the Export CSV and TSV actions 
 * need to adhere to so that the classes can extract the content
 * needed to perform the export.
 */
public interface IViewerExportProvider {

	/**
	 * Get the content relevant to this exporter.
	 * 
	 * @return Collection containing the contents for the viewer.
	 */
	 public Collection getData();
	 
	 /**
	  * Get the default file name.
	  * @return the default name of the export file
	  */
	public String getDefaultFileName();
}
