package com.klg.dratafen.heap;

import com.klg.dratafen.JPColorScheme;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.profheap.BaseData;
import com.klg.dratafen.profheap.BaseMetric;

import java.awt.Color;

/**
 * Colours each instance by whether it was created inside a use case. A creation time of 0 means
 * outside.
 */
public class HeapPrePostMetric extends HMMetric {
	// Display strings to indicate which color means what
	private static String inUseCaseIndexTip = JPResourceManager.getInstance().getString("inUseCaseColorIndexTip");
	private static String outsideUseCaseIndexTip = JPResourceManager.getInstance().getString("outsideUseCaseColorIndexTip");

	public Color inUseCaseColor = new Color(255, 0, 0);
	public Color outsideUseCaseColor = new Color(175, 175, 175);
	
	/**
	 * Index to retrieve inUseCaseColor
	 */
	private static final int IN_USE_CASE_INDEX = 1;
	
	/**
	 * Index to retrieve outsideUseCaseColor 
	 */
	private static final int OUTSIDE_USE_CASE_INDEX = 0;	
	
	/**
	 * Scheme used when the ini file has no HeapPrePostColours entry. Resource keys are built from
	 * it, e.g. "RedGrayPreColorRGB" and "RedGrayPostColorRGB".
	 */
	private static final String defaultName = "RedGray";
	
	public HeapPrePostMetric(HMHeapModel model, String name)
	{
		super(model, 41);
		setName(JPIniFileManager.getInstance().getIniString(name, "HeapPrePostColours", defaultName));
		data = model.getData();
	}

	//////////////////////////////////////////////////////////////////////////
	/// HMMetric interface
	//////////////////////////////////////////////////////////////////////////
	public void writeIni(String name)
	{
		JPIniFileManager.getInstance().setIniValue(name, "HeapPrePostColours", this.name);		
	}
	
	public void setName(String name)
	{
		// Any name set here needs both "<name>PreColorRGB" and "<name>PostColorRGB" resources.
		// They replace the red and grey field defaults.
		this.name = name;		
		
    String colorString =
      JPResourceManager.getInstance().getString(name + "PreColorRGB");
    inUseCaseColor = BaseMetric.convertStringToColor(colorString);

    colorString =
      JPResourceManager.getInstance().getString(name + "PostColorRGB");
    outsideUseCaseColor = BaseMetric.convertStringToColor(colorString);
	}
	
	/**
	 * Returns the color given by the index.
	 * 
	 * @param index representing either inUseCase or outsideUseCase color 
	 */
	public Color getColorByIndex(int index)
	{
		// Every index other than 1, including out-of-range ones, yields the outside colour.
		if (index == IN_USE_CASE_INDEX)
		{
			return inUseCaseColor;
		}
		return outsideUseCaseColor;
	}
		
	/**
	 * @return number of colors used by this metric.
	 */
	public int getNumColors()
	{
		return 2; // = inUseCase + outsideUseCase
	}
	
	/**
	 * @param index index of tip to return
	 */
	public String getIndexTip(int index)
	{
		if (index == IN_USE_CASE_INDEX)
		{
			return inUseCaseIndexTip;
		}
		return outsideUseCaseIndexTip;
	}
	
	/**
	 * @return corresponding index of the color of data
	 */
	public int getScaleIndex(BaseData data)
	{
		// a creation time of 0 marks an instance allocated outside the use case
		long instanceID = ((BaseDataIDWrapper)data).getValue(0);
		// Creation time comes from the model's data here and in getBackground, but getDataTip
		// reads it from the console's current snapshot.
		long customData = this.data.getInstanceCreationTime(instanceID);

		if (customData == 0)
			return OUTSIDE_USE_CASE_INDEX;
		else
			return IN_USE_CASE_INDEX;
	}
	
	/**
	 * Returns the corresponding color of the data 
	 * @param data
	 * @return corresponding color of the data
	 */
	public Color getBackground(BaseData data)
	{
		long instanceID = ((BaseDataIDWrapper)data).getValue(0);
		// a creation time of 0 marks an instance allocated outside the use case
		long customData = this.data.getInstanceCreationTime(instanceID);
		
		if (customData == 0)
			return this.outsideUseCaseColor;
		else
			return this.inUseCaseColor;		
	}
		
	public String getDataTip(BaseData data, boolean zoomed)
	{
		long instanceID = ((BaseDataIDWrapper)data).getValue(0);
		// creation time of the instance, shown as a date
		long customData = ((JPHeapDumpSnapshot)JPConsole.heap.getCurrentSnapshot()).getHeapSnapshot().getInstanceCreationTime(instanceID);
		
		// The raw value is divided by 1,000,000 before formatting, e.g. 2,500,000,000 becomes
		// 2500.
		final long creationTime = (customData/1000000);
		return JPUtil.getFormattedDate(creationTime);
	}
	
	private final JPColorScheme colorScheme = new JPColorScheme();  	

	public JPColorScheme getColorScheme() {
	  return colorScheme;
	}
}
