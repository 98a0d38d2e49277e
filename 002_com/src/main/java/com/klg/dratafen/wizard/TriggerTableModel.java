/*
 * Backs the trigger editing table, where each row is a TriggerRow vector holding the enabled flag,
 * method spec, event, action, parameter, first-fire, fire-frequency, fire-count and trigger type,
 * in the order the columns are added. Rows are built empty, copied from TriggerIF objects, or
 * built from existing JPTrigger objects, whose class and method patterns are joined into a spec.
 * saveSettings walks the rows and turns each non-blank one into a heap, profiler or coverage
 * trigger, chosen by the settings' function code. It then replaces that trigger list in
 * RunSettings.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPTrigger;
import com.klg.dratafen.RunSettings;
import com.klg.dratafen.coverage.CovTrigger;
import com.klg.dratafen.heap.JPHeapTrigger;
import com.klg.dratafen.profiler.JPPerfTrigger;

import java.util.Vector;

public final class TriggerTableModel extends CodeTableModel
{

public TriggerTableModel(Vector vector, int mode)
{
	super(vector,mode);
}

/**
 * The nine columns must stay in the same order as the TriggerRow column constants, because the
 * views and row getters index cells by those constants; the first, untitled column is the enabled
 * checkbox.
 */
protected void addColumns()
{
	addColumn("");
	addColumn(JPResourceManager.getInstance().getString("TriggerOnMethodColumn"));
	addColumn(JPResourceManager.getInstance().getString("TriggerEventColumn"));
	addColumn(JPResourceManager.getInstance().getString("TriggerActionColumn"));
	addColumn("Snapshot");
	addColumn("FirstFire");
	addColumn("FireFrequency");
	addColumn("FinalFire");
	addColumn("TriggerType");
}

/**
 * Returns null for a blank spec, so blank rows are never saved. The spec is split at its last dot:
 * "com.foo.Bar.baz()" gives class "com.foo.Bar" and method "baz", with one trailing "()" stripped.
 * A spec with no dot keeps the whole text as the method and leaves the class null.
 */
private JPTrigger convertTrigger(TriggerRow row, int datasource)
{    
	if (row.getSpec().trim().length() == 0) 
	{
		return null;
	}

	String s = row.getSpec();
	String method = s;
	String clazz = null;
	int i = s.lastIndexOf('.');

	if (i >= 0)
	{
		method = s.substring(i+1);
		if (method.endsWith("()"))
		{
			method = method.substring(0,method.length()-2);
		}
		clazz = s.substring(0,i);
	}

	JPTrigger trigger;

	// The datasource code picks the trigger class: 0 heap, 1 profiler, 2 coverage; any other code
	// yields null.
	switch (datasource)
	{
	case 0:
		trigger = new JPHeapTrigger(clazz, method,
			(byte) row.getEvent().getValue(),
			(byte) row.getAction().getValue(),
			row.getParameter(),
			row.getFirstFire(),
			row.getFireFrequency(),
			row.getFireNum(),
			row.getTriggerType()
			);
		
		// the snapshot parameter is derived from the action
		switch (trigger.action) {
			// Whatever parameter the row carried is overwritten here: action 0 gives "traces", 1
			// and 2 "heapdump", 4 "notraces", 5 and 6 "noheapdump", and every other action, 3
			// included, clears it.
			case 0:
				trigger.setParameter("traces");
				break;
			case 1:
			case 2:
				trigger.setParameter("heapdump");
				break;
			case 4:
				trigger.setParameter("notraces");
				break;
			case 5: 
			case 6: 
				trigger.setParameter("noheapdump"); 
				break;
			default:
				trigger.setParameter(null);
		}

		break;
	case 1:
		trigger = new JPPerfTrigger(clazz, method, (byte) row.getEvent().getValue(),
			(byte) row.getAction().getValue(), row.getParameter(), row.getFirstFire(),
			row.getFireFrequency(), row.getFireNum(),
			row.getTriggerType()
			);
		break;
	case 2:
		trigger = new CovTrigger(clazz, method, (byte) row.getEvent().getValue(),
			(byte) row.getAction().getValue(), row.getParameter(), row.getFirstFire(),
			row.getFireFrequency(), row.getFireNum(),
			row.getTriggerType()
			);
		break;
	default:
		return null;
	}
	return trigger;
}

public Vector createEmptyRow()
{
	return new TriggerRow(mode);
}

/**
 * A JPTrigger is shown with the spec class + "." + method + "()", and its byte event and action
 * are mapped back through the model mode; any other object falls to the base class.
 */
public Vector createRow(Object o)
{
	if (o instanceof TriggerIF) 
	{
		return new TriggerRow((TriggerIF) o);
	}
	if (o instanceof JPTrigger)
	{
		JPTrigger trigger = (JPTrigger) o;
		return new TriggerRow(
			trigger.isEnabled(),
			trigger.getPatternClass() + "." + trigger.getPatternMethod() + "()",
			TriggerEvent.toEvent(trigger.event, mode),
			TriggerAction.toAction(trigger.action,mode),
			trigger.parameter,
			trigger.firstFire,
			trigger.fireFrequency,
			trigger.fireNum,
			trigger.triggerType
			);
	}
	return super.createRow(o);

}

/**
 * A row counts as void when its spec cell is null or only whitespace; the views use this to hide
 * and lock the row's other cells.
 */
