package com.Renrivo.android.slitte.web.chaynsCall.response;

/** A console error of the page, reported to an error listener. */
public class AddErrorListenerCallResponse
{
    /**
     * Serialised by Gson, so these field names are the keys the page's callback receives.
     */
    private int lineNumber;
    private int column;
    private String sourceId;
    private String message;

    public AddErrorListenerCallResponse(int _lineNumber, int _column, String _sourceId, String _message)
    {
        lineNumber = _lineNumber;
        column = _column;
        sourceId = _sourceId;
        message = _message;
    }
}
