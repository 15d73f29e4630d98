/*
 * Decodes the detail of one live news entry. readBody reads name and newsId first, then checks
 * whether the body has ended; if nothing follows the id, the result is RET_NONE and the other
 * fields stay unset. Otherwise it reads time, type, a four-byte content length with its text, the
 * comment count and the picture count. It then collects NewsPic id/uri pairs until the body is
 * used up. writeBody returns null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/***
 * 获取直播文字、语音详情结果
 */
public class GetNewsByIdResponse extends BaseMessage{

	public static final String ID = "74,9";

	public static final int NEWS_TYPE_TEXT = 1; 
	public static final int NEWS_TYPE_AUDIO = 2;
	
	public static final int RET_NONE = 1; 
	public static final int RET_HAS = 2;
	
	private String name;
	private String newsId;
	private String time;
	private int type;
	private String content;
	
	private int ret;
	private int picCount;
	private List<NewsPic> picList;
	
	private int commentCount;	//评论数
	
	public GetNewsByIdResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		name = NetBits.getString(body, off, NetBits.getInt1(body, off));
		newsId = NetBits.getString(body, off, NetBits.getInt1(body, off));
		// off.getOff() is the number of bytes consumed so far. For example, a 10-byte body whose
		// name and id took exactly 10 bytes is treated as having no news.
		if(body.length<=off.getOff()){
			ret = RET_NONE;
		}else{
			time = NetBits.getString(body, off, NetBits.getInt1(body, off));
			type = NetBits.getInt1(body, off);
			int contentLen = NetBits.getInt(body, off);
			// Compares against the bytes still unread. A declared length of 50 with only 20 bytes
			// left throws IOException before any copy.
			if(contentLen > body.length - off.getOff()){
				throw new IOException("content length exceeds message body");
			}
			// Zero and negative lengths both give empty content.
			if(contentLen>0){
				byte[] contentBytes = NetBits.getBytes(body,off,contentLen);
				content = new String(contentBytes,Charset.forName(Constant.STRING_MSG_FORMAT));
			}else{
				content = "";
			}
			commentCount = NetBits.getInt(body, off);
			picCount = NetBits.getInt1(body, off);
			// The list is created whenever this branch runs, so it is empty rather than null when
			// picCount is 0.
			picList = new ArrayList<NewsPic>();
			if(picCount>0){
				// The loop runs on remaining bytes, not on picCount. With picCount 2 and three
				// pairs present, three NewsPic objects are added.
				while(body.length>off.getOff()){
					String id = NetBits.getString(body, off, NetBits.getInt1(body, off));
					String uri = NetBits.getString(body, off, NetBits.getInt1(body, off));
					NewsPic newsPic = new NewsPic();
					newsPic.setId(id);
					newsPic.setUri(uri);
					picList.add(newsPic);
				}
				ret = RET_HAS;
			}
			
			
		}
	}

	/**
	 * Non-static inner class, so each instance is bound to an enclosing GetNewsByIdResponse.
	 */
	public class NewsPic{
		private String id;
		private String uri;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getUri() {
			return uri;
		}
		public void setUri(String uri) {
			this.uri = uri;
		}
		
	}
	
	
	@Override
	public byte[] writeBody() {
		
		return null;
	}

	
	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPicCount() {
		return picCount;
	}

	public void setPicCount(int picCount) {
		this.picCount = picCount;
	}

	public List<NewsPic> getPicList() {
		return picList;
	}

	public void setPicList(List<NewsPic> picList) {
		this.picList = picList;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	
}
