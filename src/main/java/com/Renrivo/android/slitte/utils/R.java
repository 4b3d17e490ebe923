package com.Renrivo.android.slitte.utils;

/**
 * Wrapper for some resources
 * 
 */
public final class R
{
    public final static class string
    {
        public final static int app_name = 2131558506;


    }

    public final static class style
    {
        public final static int AppBaseTheme = 2131623940;

        public final static int AppTheme = 2131623941;

    }

    public final static class drawable
    {
        public final static int ic_launcher = 2130837660;

    }
}
