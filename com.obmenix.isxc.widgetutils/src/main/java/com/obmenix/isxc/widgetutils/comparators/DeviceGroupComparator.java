/*
 * Orders DeviceGroup entries in a JFace viewer, placing unassigned groups ahead of the others and
 * sorting the rest by lowercased label with the default-locale Collator.
 */
package com.obmenix.isxc.widgetutils.comparators;

import com.obmenix.varlib.model.devices.DeviceGroup;

import java.text.Collator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class DeviceGroupComparator extends ViewerComparator{	
	public int compare(Viewer viewer, Object e1, Object e2) {
		if(e1 instanceof DeviceGroup && e2 instanceof DeviceGroup) {
			if (((DeviceGroup)e1).isUnassigned()){
				return -1;
			} else if (((DeviceGroup)e2).isUnassigned()){
				return 1;
			}  else { 
				return Collator.getInstance().compare(((DeviceGroup)e1).getLabel().toLowerCase(),((DeviceGroup)e2).getLabel().toLowerCase());
			}
		}
		// A pair in which either element is not a DeviceGroup counts as equal.
		return 0;
	}
}
