/*
 * Fetches the partner-login list over HTTP on the shared login thread and parses it with SAX,
 * using this object as its own handler. startElement records the current tag and begins a new
 * UnionLoginInfo at each title. characters fills the matching field, and at redirect_url adds the
 * entry to the static list if mobile_support is "1". endElement clears the tag. getUnionLoginInfo
 * queues run on the login thread; a response status other than 200 leaves the list unchanged.
 */
package com.cyvolio.appmarket.app.member.login;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UnionLoginInfoRunnable extends DefaultHandler implements Runnable{
	private MemberThread loginThread;
	/**
	 * Entries accumulated by parsing, shared statically with other classes.
	 */
	public static List mUnionLoginInfoList = new ArrayList();
	public static boolean mLoadingDataNow = true;//是否正在获取数据
	public static List sUnionLoginBitmapList = new ArrayList();
	private static final String UNION_INFO_GET_URL = "http://i.account.example/union_login.xml";
	/**
	 * Name of the element whose text is being read; endElement resets it to empty.
	 */
	private String preTag; // 标签
	/**
	 * Entry being filled; it is null between redirect_url and the next title.
	 */
	private UnionLoginInfo mUnionLoginInfo;
	

	public UnionLoginInfoRunnable(){
		loginThread = LoginHelper.getLoginThread();
		mLoadingDataNow = true;
	}
	
	
	@Override
	public void characters(char[] ch, int start, int length) {
		// The raw text is stored as given, without trimming.
		String data = new String(ch, start, length); // 得到节点包含的数据
		// Text is routed by the tag of the element it sits in; text after an end tag is ignored.
		// An entry begins at title and is finished at redirect_url.
		if (preTag.equals("title")) {
			mUnionLoginInfo.mTitle = data;
		}else if (preTag.equals("mobile_support")) {
			mUnionLoginInfo.mMobileSupport = data;
		}else if (preTag.equals("image_b")) {
			mUnionLoginInfo.mImage_b = data;
		}else if (preTag.equals("image_m")) {
			mUnionLoginInfo.mImage_m = data;
		}else if (preTag.equals("image_s")) {
			mUnionLoginInfo.mImage_s = data;
		}else if (preTag.equals("url")) {
			mUnionLoginInfo.mUrl = data;
		}else if (preTag.equals("redirect_key")) {
			mUnionLoginInfo.mRedirect_key = data;
		}else if (preTag.equals("redirect_url")) {
			mUnionLoginInfo.mRedirect_url = data;
			if(mUnionLoginInfo.mMobileSupport.equals("1"))
				mUnionLoginInfoList.add(mUnionLoginInfo);
			mUnionLoginInfo = null;
		}
		
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		this.preTag = "";
	}
	
	
	public void getUnionLoginInfo(){
		loginThread.postRunnable(this);
	}
	
	@Override
	public void run() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(UNION_INFO_GET_URL);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream ins = httpResponse.getEntity().getContent();
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// 禁止解析外部实体
				try {
					// Turning off external entities keeps the parser from fetching resources named
					// inside the document; a parser that rejects the feature is still used.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
				}
				SAXParser parser = factory.newSAXParser();
				parser.parse(ins, this);
			}
			
		} catch (Exception e) {
			// Network and parse errors are only printed, so entries added before the failure stay
			// in the list.
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager frees the connection whether or not the request
			// succeeded.
			httpClient.getConnectionManager().shutdown();
		}
	}

	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) {
		// Falls back to the qualified name when the parser is not namespace-aware and passes an
		// empty local name.
		String tag = localName.length() > 0 ? localName : name;
		if (tag.equals("title")) {
			mUnionLoginInfo = new UnionLoginInfo();
		}
		this.preTag = tag; // 将正在解析的节点名称赋给preTag

	}
}