public boolean isVoidRow(int row)
{
	Object code = getValueAt(row,TriggerRow.SPEC_COL);
	return (code == null || code.toString().trim().length() <= 0);
}

/**
 * Only rows that convert to a trigger are kept. The enabled flag is copied afterwards because the
 * trigger constructors take no such argument. For a function code outside 0 to 2 no trigger is
 * built and no settings list is replaced.
 */
public void saveSettings(RunSettings settings)
{
	int datasource = settings.getFunction();

	Vector threads = new Vector();

	Vector v = getDataVector();

	for (int i = 0; i < getRowCount(); i++)
	{
		TriggerRow row = (TriggerRow) v.get(i);
		JPTrigger trigger = convertTrigger(row, datasource);
		if (trigger != null)
		{
			trigger.enabled = row.isEnabled();
			threads.add(trigger);
		}
	}

	switch (datasource)
	{
	case 0:
		settings.getHeap().setTriggers(threads);
		break;
	case 1:
		settings.getProfiler().setTriggers(threads);
		break;
	case 2:
		settings.getCoverage().setTriggers(threads);
		break;
	}
}

/**
 * The row is itself the Vector the table model stores, so its getters read cells by the constants
 * below and cast them; each constructor must add exactly nine cells in that order.
 */
class TriggerRow extends CodeTableModel.CodeRow implements TriggerIF
{
	final static int ENABLED_COL = 0;
	final static int SPEC_COL = 1;
	final static int EVENT_COL = 2;
	final static int ACTION_COL = 3;
	final static int PARAMETER_COL = 4;
	final static int FIRST_FIRE_COL = 5;
	final static int FIRE_FREQUENCY_COL = 6;
	final static int FIRE_NUM_COL = 7;
	final static int TRIGGER_TYPE_COL = 8;
	
	/**
	 * A new row is enabled but has an empty spec, so isVoidRow treats it as void until a method is
	 * entered.
	 */
	public TriggerRow(int mode)
	{
		this(true,
			/* the code string */ 
			"", 
			/* the default event */
			TriggerEvent.getDefaultEvent(mode),
			/* set the default action */
			TriggerAction.getDefaultAction(mode),
		/*the parameter*/
			"", 
		/* first fire */
			JPTrigger.DEFAULT_FIRST_FIRE,
		/* fire frequency */
			JPTrigger.DEFAULT_FIRE_FREQUENCY,
		/* number of times to fire */
			JPTrigger.DEFAULT_FIRE_NUM,
		/* Default trigger type */
			JPTrigger.FREQUENCY_TRIGGER_DEFAULT);
	}

	public TriggerRow(TriggerIF t)
	{
		super();
		add(t.isEnabled() ? Boolean.TRUE : Boolean.FALSE);
		add(t.getSpec());
		add(t.getEvent());
		add(t.getAction());
		add(t.getParameter());
		add(t.getFirstFire());
		add(t.getFireFrequency());
		add(t.getFireNum());
		add(t.getTriggerType());
	}

	public TriggerRow(boolean enabled,String spec,TriggerEvent event,TriggerAction action, 
			String parameter,Integer firstFire, Integer fireFrequency, Integer fireNum, Integer triggerType)
	{
		super();
		add(enabled ? Boolean.TRUE : Boolean.FALSE);
		add(spec);
		add(event);
		add(action);
		add(parameter);
		add(firstFire);
		add(fireFrequency);
		add(fireNum);
		add(triggerType);
	}

	public TriggerAction getAction() 
	{
		return (TriggerAction) elementAt(ACTION_COL);
	}

	public int getSpecCol() 
	{
		return SPEC_COL;
	}

	public TriggerEvent getEvent() 
	{
		return (TriggerEvent) elementAt(EVENT_COL);
	}

	public String getParameter()
	{
		return (String) elementAt(PARAMETER_COL);
	}

	public void setParameter(String parameter) 
	{
		setElementAt(parameter,PARAMETER_COL);
	}

	public boolean isEnabled()
	{
		return ((Boolean) elementAt(ENABLED_COL)).booleanValue();
	}

	public void setEnabled(boolean enabled)
	{
		setElementAt(enabled ? Boolean.TRUE : Boolean.FALSE,ENABLED_COL);
	}              

	public Integer getFirstFire()
	{
		return (Integer) elementAt(FIRST_FIRE_COL);
	}

	public void setFirstFire(Integer firstFire)
	{
		setElementAt(firstFire,FIRST_FIRE_COL);
	}              

	public Integer getFireFrequency()
	{
		return (Integer) elementAt(FIRE_FREQUENCY_COL);
	}
    
	public void setFireFrequency(Integer fireFrequency)
	{
		setElementAt(fireFrequency,FIRE_FREQUENCY_COL);
	}
	
	public Integer getFireNum(){
		return (Integer) elementAt(FIRE_NUM_COL);
	}
    
	public void setFireNum(Integer firenum)
	{
		setElementAt(firenum,FIRE_NUM_COL);
	}
	
	public Integer getTriggerType()
	{
		return (Integer) elementAt(TRIGGER_TYPE_COL);
	}
    
	public void setTriggerType(Integer triggerType)
	{
		setElementAt(triggerType,TRIGGER_TYPE_COL);
	}
}
}
