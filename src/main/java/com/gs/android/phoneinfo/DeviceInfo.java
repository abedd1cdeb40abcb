/*
 * Holds facts about the device as strings in one map keyed by the public name constants. Each
 * setter writes one key and its getter reads it back, so a getter returns null for a field never
 * set. The connection type is the exception, because the constructor seeds it as unknown. toString
 * joins all seven fields as KEY:value pairs.
 */
package com.gs.android.phoneinfo;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo
{
    ////////////
    // static //
    ////////////

    public static final String OS_VERSION = "OS_VERSION";

    /**
     * setDeviceType stores any string it is given, without checking it against DEVICE_TYPE_TABLET
     * or DEVICE_TYPE_PHONE.
     */
    public static final String DEVICE_TYPE = "DEVICE_TYPE";

    public static final String CONNECTION_TYPE = "CONNECTION_TYPE";

    public static final String COUNTRY = "COUNTRY";

    public static final String CITY = "CITY";

    public static final String LANGUAGE = "LANGUAGE";
    
    public static final String APPLICATION_ID = "APPLICATION_ID";

    public static final String DEVICE_TYPE_TABLET = "DEVICE_TYPE_TABLET";

    public static final String DEVICE_TYPE_PHONE = "DEVICE_TYPE_PHONE";

    /**
     * These are the values stored under CONNECTION_TYPE, and setConnectionType maps each
     * EConnectionType to one of them.
     */
    public static final String CONNECTION_TYPE_3G = "CONNECTION_TYPE_3G";

    public static final String CONNECTION_TYPE_WIFI = "CONNECTION_TYPE_WIFI";

    public static final String CONNECTION_TYPE_UNKNOWN = "CONNECTION_TYPE_UNKNOWN";

    /**
     * Typed input for setConnectionType. The map itself stores only the matching string constant.
     */
    public static enum EConnectionType
    {
        E_CONNECTION_3G,
        E_CONNECTION_WIFI,
        E_CONNECTION_UNKNOWN
    }
    
    /**
     * Backing store for every field. It is package-private, so classes in this package can read or
     * write it directly, bypassing the setters.
     */
    Map<String, String> m_phoneInfo = new HashMap<String, String>();
    
    /**
     * Constructor
     */
    public DeviceInfo()
    {
        // Seeding the connection type means connectionType() never returns null through the public
        // methods, because every branch of setConnectionType stores a non-null string.
        setConnectionType( EConnectionType.E_CONNECTION_UNKNOWN );
    }

    public void setOsVersion( final String dev )
    {
        m_phoneInfo.put( OS_VERSION, dev );
    }

    public String osVersion()
    {
        return m_phoneInfo.get( OS_VERSION );
    }

    public void setDeviceType( final String deviceType )
    {
        m_phoneInfo.put( DEVICE_TYPE, deviceType );
    }

    public String deviceType()
    {
        return m_phoneInfo.get( DEVICE_TYPE );
    }

    /**
     * E_CONNECTION_UNKNOWN and null both fall to the last branch, so a null argument stores
     * CONNECTION_TYPE_UNKNOWN rather than failing.
     */
    public void setConnectionType( final EConnectionType connectionType )
    {
        if ( EConnectionType.E_CONNECTION_3G == connectionType )
        {
            m_phoneInfo.put( CONNECTION_TYPE, CONNECTION_TYPE_3G );
        }
        else if ( EConnectionType.E_CONNECTION_WIFI == connectionType )
        {
            m_phoneInfo.put( CONNECTION_TYPE, CONNECTION_TYPE_WIFI );
        }
        else
        {
            m_phoneInfo.put( CONNECTION_TYPE, CONNECTION_TYPE_UNKNOWN );
        }
    }

    public String connectionType()
    {
        return m_phoneInfo.get( CONNECTION_TYPE );
    }

    public void setCountry( final String country )
    {
        m_phoneInfo.put( COUNTRY, country );
    }

    public String country()
    {
        return m_phoneInfo.get( COUNTRY );
    }

    public void setCity( final String city )
    {
        m_phoneInfo.put( CITY, city );
    }

    public String city()
    {
        return m_phoneInfo.get( CITY );
    }

    public void setLanguage( final String lang )
    {
        m_phoneInfo.put( LANGUAGE, lang );
    }

    public String language()
    {
        return m_phoneInfo.get( LANGUAGE );
    }
    
    public void setApplicationId( final String packageId )
    {
        m_phoneInfo.put( APPLICATION_ID, packageId );
    }

    public String applicationId()
    {
        return m_phoneInfo.get( APPLICATION_ID );
    }

    @Override
    public String toString()
    {
        // StringBuilder.append writes an unset field as the text null. A fresh instance gives
        // "OS_VERSION:null, DEVICE_TYPE:null, CONNECTION_TYPE:CONNECTION_TYPE_UNKNOWN,
        // COUNTRY:null, ..." in this fixed order.
        final StringBuilder sb = new StringBuilder();
        sb.append( OS_VERSION );
        sb.append( ":" );
        sb.append( osVersion() );

        sb.append( ", " );

        sb.append( DEVICE_TYPE );
        sb.append( ":" );
        sb.append( deviceType() );

        sb.append( ", " );

        sb.append( CONNECTION_TYPE );
        sb.append( ":" );
        sb.append( connectionType() );

        sb.append( ", " );

        sb.append( COUNTRY );
        sb.append( ":" );
        sb.append( country() );

        sb.append( ", " );

        sb.append( CITY );
        sb.append( ":" );
        sb.append( city() );

        sb.append( ", " );

        sb.append( LANGUAGE );
        sb.append( ":" );
        sb.append( language() );
        
        sb.append( ", " );

        sb.append( APPLICATION_ID );
        sb.append( ":" );
        sb.append( applicationId() );

        return sb.toString();
    }
}
