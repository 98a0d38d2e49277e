/*
 * Holds the choices for a coverage run: measurement level, use case boundaries, whether abstract
 * methods are ignored, the filter list and the trigger list. It also keeps a flag, taken from the
 * running program, saying whether line data exists. getJplValues reads the settings from a
 * JplFile's text properties, and setJplValues writes them back as text into a Hashtable. Each
 * integer constant maps to a fixed keyword in both directions. The copy constructor gives the new
 * object its own filter and trigger vectors, so adding to or removing from one list does not
 * change the other.
 */
package com.klg.dratafen;

import com.klg.dratafen.coverage.CoverageJplFile;
import com.klg.dratafen.messages.CovStateMsg;

import java.util.Hashtable;
import java.util.Vector;

// This object controls the settings from the Coverage Module
public class CoverageRunSettings
{
	
    /**
     * The level constants and the use case constants are separate ranges that both start at 0, so
     * a value means nothing without knowing which field holds it.
     */
    public static final int METHOD_LEVEL = 0 ; 
    public static final int LINE_LEVEL   = 1 ;
    public static final int CONDITION_LEVEL = 2;
    public static final int END_TO_END = 0;
    public static final int START_USE_CASE_ENTRY = 1;
    public static final int FINISH_USE_CASE_EXIT = 2;
    public static final int NONE = 3;

    // Coverage settings.
    private boolean ignoreAbstract_;
	private int coverageLevel_;
	/**
	 * Holds one of END_TO_END through NONE; setUseCaseControl does not check the range.
	 */
	private int useCaseControl_ ;		// Default = END_TO_END			
	private Vector filters_ ;
	private Vector triggers_ ;			//  of JPTrigger
    /**
     * Set only from a CovStateMsg; it is never read from or written to the JPL properties.
     */
    private boolean runHasLineData_;
        
    public int getUseCaseControl()
    {
    	return useCaseControl_;
    }
    
    public void setUseCaseControl( int _useCaseControl )
    {
    	useCaseControl_ = _useCaseControl;
    }
    
    public int getCoverageLevel()
    {
    	return coverageLevel_;
    }
    
    public void setCoverageLevel( int _coverageLevel )
    {
    	coverageLevel_ = _coverageLevel;
    }
    
    public boolean getIgnoreAbstract()
    {
    	return ignoreAbstract_;
    }
    
    public void setIgnoreAbstract( boolean _ignore_abstract )
    {
    	ignoreAbstract_ = _ignore_abstract;
    }
    
    public Vector getFilters()
    {
    	return filters_;
    }
    
    public void setFilters( Vector _filters )
    {
    	filters_ = _filters;
    }
    
    // This is a vector of JPTrigger
    public Vector getTriggers()
    {
    	return triggers_;
    }
    
    public void setTriggers( Vector _triggers )
    {
    	triggers_ = _triggers;
    }
    
    public CoverageRunSettings()
    {
    	// Initialize the setting so that they are valid, even if not "ideal."
    	useCaseControl_ = END_TO_END  ;
    	// These defaults ensure setJplValues can run on a fresh object without meeting null
    	// vectors.
    	coverageLevel_ = LINE_LEVEL   ;
    	ignoreAbstract_ = true;
    	runHasLineData_ = false;
    	filters_ = new Vector( 4 );
    	triggers_ = new Vector( );
    }
    
    public CoverageRunSettings( CoverageRunSettings _crs )
    {
    	useCaseControl_ = _crs.useCaseControl_;
    	coverageLevel_ = _crs.coverageLevel_;
    	ignoreAbstract_ = _crs.ignoreAbstract_;
    	runHasLineData_ = _crs.runHasLineData_;
    	// Vector.clone copies the list but not its elements, so the filter and trigger objects
    	// themselves are shared with the source.
    	filters_ = (Vector)_crs.filters_.clone();
    	triggers_ = (Vector)_crs.triggers_.clone();
    }
    
    public void setRunAnalysisFlags( CovStateMsg msg )
    {
    	runHasLineData_ = msg.hasLineData();
    }
    
    public boolean getRunHasLineData()
    {
    	return runHasLineData_;
    }   
    
