/*
 * Turns system properties that carry the lax.nl.env. prefix into NAME=value strings. This happens
 * once, when the class loads, and every caller of the singleton gets the same array.
 */
package com.klg.dratafen.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Builds NAME=value strings from system properties. If dratafen.lax is unset or "false", nothing is
 * built and getParentEnvironment returns null.
 */
public class EnvironmentBuilder
{
    private static final String LAX_PROPERTY = "dratafen.lax";
    private static final String ENVIRONMENT_PREFIX = "lax.nl.env.";
    private static final String ENVIRONMENT_PREFIX_EXACT = ENVIRONMENT_PREFIX
                                                         + "exact_case.";

    /**
     * The instance is created during class initialization, so properties set after that point are
     * never seen.
     */
    private final static EnvironmentBuilder instance = new EnvironmentBuilder();

    private final String[] environment;

    private EnvironmentBuilder()
    {
        if( System.getProperty( LAX_PROPERTY, "false" ).equals( "false" ) )
        {
            environment = null;
            return;
        }
        List list = new ArrayList();

        final int prefixLength = ENVIRONMENT_PREFIX.length();
        final int prefixExactLength = ENVIRONMENT_PREFIX_EXACT.length();

        for( Enumeration names = System.getProperties().propertyNames();
             names.hasMoreElements(); )
        {
            String name = ( String )names.nextElement();
            // The exact_case. form must be tested first, because those names also start with the
            // shorter prefix and would otherwise keep exact_case. in the variable name. For
            // example, lax.nl.env.exact_case.Path with value x gives Path=x, and lax.nl.env.HOME
            // with value /h gives HOME=/h. The length checks drop a name that is only the prefix,
            // which would give an empty variable name.
            if( name.startsWith( ENVIRONMENT_PREFIX_EXACT )
                && name.length() > prefixExactLength )
            {
                String variable = name.substring( prefixExactLength );
                String value = System.getProperty( name, "" );
                list.add( variable + "=" + value );
            }
            else if( name.startsWith( ENVIRONMENT_PREFIX )
                     && name.length() > prefixLength )
            {
                String variable = name.substring( prefixLength );
                String value = System.getProperty( name, "" );
                list.add( variable + "=" + value );
            }
        }

        environment = ( String[] )list.toArray( new String[ list.size() ] );
    }

    public static EnvironmentBuilder getInstance()
    {
        return instance;
    }

    public String[] getParentEnvironment()
    {
        return environment;
    }
}
