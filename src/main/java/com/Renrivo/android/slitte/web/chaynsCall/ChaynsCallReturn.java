package com.Renrivo.android.slitte.web.chaynsCall;

/** What a call hands to the page's callback: the page's own addJSONParam back, and the call's result. */
public class ChaynsCallReturn
{
    /**
     * Gson serialises these fields by name, so the names are the keys the page's callback sees.
     */
    private Object addJSONParam;
    private Object retVal;

    public ChaynsCallReturn(Object _addJSONParam, Object _retVal)
    {
        addJSONParam = _addJSONParam;
        retVal = _retVal;
    }
}
