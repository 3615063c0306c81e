/*
 * Table model that shows a working copy of a source collection as rows and writes edits back to
 * the caller's collection only when getSources is called. The constructor and setSources copy the
 * given collection into a linked list. addSource, deleteSource and setValueAt change only that
 * list. The header array holds two names, so getColumnCount returns 2 and a JTable shows the label
 * and plugin columns, while ROOT_COLUMN is reached only through direct getValueAt or setValueAt
 * calls.
 */
package at.tuwien.hoppla.client.clientgui.projectwizard;

import at.tuwien.hoppla.client.api.acquisition.AcquisitionPlugin;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.clientgui.util.LocaleUtil;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.table.AbstractTableModel;

public class SourcesTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = -4577278637908260075L;

	public static final int LABEL_COLUMN = 0;
    public static final int PLUGIN_COLUMN = 1;
    public static final int ROOT_COLUMN = 2;
    
    private static final String[] columnNames = { LocaleUtil.getString("Wizard.SourcesTblCol1"),
                                                  LocaleUtil.getString("Wizard.SourcesTblCol2")};

    private LinkedList<Source> sourcesList;
    /**
     * The caller's collection, kept so that getSources can refill the same object; null when the
     * model was built from null.
     */
    private Collection<Source> originalSources;

    public SourcesTableModel(Collection<Source> sources)
    {
    	originalSources = sources;
    	if (sources != null)
    		sourcesList = new LinkedList<Source>(sources);
    	else
    		sourcesList = new LinkedList<Source>();
    }
    
    public Collection<Source> getSources()
    {
    	// Without a caller collection the working list itself is returned; otherwise the original
    	// is cleared and refilled in row order, so holders of that object see the edits.
    	if (originalSources == null)
    		return sourcesList;
    	
    	originalSources.clear();
    	for (Source s : sourcesList)
    	{
    		originalSources.add(s);	
    	}
    	
    	return originalSources;
    }
    
    public void setSources(Collection<Source> sources) 
    {
    	// Behaves as the constructor, then makes the table reload all rows.
    	originalSources = sources;
    	if (sources != null)
    		sourcesList = new LinkedList<Source>(sources);
    	else
    		sourcesList = new LinkedList<Source>();
    	fireTableDataChanged();
    }

    /**
     * Counts case-insensitive label matches over all rows, including the row being checked, and is
     * true only for exactly one match. For example, labels "Docs" and "docs" with name "DOCS" give
     * 2, so false; a name not present gives 0, also false.
     */
    public boolean isSourceNameUnique(String name)
    {
    	int nameOccurrence = 0;
    	
    	for (Source s : sourcesList)
    	{
    		if (s.getLabel().equalsIgnoreCase(name))
    			nameOccurrence++;
    	}
    	
    	return nameOccurrence == 1;
    }
    
    public int getColumnCount()
    {
        return columnNames.length;
    }

    public int getRowCount()
    {
        return sourcesList.size();
    }

    @Override
    public String getColumnName(int col)
    {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col)
    {
        if (col == LABEL_COLUMN)
        {
            return sourcesList.get(row).getLabel();
        }
        else if (col == PLUGIN_COLUMN)
        {
            return sourcesList.get(row).getAccess();
        }
        else if (col == ROOT_COLUMN)
        {
            return sourcesList.get(row).getRootPath();
        }
        else
            return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        if (columnIndex == LABEL_COLUMN)
        {
            sourcesList.get(rowIndex).setLabel((String) aValue);
        }
        else if (columnIndex == PLUGIN_COLUMN)
        {
            sourcesList.get(rowIndex).setAccess((AcquisitionPlugin)aValue);
        }
        else if (columnIndex == ROOT_COLUMN)
        {
        	char fileSep = File.separatorChar;
        	String fullPath = (String)aValue;
        	// The root label is the text after the last platform separator: on Unix "/data/in"
        	// gives 5+1=6 and label "in"; a path with no separator gives -1+1=0, so the whole
        	// string becomes the label.
        	int lastSep = fullPath.lastIndexOf(fileSep) + 1;
        	String path = fullPath.substring(lastSep);
        	sourcesList.get(rowIndex).getRoot().setLabel(path);
        	sourcesList.get(rowIndex).setRootPath(fullPath);
        }
    }

    /**
     * Because only the plugin column is editable, a JTable never calls setValueAt for label or
     * root cells.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        switch (columnIndex)
        {
            case PLUGIN_COLUMN:
                return true;
            default:
                return false;
        }
    }

    public void addSource(Source s)
    {
        sourcesList.add(s);
        fireTableDataChanged();
    }

    public void deleteSource(int index)
    {
        // LinkedList.remove throws IndexOutOfBoundsException for an index outside 0..size-1; after
        // a removal, fireTableDataChanged makes views reload every row.
        sourcesList.remove(index);
        fireTableDataChanged();
    }

    public Source getSource(int index)
    {
        return sourcesList.get(index);
    }


}
