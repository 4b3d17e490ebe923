package com.Renrivo.android.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** The kind of the current network connection. */
public class NetworkUtils
	{
	/** The value is the number a web page gets as the network type. */
	public enum NETWORK_TYPE
		{
		/**
		 * These numbers are handed to web pages, so existing values must not be renumbered.
		 */
		NO_NETWORK(0), WIFI(1), MOBILE_2G(2), MOBILE_3G(3), MOBILE_4G(4), ETHERNET(5), OTHER(6);

		private final int	m_iValue;

		NETWORK_TYPE(int _value)
			{
			m_iValue = _value;
			}

		public int getValue()
			{
			return m_iValue;
			}
		}

	/** @return the active network, null if there is none */
	public static NetworkInfo getNetworkInfo(Context _context)
		{
		ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null both when there is no connectivity service and when no network is active.
		return cm == null ? null : cm.getActiveNetworkInfo();
		}

	/** @param _type NetworkInfo.getType() @param _subtype NetworkInfo.getSubtype() */
	public static NETWORK_TYPE getType(int _type, int _subtype)
		{
		// NO_NETWORK is never returned here; callers must check for a missing network themselves.
		switch (_type)
			{
			case ConnectivityManager.TYPE_WIFI:
				return NETWORK_TYPE.WIFI;
			case ConnectivityManager.TYPE_ETHERNET:
				return NETWORK_TYPE.ETHERNET;
			case ConnectivityManager.TYPE_MOBILE:
				switch (_subtype)
					{
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						return NETWORK_TYPE.MOBILE_2G;
					case TelephonyManager.NETWORK_TYPE_LTE:
					// NR counts as 4G because there is no 5G value.
					case TelephonyManager.NETWORK_TYPE_NR:
						return NETWORK_TYPE.MOBILE_4G;
					// Every other mobile subtype, unknown ones included, counts as 3G.
					default:
						return NETWORK_TYPE.MOBILE_3G;
					}
			default:
				return NETWORK_TYPE.OTHER;
			}
		}
	}
