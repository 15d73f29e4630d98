/*
 * Wraps the shared connection with one method per request type, each returning the server's reply
 * as a BaseMessage. Every method first checks isConnected and returns null without sending when
 * there is no live connection, so callers must handle both a null result and a ClientException
 * thrown by the send. All but sendMessage go through send, while sendMessage uses sendNoSeq. The
 * connection is read from ConnectionService in the constructor into a static field shared by every
 * CallService.
 */
package com.cybelix.services;

import com.ixvolin.net.message.BaseMessage;
import com.cybelix.net.ClientException;
import com.cybelix.net.MyConnection;
import com.cybelix.net.messages.AddFollowingRequest;
import com.cybelix.net.messages.CancelFollowingRequest;
import com.cybelix.net.messages.GetFollowerLengthRequest;
import com.cybelix.net.messages.GetFollowersRequest;
import com.cybelix.net.messages.GetFollowingLengthRequest;
import com.cybelix.net.messages.GetFollowingsRequest;
import com.cybelix.net.messages.GetFriendNewsIdRequest;
import com.cybelix.net.messages.GetHeadPhotoRequest;
import com.cybelix.net.messages.GetMyInfoRequest;
import com.cybelix.net.messages.GetNearPersonRequest;
import com.cybelix.net.messages.GetNewsByIdRequest;
import com.cybelix.net.messages.GetOffLineMessageRequest;
import com.cybelix.net.messages.GetUserInfoByNameRequest;
import com.cybelix.net.messages.GetUserInfoByPPRequest;
import com.cybelix.net.messages.LoginRequest;
import com.cybelix.net.messages.LogoutRequest;
import com.cybelix.net.messages.RegUserRequest;
import com.cybelix.net.messages.ReportRequest;
import com.cybelix.net.messages.SendMessageRequest;
import com.cybelix.net.messages.SetAgeRequest;
import com.cybelix.net.messages.SetAreaRequest;
import com.cybelix.net.messages.SetEMailRequest;
import com.cybelix.net.messages.SetForbiddenUnfollowRequest;
import com.cybelix.net.messages.SetHeadPhotoRequest;
import com.cybelix.net.messages.SetNickRequest;
import com.cybelix.net.messages.SetPasswordRequest;
import com.cybelix.net.messages.SetSexRequest;
import com.cybelix.net.messages.SetSignRequest;

public class CallService {
	private static final String TAG = "=====CallService=====";
	/**
	 * Static, so each new CallService overwrites it with whatever ConnectionService returns at
	 * that moment.
	 */
	private static MyConnection connection;
	private static CallService instance;

	private CallService() {
		connection = ConnectionService.getConnection();
	}

	public static CallService getInstance() {
		// instance is never assigned, so every call builds a new object and re-reads the
		// connection rather than reusing one captured at first use.
		return instance == null ? new CallService() : instance;
	}

	private boolean isConnected() {
		// True only when a connection object exists and reports itself connected; a null
		// connection counts as disconnected instead of throwing.
		return connection == null || !connection.isConnected() ? false : true;
	}

	/**
	 * Returns null when disconnected, otherwise whatever send returns; a ClientException from send
	 * propagates to the caller.
	 */
	public BaseMessage getUserInfoByName(GetUserInfoByNameRequest req) throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	public BaseMessage regUser(RegUserRequest req) throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	/**
	 * A null here means nothing was sent, and a caller cannot tell it apart from a null that send
	 * itself might return.
	 */
	public BaseMessage login(LoginRequest req) throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	/**
	 * Only sends the request when connected; the connection object itself is left open by this
	 * method.
	 */
	public BaseMessage logout(LogoutRequest req) throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	public BaseMessage getMyInfo(GetMyInfoRequest req) throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	public BaseMessage getHeadPhoto(GetHeadPhotoRequest req)
			throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	public BaseMessage setHeadPhoto(SetHeadPhotoRequest req)
			throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	public BaseMessage setNick(SetNickRequest req) throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	public BaseMessage setSex(SetSexRequest req) throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	public BaseMessage setAge(SetAgeRequest req) throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	public BaseMessage setArea(SetAreaRequest req) throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	public BaseMessage setSign(SetSignRequest req) throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	public BaseMessage setEMail(SetEMailRequest req) throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	public BaseMessage setForbiddenUnfollow(SetForbiddenUnfollowRequest req)
			throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	/**
	 * Only the request is sent; the account_password preference that BootCompleteReceiver reads is
	 * not updated by this method.
	 */
	public BaseMessage setPassword(SetPasswordRequest req)
			throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	public BaseMessage sendMessage(SendMessageRequest req)
			throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.sendNoSeq(req);
	}

	public BaseMessage getNearPerson(GetNearPersonRequest req)
			throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	/**
	 * Only sends the request; the local t_following table is not changed by this method.
	 */
	public BaseMessage addFollowing(AddFollowingRequest req)
			throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	/**
	 * Sends a CancelFollowingRequest and changes no local table.
	 */
	public BaseMessage cannelFollowing(CancelFollowingRequest req)
			throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	public BaseMessage getFollowingLength(GetFollowingLengthRequest req)
			throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	public BaseMessage getFollowerLength(GetFollowerLengthRequest req)
			throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	/**
	 * The request carries a begin and an end index; FollowManager's sync sets both to the same
	 * value so that each call fetches a single name.
	 */
	public BaseMessage getFollowers(GetFollowersRequest req)
			throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	public BaseMessage getFollowings(GetFollowingsRequest req)
			throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	public BaseMessage getUserInfoByPP(GetUserInfoByPPRequest req)
			throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	public BaseMessage getOffLine(GetOffLineMessageRequest req)
			throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}

	public BaseMessage report(ReportRequest req)
			throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}
	
	public BaseMessage getNewsById(GetNewsByIdRequest req) throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}
	
	/**
	 * Same pattern as the rest: a null return means there was no live connection and nothing was
	 * sent.
	 */
	public BaseMessage getFriendNewsId(GetFriendNewsIdRequest req)
			throws ClientException {
		if (!isConnected()) {
			return null;
		}
		return connection.send(req);
	}
}
