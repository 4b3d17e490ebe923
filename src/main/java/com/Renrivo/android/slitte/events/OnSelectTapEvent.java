/*
 * Carries a tab-selection request that names a tab either by numeric id, optionally with URL
 * parameters, or by a tab string with URL parameters; the constructor chosen decides which.
 */
package com.Renrivo.android.slitte.events;

public class OnSelectTapEvent
{
	
	
	// 	------------------------------------------------------------------------------------------
	private String m_strUrlParams=null;
	/**
	 * True only for the two int constructors; when false, read the tab string, because getTappID
	 * then stays 0.
	 */
	private boolean m_isTappID=false;
	private int m_tappId;
	/**
	 * Defaults to true; only the four-argument constructor can turn it off.
	 */
	private boolean m_forceClose = true;


	/**
	 * Stays empty for id-based events, and the URL parameters stay null unless passed.
	 */
	private String m_strSelectedTabString="";
	
	//TappID NavigationsTab
	public OnSelectTapEvent(int _tappId)
	{
		this.m_isTappID=true;
		this.m_tappId=_tappId;
	}
	
	//Eine bestimmte ID in einem URL NavigationsTap
	public OnSelectTapEvent(int _tappId, String _strUrlParams)
	{
		this.m_isTappID=true;
		this.m_tappId=_tappId;
		this.m_strUrlParams=_strUrlParams;
	}

	//Öffnet Tap mit dieser URL
	public OnSelectTapEvent(String _strTab, String _strUrlParams)
	{
		this.m_strSelectedTabString=_strTab;
		this.m_strUrlParams=_strUrlParams;
	}

	//Öffnet Tap mit dieser URL
	public OnSelectTapEvent(String _strTab, String _strUrlParams, boolean _forceClose)
	{
		this.m_strSelectedTabString=_strTab;
		this.m_strUrlParams=_strUrlParams;
		this.m_forceClose = _forceClose;
	}

	
	
	// 	------------------------------------------------------------------------------------------
	public boolean isSelectByTappID()
	{
		return m_isTappID;
	}

	public int getTappID() 
	{
		return this.m_tappId;
	}
	
	public String getSelectedTabString() 
	{
		return this.m_strSelectedTabString;
	}
	
	public String getUrlParams()
	{
		return this.m_strUrlParams;
	}


	public boolean isForceClose()
	{
		return m_forceClose;
	}



}
