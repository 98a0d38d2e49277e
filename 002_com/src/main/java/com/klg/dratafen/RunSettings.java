/*
 * Holds the settings for one program run: the application kind, a function code choosing the heap,
 * profiler or coverage sub-settings, paths, and VM and remote sub-settings. getJplValues fills the
 * object from a JplFile, and setJplValues writes the source directory, the chosen function's
 * sub-settings and the message property into a template table. The copy constructor copies each
 * sub-settings object through its own copy constructor.
 */
package com.klg.dratafen;

import java.util.Hashtable;

public class RunSettings 
{
    
    /**
     * The kind set by both constructors until setIsJ2SE or getJplValues runs; isJ2SE reports false
     * for it, so callers that branch on isJ2SE treat it like J2EE.
     */
    public static final int TYPE_UNKNOWN = 1;
    private static final int TYPE_J2SE = 2;
    private static final int TYPE_J2EE = 3;
    
    private String    sourceFilePath_;    
    private String    appName_;
    private String    workingDirectory_;
    private String    classpath_;
    /**
     * Function codes as used by getJplValues and setJplValues: 0 for heap, 1 for profiler, 2 for
     * coverage.
     */
    private int       function_;
    private VMSettings vm_;
    private RemoteSettings remote_;
    private ProfilerRunSettings profiler_;
    private HeapRunSettings heap_;
	private CoverageRunSettings coverage_;
    private int       appType;
 
    public final int getFunction()
    {
        return function_;
    }
    
    public final void setFunction(int function)
    {
        this.function_ = function;
    }

    public final VMSettings getVM()
    {
        return vm_;
    }

    public final RemoteSettings getRemote()
    {
        return remote_;
    }
    
    public ProfilerRunSettings getProfiler() 
    {
        return profiler_;
    }
    
    public HeapRunSettings getHeap()
    {
        return heap_;
    }

	public CoverageRunSettings getCoverage()
	{
		return coverage_;
	}

	public boolean isJ2SE()
    {
		// True only for TYPE_J2SE; both TYPE_J2EE and TYPE_UNKNOWN give false.
		return ((appType == TYPE_J2SE) ? true : false);
    }

    public void setIsJ2SE(boolean isJ2SE)
    {
		appType = ((isJ2SE) ? TYPE_J2SE : TYPE_J2EE );
    }

    public final String getSourceFilePath()
    {
        return sourceFilePath_;
    }
    
     public final void setSourceFilePath(String path)
    {
        this.sourceFilePath_ = path;
    }
     
    public final String getAppName()
    {
        return appName_;
    }
    
     public final void setAppName(String name)
    {
        this.appName_ = name;
    }

    public final String getClasspath()
    {
        return classpath_;
    }
    
     public final void setClasspath(String name)
    {
        this.classpath_ = name;
    }
    
    public final String getWorkingDir()
    {
        return workingDirectory_;
    }

    public final void setWorkingDir(String workingDir)
    {
        this.workingDirectory_ = workingDir;
    }

	public int getAppType()
	{
		return appType;
	}
    /**
     * By default, we create a new Run Settings and set the JP Function to Default.
     */    
    public RunSettings()
    {
        // Function 1 selects the profiler settings, the same value getJplValues falls back to.
        this(1);
    }
    
    public RunSettings(int function)
    {
        // The four string fields start empty rather than null; the kind starts as unknown.
        function_   = function;
       
        vm_                 = new VMSettings();
        remote_             = new RemoteSettings();
        profiler_           = new ProfilerRunSettings();
        heap_               = new HeapRunSettings();
		coverage_           = new CoverageRunSettings();

		appType             = TYPE_UNKNOWN;
        
        sourceFilePath_     = "";
        appName_            = "";
        workingDirectory_   = "";
        classpath_          = "";
    }

    public RunSettings(RunSettings other)
    {
        // The kind and the strings are copied directly, while each sub-settings object gets a new
        // copy built from the other's.
        function_   = other.getFunction();
       
        vm_                 = new VMSettings(other.getVM());
        remote_             = new RemoteSettings(other.getRemote());
        profiler_           = new ProfilerRunSettings(other.getProfiler());
        heap_               = new HeapRunSettings(other.getHeap());
		coverage_           = new CoverageRunSettings(other.getCoverage());

		appType             = other.getAppType();
        
        sourceFilePath_     = other.getSourceFilePath();
        appName_            = other.getAppName();
        workingDirectory_   = other.getWorkingDir();
        classpath_          = other.getClasspath();
    }
    
    public void getJplValues(JplFile jpl)
    {
        // A missing -jp_is_application value or "true" after trimming means J2SE; any other value
        // means J2EE. For example, " false " trims to "false" and selects J2EE.
        String isAppl = jpl.getProperty("-jp_is_application");  
        if (isAppl != null)
        {
            isAppl = isAppl.trim();
        }
        setIsJ2SE(isAppl == null || isAppl.equals("true"));
        
        // Global Settings  
        //
        String srcDir = jpl.getProperty("console_source_dir");  

        if (srcDir != null) {
            setSourceFilePath(srcDir);
        }
        
        String apps;
        // The application name is read from a key that depends on the kind just set; a missing key
        // stores null, replacing the earlier value.
        if (isJ2SE())
        {
            apps = jpl.getProperty("application");
        }
        else
        {
            apps = jpl.getProperty("console_app_server");
        }
        setAppName(apps);
 

	    // console_working_directory takes precedence over -jp_working_dir; if neither is present,
	    // the working directory is left unchanged.
	    String wd = jpl.getProperty("console_working_directory");  
	    if (wd == null) 
	    {
	       wd = jpl.getProperty("-jp_working_dir");  
	    }
        if (wd != null) {
             setWorkingDir(wd);
        }
        
        String path = jpl.getProperty("classpath");  

        if (path != null) {
            setClasspath(path);
        }
        
        // A missing value gives 1. memory or heapdump gives 0 and loads the heap values;
        // performance gives 1 and loads the profiler values; coverage gives 2 and loads the
        // coverage values. Any other text gives 1 without loading the profiler values.
        String function = jpl.getProperty("-jp_function");
        
        if (function == null) {
                setFunction(1);
        }
		else if ("memory".equals(function) || 
				 "heapdump".equals(function)) {
            setFunction(0);
            this.getHeap().getJplValues(jpl);
        }
        else if ("performance".equals(function)) {
            setFunction(1);
            this.getProfiler().getJplValues(jpl);
        }
		else if ("coverage".equals(function)) {
            setFunction(2);
            this.getCoverage().getJplValues(jpl);
        }
		else {
			setFunction(1);
		}

    }

    /**
     * Only the sub-settings matching the current function write to the template, and a function
     * outside 0–2 writes none; the message property always comes from the application's global
     * options.
     */
    public void setJplValues(Hashtable template)
    {

        template.put("console_source_dir", getSourceFilePath());

        if (getFunction() == 0)
        {
            getHeap().setJplValues(template);
        }
        else if (getFunction() == 1)
        {
            getProfiler().setJplValues(template);
        }
    	else if (getFunction() == 2)
    	{
        	getCoverage().setJplValues(template);
    	}
        
        template.put("-jp_messages", 
        			 DrataFen.app.getOptions().getMessageProperty());
    
    }

    
}