    public void getJplValues( JplFile jplFile )
    {
        String use_case_string = jplFile.getProperty("-jp_use_case");
        // Each recognised keyword, after trimming, selects a constant; a missing or unknown value,
        // such as "Start_Entry" with different case, leaves whatever use case was set before.
        if ( use_case_string != null ) {
        	use_case_string = use_case_string.trim();
            if ( use_case_string.equals( "end_to_end" ) )
            {
                setUseCaseControl( END_TO_END );
            }
            else if ( use_case_string.equals( "start_entry" ) )
            {
                setUseCaseControl( START_USE_CASE_ENTRY );
            }
            else if ( use_case_string.equals( "finish_exit" ) )
            {
                setUseCaseControl( FINISH_USE_CASE_EXIT );
            }
            else if ( use_case_string.equals( "none" ) )
            {
                setUseCaseControl( NONE );
            }
        }
        // A missing property gives true, the same default the constructor uses.
        setIgnoreAbstract(jplFile.getBooleanProperty("-jp_ignore_abstract", true)) ;
        // Granularity
        String granularityString =  jplFile.getProperty("-jp_granularity");
        if ( granularityString != null ) {
        	granularityString = granularityString.trim() ;
            if ( granularityString.equals( "method" ) )
            { 
                setCoverageLevel(METHOD_LEVEL); 
            }
            else if ( granularityString.equals( "line" ) )
            { 
                setCoverageLevel(LINE_LEVEL);
            }
            else if ( granularityString.equals( "condition" ) )
            { 
                setCoverageLevel(CONDITION_LEVEL);
                
            }
        }
        // Filters
        Vector filters_vector = jplFile.getListProperty(jplFile.getFilterProperty());
        if ( filters_vector != null ) {
        	setFilters(filters_vector);
        }
        // Triggers
        Vector trigger_vector = jplFile.getListProperty("-jp_trigger");
        if ( trigger_vector != null ) {
            setTriggers(trigger_vector);
        }
    }
    
    public void setJplValues( Hashtable jplProperties )
    {	
		// Always marks the table for the coverage function, overwriting any earlier value.
		jplProperties.put( "-jp_function" , "coverage" );

    	// UseCase
        switch (getUseCaseControl()) {
            case END_TO_END:
                jplProperties.put("-jp_use_case",    "end_to_end" ) ;
                break ;
            case START_USE_CASE_ENTRY:
                jplProperties.put("-jp_use_case",    "start_entry" ) ;
                break ;
            case FINISH_USE_CASE_EXIT:
                jplProperties.put("-jp_use_case",    "finish_exit" ) ;
                break ;
            case NONE:
                jplProperties.put("-jp_use_case",    "none" ) ;
                break ;
            // An out-of-range use case writes no "-jp_use_case" key, so any value already in the
            // table stays.
            default:
                break;
        }
        
        jplProperties.put("-jp_ignore_abstract",(getIgnoreAbstract() == true ? "true" : "false"));
        
        // Reads the field directly; as with the use case switch, an unknown level leaves
        // "-jp_granularity" untouched.
        switch (coverageLevel_)
        {
            case METHOD_LEVEL:
                jplProperties.put( "-jp_granularity", "method" );
                break;
            case LINE_LEVEL:
                jplProperties.put( "-jp_granularity", "line" );
                break;
            case CONDITION_LEVEL:
                jplProperties.put( "-jp_granularity", "condition" );
                break;
            default:
                break;
        }
        
        // Fill the collect_data string vector.
        Vector filters_param = getFilters();
        Vector filter_strings = new Vector( filters_param.size() ) ;
        for ( int i=0; i<filters_param.size(); i++) {
              // Each filter is turned into text by its position, so the output keeps the order of
              // the filter list.
              filter_strings.add(CoverageJplFile.getFilterStringStatic( filters_param, i ));
        }
        jplProperties.put( "-jp_collect_data", filter_strings );
        
        // Fill the triggers string vector.
        Vector triggers_param = getTriggers();
        Vector trigger_strings = new Vector( triggers_param.size() ) ;
        for ( int i =0; i<triggers_param.size(); i++)
        {
            // The cast requires every trigger element to be a JPTrigger; its toString gives the
            // text stored under "-jp_trigger".
            JPTrigger trigger = (JPTrigger)triggers_param.get( i );
            trigger_strings.add( trigger.toString() );
        }
        jplProperties.put(  "-jp_trigger", trigger_strings );        
    }
}
