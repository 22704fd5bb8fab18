package com.cynerex.steinsgate.gameclass;

/**
 * Product entry whose fields are public and also set through the methods below.
 */
public class GlobalMacro$ProductData
{
	public int m_nBuyStatus;
	public int m_nDownLoadStatus;
	public String m_strID;
	public String m_strPrice;
	public String m_strTitle;
	final GlobalMacro macro;

	public GlobalMacro$ProductData(GlobalMacro paramGlobalMacro)
	{
		macro = paramGlobalMacro;
	}

	public void initProductData(String strTitle, String strPrice, String strID, int nBuyStatus, int nDownloadStatus)
	{
		m_strTitle = strTitle;
		m_strPrice = strPrice;
		m_strID = strID;
		m_nBuyStatus = 2;
		m_nDownLoadStatus = nDownloadStatus;
	}

	/**
	 * Copies all five product fields from the given entry; macro stays as constructed.
	 */
	public void resetProductData(GlobalMacro$ProductData ProductData)
	{
		m_strTitle = ProductData.m_strTitle;
		m_strPrice = ProductData.m_strPrice;
		m_strID = ProductData.m_strID;
		m_nBuyStatus = ProductData.m_nBuyStatus;
		m_nDownLoadStatus = ProductData.m_nDownLoadStatus;
	}

	/**
	 * Replaces only the price; the other fields keep their values.
	 */
	public void setPrice(String strPrice)
	{
		m_strPrice = strPrice;
	}

	public void setTitle(String strTitle)
	{
		m_strTitle = strTitle;
	}
}
