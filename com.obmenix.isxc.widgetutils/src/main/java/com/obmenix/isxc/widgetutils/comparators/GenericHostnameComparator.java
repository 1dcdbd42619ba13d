package com.obmenix.isxc.widgetutils.comparators;

import com.obmenix.isxc.util.IPAddress;

import org.eclipse.jface.viewers.ILabelProvider;

public class GenericHostnameComparator extends InvertableComparator<Object> {
    
    private final ILabelProvider labelProvider;
    
    /**
     * Generic comparator for TreeViewer/TableViewer columns.  
     * @param labelProvider used to extract text strings from its 
     * respective nodes.  One per column
     */
    public GenericHostnameComparator(ILabelProvider labelProvider) {
        super();
        this.labelProvider = labelProvider;
    }
    
    /**
     * Compares as IP addresses when both parse, otherwise as plain strings.
     * @param ipAddress1 
     * @param ipAddress2 
     * @return
     */
    private static int compareIpAddress(String ipAddress1, String ipAddress2) {
        int rv;
        IPAddress addr1 = null;
        IPAddress addr2 = null;
        
        try {
            addr1 = new IPAddress(ipAddress1);
        } catch (Exception e) {
            // can ignore
        }
        try {
            addr2 = new IPAddress(ipAddress2);
        } catch (Exception e) {
            // can ignore
        }
        if (addr1 != null && addr2 != null) {
            rv = addr1.compareTo(addr2);
        } else {
            if(ipAddress1 == null) {
                ipAddress1 = "";
            }
            if(ipAddress2 == null) {
                ipAddress2 = "";
            }
            rv = ipAddress1.compareTo(ipAddress2);
        }
        return rv;
    }
    
    /* (non-Javadoc)
     * @see com.obmenix.isxc.widgetutils.comparators.InvertableComparator#compareObjs(java.lang.Object, java.lang.Object)
     */
    protected int compareObjs(Object o1, Object o2) {
        // get the value for the current column from each node
        String str1 = labelProvider.getText(o1);
        String str2 = labelProvider.getText(o2);
        if (str1 == null) {
            str1 = "";
        }
        if (str2 == null) {
            str2 = "";
        }
        return compareIpAddress(str1, str2);
    }
}
